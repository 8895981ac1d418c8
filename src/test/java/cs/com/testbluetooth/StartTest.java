/*
 * Checks the start of the app through Host with one FakeLamp in range: MainActivity opens on the
 * lighting page, the service gets bound and the advertised lamp ends up connected, and closing the
 * activity releases the accelerometer and the service so that no scan hears the lamp afterwards. A
 * second case starts with Bluetooth off and looks for the request to turn it on.
 */
package cs.com.testbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cs.com.testbluetooth.Lighting.view.LightingFragment;
import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.LocalData;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnTheLightingPageBindsTheServiceAndConnectsTheLampItFinds() {
        FakeLamp lamp = new FakeLamp("CarLit-01", "00:11:22:33:44:55");
        MainActivity activity = Host.startMain();

        LightingFragment lighting = (LightingFragment) activity.getFragmentManager().findFragmentById(R.id.main);
        assertTrue(lighting.isVisible());
        assertTrue(activity.findViewById(R.id.lightingTabBar).findViewById(R.id.tabBarIcon).isSelected());
        assertEquals(0, LocalData.getInstance().currentPage);

        GlobalApplication app = GlobalApplication.getInstance();
        assertNotNull(app.mBluetoothLeService);
        // advertise returns how many LE scans heard the lamp, so 1 means exactly one scan is
        // running after the start.
        assertEquals(1, lamp.advertise());
        // FakeLamp posts its answers to the main looper, so the connection only completes while
        // the looper is idled.
        Host.idle(1000);
        assertTrue(app.isconn(lamp.device.getAddress()));
        assertEquals(1, app.getConnNum());

        // Closed, the app lets go of the accelerometer and the service; the phone then ends the
        // service, which stops scanning and lets the lamp go.
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Host.main.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(activity));
        // One unbound connection shows that the activity's close released the service binding.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // The service's end is called by hand here, standing in for the phone stopping it.
        app.mBluetoothLeService.onDestroy();
        assertFalse(app.isconn(lamp.device.getAddress()));
        // Six idled seconds with no scan hearing the lamp show that no scan is restarted after the
        // service ends.
        for (int i = 0; i < 6; i++) {
            Host.idle(1000);
            assertEquals(0, lamp.advertise());
        }
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // The false start has Bluetooth off, so no lamp is ever created or connected in this test.
        MainActivity activity = Host.startMain(false);
        boolean asked = false;
        // Every started intent is drained, because the enable request need not be the first
        // activity the start launches.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            asked |= BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction());
        }
        assertTrue(asked);
        assertFalse(GlobalApplication.getInstance().isconn("00:11:22:33:44:55"));
    }
}
