/*
 * Compares the byte frames that Constant builds for patterns, light switching and lamp settings
 * against literal bytes, and checks that the pattern tables pair each 1-based number and string
 * resource with its value by index.
 */
package cs.com.testbluetooth.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cs.com.testbluetooth.Pattern.model.PatternData;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.data.Constant;

/** The rules the pattern, switch and setting frames and the pattern tables follow. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    /**
     * Takes ints so that bytes above 127 such as 0xE9 can be written without casts; the cast keeps
     * the low 8 bits, so 0xE9 becomes -23.
     */
    private static byte[] bytes(int... values) {
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            frame[i] = (byte) values[i];
        }
        return frame;
    }

    @Test
    public void framesPutEachValueInItsByte() {
        // The argument order is not the byte order: the third argument, 0x50, goes to byte 2 and
        // the second, 0x1E, to byte 5.
        assertArrayEquals(bytes(0x3C, 0x52, 0x50, 0, 0, 0x1E, 0xE9),
                Constant.getColorModel((byte) 0x52, (byte) 0x1E, (byte) 0x50));
        assertArrayEquals(bytes(0x3B, 0x1E, 0x50, 0, 0, 0, 0xE9), Constant.getFantasy((byte) 0x1E, (byte) 0x50));
        // true gives 0x00 and false gives 0x01 for stopLight, while openLight gives 0xF0 for true
        // and 0x0F for false.
        assertArrayEquals(bytes(0x3C, 0x00, 0, 0, 0, 0, 0xE9), Constant.stopLight(true));
        assertArrayEquals(bytes(0x3C, 0x01, 0, 0, 0, 0, 0xE9), Constant.stopLight(false));
        assertArrayEquals(bytes(0x3C, 0xF0, 0, 0, 0, 0, 0xE9), Constant.openLight(true));
        assertArrayEquals(bytes(0x3C, 0x0F, 0, 0, 0, 0, 0xE9), Constant.openLight(false));
        assertArrayEquals(bytes(0x3D, 1, 2, 3, 4, 5, 0xE9), Constant.musicSetting(1, 2, 3, 4, 5));
        // The fourth argument, 256, leaves only zeros in bytes 4 and 5.
        assertArrayEquals(bytes(0x3D, 2, 3, 1, 0, 0, 0xE9), Constant.lightSetting((byte) 2, 3, 1, 256));
        // Bytes 4 and 5 carry the two last arguments, in the 38 o 00 00 h l E9 layout that
        // FakeLamp reads.
        assertArrayEquals(bytes(0x38, 3, 0, 0, 0x04, 0x0C, 0xE9),
                Constant.fantasySetting((byte) 3, (byte) 0x04, (byte) 0x0C));
    }

    @Test
    public void patternTablesPairNamesWithValuesByIndex() {
        assertEquals(24, Constant.patternData.size());
        assertEquals(178, Constant.fantasyPatternData.size());
        check(Constant.patternData.get(0), "1:", R.string.c1, 0x52);
        check(Constant.patternData.get(23), "24:", R.string.c24, 0x4C);
        check(Constant.fantasyPatternData.get(0), "1:", R.string.f1, 0x02);
        // f71 to f73 come last: entry 71 is f74.
        check(Constant.fantasyPatternData.get(70), "71:", R.string.f74, 0x57);
        check(Constant.fantasyPatternData.get(177), "178:", R.string.f73, 0x4D);
    }

    private static void check(PatternData data, String number, int name, int value) {
        // Names are the 1-based number and a colon, followed by the string resource.
        assertEquals(number + RuntimeEnvironment.getApplication().getString(name), data.getName());
        assertEquals(value, data.getData());
    }
}
