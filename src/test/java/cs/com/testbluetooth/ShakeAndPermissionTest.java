/*
 * Checks MainActivity's shake handling and its location-permission flow under Robolectric. The
 * shake test pushes an accelerometer event through the shadow SensorManager and counts the frames
 * a FakeLamp records. The permission tests deliver a refusal to onRequestPermissionsResult with
 * request code 1 and follow the panel's buttons, reading started intents through lastStarted. The
 * zh test also reads and rewrites the Request time in the application's shared preferences to move
 * the panel's two-day pause.
 */
package cs.com.testbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;

/** Job 13, shake, and job 15, the location permission. */
@RunWith(RobolectricTestRunner.class)
public class ShakeAndPermissionTest {
    /**
     * Paired with REFUSED, so both location permissions are denied in the same order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int[] REFUSED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /** Shakes the phone: 18 m/s² on one axis. */
    private static void shake(MainActivity main) {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // Values 3, 18 and 9.8 on x, y and z, sent to every listener registered on the shadow
        // manager.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{3f, 18f, 9.8f}).build());
        Host.idle(200);
    }

    @Test
    public void aShakeSendsARandomColourOrPatternOnlyWhileShakeIsOn() {
        FakeLamp lamp = new FakeLamp("CarLit-01", "00:11:22:33:44:55");
        MainActivity main = Host.startMain();
        lamp.advertise();
        Host.idle(1000);
        int sent = lamp.frames.size();
        shake(main);
        // While shake is off, the event sends no frame.
        assertEquals(sent, lamp.frames.size());

        main.findViewById(R.id.layoutSetting).performClick();
        View shakeItem = main.findViewById(R.id.settingShark);
        shakeItem.performClick();
        assertTrue(LocalData.getInstance().getCanShake());
        assertTrue(shakeItem.findViewById(R.id.settting_item_right_arrow).isSelected());
        shake(main);
        // With shake on, exactly one frame goes out. Its colour bytes are random, so the
        // expectation is rebuilt from bytes 2 to 4 and only the rest of the frame is checked.
        assertEquals(sent + 1, lamp.frames.size());
        byte[] colour = lamp.lastFrame();
        assertArrayEquals(Constant.getColor(colour[2], colour[3], colour[4]), colour);

        main.findViewById(R.id.patternTabBar).performClick();
        Host.idle(500);
        // On the pattern tab, the same shake sends a pattern frame instead of a colour.
        main.findViewById(R.id.patternTabBar1).performClick();
        shake(main);
        assertEquals(sent + 2, lamp.frames.size());
        // A pattern at the stored speed 49 (sent as 51) and brightness 99.
        byte[] pattern = lamp.lastFrame();
        assertArrayEquals(Constant.getColorModel(pattern[1], (byte) 51, (byte) 99), pattern);
    }

    private static Intent lastStarted(MainActivity main) {
        // Drains the queue of started activities and returns the last one, or null when nothing
        // was started.
        Intent last = null;
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void refusedLocationShowsThePanelThatOpensTheAppsSettingsOrGoesHome() {
        MainActivity main = Host.startMain();
        assertEquals(LOCATION[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Discards the starts made during launch, so later lookups see only what the buttons
        // start.
        lastStarted(main);

        // Request code 1 with both permissions denied shows the rel_permission panel.
        main.onRequestPermissionsResult(1, LOCATION, REFUSED);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_permission).getVisibility());
        // tv_goto opens the app's details page in system settings, addressed by the package Uri.
        main.findViewById(R.id.tv_goto).performClick();
        Intent details = lastStarted(main);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals(Uri.fromParts("package", "cs.com.testbluetooth", null), details.getData());
        // tv_finish starts the home screen.
        main.findViewById(R.id.tv_finish).performClick();
        assertTrue(lastStarted(main).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    @Config(qualifiers = "zh")
    public void inTheChineseBuildFinishHidesThePanelForTwoDays() {
        MainActivity main = Host.startMain();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        View panel = main.findViewById(R.id.rel_permission);
        // In zh the refusal alone leaves the panel hidden, and the next onResume shows it.
        main.onRequestPermissionsResult(1, LOCATION, REFUSED);
        assertEquals(View.GONE, panel.getVisibility());
        instrumentation.callActivityOnResume(main);
        assertEquals(View.VISIBLE, panel.getVisibility());

        long before = System.currentTimeMillis();
        // Finishing hides the panel and stores the current time under Request.
        main.findViewById(R.id.tv_finish).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        SharedPreferences settings = GlobalApplication.getInstance().settings;
        long closed = settings.getLong("Request", -1);
        assertTrue(closed >= before);
        instrumentation.callActivityOnResume(main);
        assertEquals(View.GONE, panel.getVisibility());
        // Rewinds the stored time by 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms plus one more
        // second. The time is then just over two days old, so onResume shows the panel again.
        settings.edit().putLong("Request", closed - 2L * 24 * 60 * 60 * 1000 - 1000).commit();
        instrumentation.callActivityOnResume(main);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
