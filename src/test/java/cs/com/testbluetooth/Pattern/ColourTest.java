package cs.com.testbluetooth.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.Pattern.view.DIYColorActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ImageUtils;

/** Jobs 5 and 6: colour on the lighting page, and the DIY colour screen. */
@RunWith(RobolectricTestRunner.class)
public class ColourTest {
    private static final String ADDR = "00:11:22:33:44:66";

    private FakeLamp lamp;
    private MainActivity main;

    /** A CarLit lamp connected, set (as the light settings screen stores it) at position 3, the wheel overlay. */
    private void start() {
        lamp = new FakeLamp("CarLit-01", ADDR);
        main = Host.startMain();
        lamp.advertise();
        Host.idle(1000);
        for (DeviceInfo info : LocalData.getInstance().getScanDevice()) {
            if (ADDR.equals(info.getUuid())) {
                info.setPosition(3);
            }
        }
    }

    @Test
    public void swatchesWheelAndDiySlotsColourTheLampsAndTheCar() {
        start();

        // Brightness 50 re-sends the current colour (red) at half; a swatch goes out at that brightness.
        SeekBar brightness = main.findViewById(R.id.progress3);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(brightness).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(brightness);
        brightness.setProgress(49);
        drag.onStopTrackingTouch(brightness);
        assertFrame(127, 0, 0);
        main.findViewById(R.id.patternGreen).performClick();
        assertFrame(0, 127, 0);
        assertTint(main, Color.GREEN);
        for (int id : new int[]{R.id.patternBlue, R.id.patternBlue1}) {  // each swatch sends the colour it shows
            main.findViewById(id).performClick();
            int shown = shown(main.findViewById(id));
            assertFrame(Color.red(shown) / 2, Color.green(shown) / 2, Color.blue(shown) / 2);
        }

        // The wheel: its right edge is red, its bottom green; the colour goes out at half.
        View wheel = main.findViewById(R.id.selectColorView);
        int right = touch(wheel, wheel.getWidth() - 1, wheel.getHeight() / 2, main.findViewById(R.id.showRGB));
        assertTrue(Color.red(right) > 200 && Color.green(right) < 100 && Color.blue(right) < 100);
        assertFrame((int) (Color.red(right) * 0.5f), (int) (Color.green(right) * 0.5f), (int) (Color.blue(right) * 0.5f));
        assertTint(main, right);
        int bottom = touch(wheel, wheel.getWidth() / 2, wheel.getHeight() - 1, main.findViewById(R.id.showRGB));
        assertTrue(Color.green(bottom) > 200 && Color.red(bottom) < 200 && Color.blue(bottom) < 100);
        // A wheel picture wider than 500 pixels is read at a fraction of its size.
        assertEquals(600, ImageUtils.comp(Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888)).getWidth());

        // Empty DIY slots open the DIY colour screen; what it returns fills the slot.
        View slot1 = main.findViewById(R.id.diyColor1);
        View slot2 = main.findViewById(R.id.diyColor2);
        fillSlot(slot1, R.id.patternBlue1);
        fillSlot(slot2, R.id.patternYellow);
        assertEquals(Color.BLUE, LocalData.getInstance().getDIYColorData(0));
        assertEquals(Color.BLUE, shown(slot1));
        assertEquals(Color.YELLOW, shown(slot2));

        // A filled slot sends its colour at the brightness; a long press clears it.
        slot1.performClick();
        assertFrame(0, 0, 127);
        assertTint(main, Color.BLUE);
        slot1.performLongClick();
        assertFalse(LocalData.getInstance().containDIYColor(0));
        assertEquals(main.getString(R.string.clearcolor), ShadowToast.getTextOfLatestToast());
        slot1.performClick();
        assertEquals(DIYColorActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void diyColourScreenSendsColoursAndReturnsThePick() {
        start();
        main.findViewById(R.id.diyColor3).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        DIYColorActivity diy = Robolectric.buildActivity(DIYColorActivity.class, open).setup().get();
        Host.idle(100);

        diy.findViewById(R.id.lightingSetting).performClick();
        assertEquals(diy.getString(R.string.selectColor), ShadowToast.getTextOfLatestToast());
        assertFalse(diy.isFinishing());
        for (int id : new int[]{R.id.patternBlue, R.id.patternBlue1}) {  // each preset sends the colour it shows
            diy.findViewById(id).performClick();
            int shown = ((GradientDrawable) diy.findViewById(id).getBackground()).getColor().getDefaultColor();
            assertFrame(Color.red(shown), Color.green(shown), Color.blue(shown));
        }

        // The wheel's bottom is green; at brightness 100 it goes out as picked and tints the car.
        View wheel = diy.findViewById(R.id.diySelectColorView);
        touch(wheel, wheel.getWidth() / 2, wheel.getHeight() - 1, null);
        Host.idle(100);
        byte[] frame = lamp.lastFrame();
        int picked = Color.rgb(frame[2] & 0xFF, frame[3] & 0xFF, frame[4] & 0xFF);
        assertArrayEquals(Constant.getColor(frame[2], frame[3], frame[4]), frame);
        assertTrue(Color.green(picked) > 200 && Color.red(picked) < 200 && Color.blue(picked) < 100);
        assertEquals("R：" + Color.red(picked) + " G：" + Color.green(picked) + " B：" + Color.blue(picked),
                ((TextView) diy.findViewById(R.id.colorValue)).getText().toString());
        assertTint(main, picked);

        // Brightness 50 re-sends the pick at half; a preset then goes out at half, and at full once
        // the brightness is back at 100.
        ((SeekBar) diy.findViewById(R.id.progress3)).setProgress(49);
        assertFrame((int) (Color.red(picked) * 0.5f), (int) (Color.green(picked) * 0.5f), 0);
        diy.findViewById(R.id.patternRed).performClick();
        assertFrame(127, 0, 0);
        ((SeekBar) diy.findViewById(R.id.progress3)).setProgress(99);
        assertFrame(255, 0, 0);

        diy.findViewById(R.id.layoutSwitch).performClick();
        Host.idle(100);
        assertArrayEquals(Constant.openLight(true), lamp.lastFrame());
        diy.findViewById(R.id.layoutSwitch).performClick();
        Host.idle(100);
        assertArrayEquals(Constant.openLight(false), lamp.lastFrame());

        diy.findViewById(R.id.lightingSetting).performClick();
        assertTrue(diy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(diy).getResultCode());
        assertEquals(Color.RED, shadowOf(diy).getResultIntent().getIntExtra(Constant.DIYCOLOR, 0));
    }

    /** Taps an empty slot, picks the preset on the DIY colour screen, confirms and hands the result back. */
    private void fillSlot(View slot, int preset) {
        slot.performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        DIYColorActivity diy = Robolectric.buildActivity(DIYColorActivity.class, open).setup().get();
        diy.findViewById(preset).performClick();
        Host.idle(100);
        diy.findViewById(R.id.lightingSetting).performClick();
        shadowOf(main).receiveResult(open, shadowOf(diy).getResultCode(), shadowOf(diy).getResultIntent());
    }

    /** A finger put down on the view and moved to (x, y); returns the colour the label shows (when given). */
    private static int touch(View view, float x, float y, TextView label) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        if (label == null) {
            return 0;
        }
        String[] parts = label.getText().toString().split(" ");  // "R : r G : g B : b"
        return Color.rgb(Integer.parseInt(parts[2]), Integer.parseInt(parts[5]), Integer.parseInt(parts[8]));
    }

    private void assertFrame(int r, int g, int b) {
        Host.idle(100);  // the app writes one frame at a time, each after the last one's answer
        assertArrayEquals(Constant.getColor((byte) r, (byte) g, (byte) b), lamp.lastFrame());
    }

    private static void assertTint(MainActivity main, int color) {
        PorterDuffColorFilter tint = (PorterDuffColorFilter) ((ImageView) main.findViewById(R.id.mainCarLundeng)).getColorFilter();
        assertEquals(color, tint.getColor());
        assertEquals(PorterDuff.Mode.SRC_ATOP, tint.getMode());
    }

    private static int shown(View slot) {
        return ((GradientDrawable) slot.findViewById(R.id.colorView).getBackground()).getColor().getDefaultColor();
    }
}
