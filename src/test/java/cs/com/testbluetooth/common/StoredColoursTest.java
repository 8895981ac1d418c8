/*
 * Covers the rules that the colour jobs rest on. The DIY colours survive a reload from the store,
 * including removals and a store emptied and filled again. The colour frames are checked byte for
 * byte. After a restart, the lighting page's swatches, DIY slots and slider send at the stored
 * brightness, with full brightness sending channels unchanged.
 */
package cs.com.testbluetooth.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;

/** Rules the colour jobs rest on: the stored DIY colours, the colour frames, the brightness of colour sends. */
@RunWith(RobolectricTestRunner.class)
public class StoredColoursTest {

    @Test
    public void diyColoursSurviveAReloadFromTheStore() throws Exception {
        LocalData data = LocalData.getInstance();
        data.putDIYColorData(0, Color.rgb(10, 20, 30));
        data.putDIYColorData(5, Color.WHITE);
        data.putDIYColorData(3, Color.BLUE);
        // Slot 3 is removed before the reload, so the removal itself must reach the store.
        data.removeDIYColorData(3);
        // Dropping the in-memory map forces the next read to come from the store, as after a
        // restart.
        reload();
        assertTrue(data.containDIYColor(0));
        assertEquals(Color.rgb(10, 20, 30), data.getDIYColorData(0));
        assertEquals(Color.WHITE, data.getDIYColorData(5));
        assertFalse(data.containDIYColor(3));

        // Emptying every slot and then adding one again after a reload checks that an empty store
        // still loads and accepts new colours.
        data.removeDIYColorData(0);
        data.removeDIYColorData(5);
        reload();
        assertFalse(data.containDIYColor(0));
        assertFalse(data.containDIYColor(5));
        data.putDIYColorData(1, Color.GREEN);
        reload();
        assertEquals(Color.GREEN, data.getDIYColorData(1));
    }

    @Test
    public void colourFramesCarryTheChannelsBetweenTheirMarks() {
        assertArrayEquals(new byte[]{0x3C, 0x49, (byte) 0xC8, 0x10, 0x00, 0x00, (byte) 0xE9},
                Constant.getColor((byte) 200, (byte) 16, (byte) 0));
        // The int form gives the same frame as signed values: 0x3C is 60, 0x49 is 73, and 0xE9 is
        // -23.
        assertArrayEquals(new int[]{60, 73, 200, 16, 0, 0, -23}, Constant.getColor(200, 16, 0));
        assertArrayEquals(new byte[]{0x3C, 0x51, 0x01, (byte) 0xFF, 0x7F, 0x00, (byte) 0xE9},
                Constant.getMusicColor((byte) 1, (byte) 255, (byte) 127));
    }

    @Test
    public void everyColourSendOfTheLightingPageUsesTheStoredBrightness() {
        FakeLamp lamp = new FakeLamp("CarLit-01", "00:11:22:33:44:88");
        Host.startMain();
        // Brightness and a white slot are stored on the first start and only read back by the
        // second start below.
        LocalData.getInstance().setColorBrightness(50);
        LocalData.getInstance().putDIYColorData(0, Color.WHITE);
        MainActivity main = Host.startMain();  // the app started again
        lamp.advertise();
        Host.idle(1000);

        // After a start the swatches and the DIY slots send at the brightness the slider last stored.
        main.findViewById(R.id.patternRed).performClick();
        Host.idle(100);
        // A full 255 channel at brightness 50 is expected to arrive as 127.
        assertArrayEquals(Constant.getColor((byte) 127, (byte) 0, (byte) 0), lamp.lastFrame());
        main.findViewById(R.id.diyColor1).performClick();
        Host.idle(100);
        assertArrayEquals(Constant.getColor((byte) 127, (byte) 127, (byte) 127), lamp.lastFrame());

        // The slider's top is full brightness: 255 goes out whole, never past it.
        SeekBar bar = main.findViewById(R.id.progress3);
        // The listener is called by hand around setProgress to play a drag from touch to release.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Host.idle(100);
        // The slider's maximum stores 100, and at 100 white goes out as 255 on each channel.
        assertEquals(100, LocalData.getInstance().getColorBrightness());
        assertArrayEquals(Constant.getColor((byte) 255, (byte) 255, (byte) 255), lamp.lastFrame());
        // At brightness 100, writeColor's channels go out as given.
        DevicePresent.getInstance(main).writeColor(200, 100, 0, true, 150);
        Host.idle(100);
        assertArrayEquals(Constant.getColor((byte) 200, (byte) 100, (byte) 0), lamp.lastFrame());
    }

    /** Drops LocalData's copy of the DIY colours, so the next call reads them from the store, as after a restart. */
    private static void reload() throws Exception {
        // The private field is found by name, so renaming modeColorDIYMap breaks this helper.
        Field map = LocalData.class.getDeclaredField("modeColorDIYMap");
        map.setAccessible(true);
        map.set(LocalData.getInstance(), null);
    }
}
