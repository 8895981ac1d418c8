package cs.com.testbluetooth.Music;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Color;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.Music.view.MusicFragment1;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.tools.ColorUtils;

/** The rules that turn sound into the lamp's colour: volume sets brightness, frequency picks the colour. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicTest.CaptureSizes.class, instrumentedPackages = "cs.com.testbluetooth.common.tools")
public class SoundColourTest {
    private static final byte[] DARK = Constant.getMusicColor((byte) 0, (byte) 0, (byte) 0);

    /** The music frame for colour c at brightness alpha (0..1). */
    private static byte[] frame(int c, float alpha) {
        return Constant.getMusicColor((byte) Math.round(Color.red(c) * alpha),
                (byte) Math.round(Color.green(c) * alpha), (byte) Math.round(Color.blue(c) * alpha));
    }

    /** The music page playing its first track. */
    private static MusicFragment1 playing(MainActivity activity) {
        MusicFragment1 music = MusicTest.page(activity, MusicFragment1.class);
        ListView list = music.getView().findViewById(R.id.selectMusicLv);
        list.getAdapter().getView(0, null, list).performClick();
        Host.idle(100);
        return music;
    }

    @Test
    public void volumeSetsBrightnessFromDarkBelow30DbToFullFrom80Db() throws InterruptedException {
        MusicTest.microphone();
        MainActivity activity = MusicTest.openMusic();
        // The music's 8-bit samples: at most 42 dB; silence is dark.
        MusicFragment1 music = playing(activity);
        assertArrayEquals(DARK, MusicTest.capture(music, 0, 14, 44100000));
        assertArrayEquals(DARK, MusicTest.capture(music, 4, 14, 44100000)); // 12 dB

        activity.findViewById(R.id.musicTabBar2).performClick();
        Host.idle(100);
        // The microphone's 16-bit samples: volume = 10 log10(mean square) dB, colour COLOR_LIST_140[volume].
        assertArrayEquals(DARK, MusicTest.hear((short) 0));
        short[] click = new short[1000];
        click[0] = 1; // mean square 0.001: below 0 dB
        assertArrayEquals(DARK, MusicTest.hear(click));
        assertArrayEquals(DARK, MusicTest.hear((short) 20)); // 26 dB
        assertArrayEquals(frame(ColorUtils.COLOR_LIST_140[60], 0.6f), MusicTest.hear((short) 1000)); // 60 dB
        assertArrayEquals(frame(ColorUtils.COLOR_LIST_140[90], 1f), MusicTest.hear((short) 32767)); // 90 dB
        activity.findViewById(R.id.lightingTabBar).performClick();
    }

    @Test
    public void frequencyPicksTheColourRoundTheListOf140() {
        MainActivity activity = MusicTest.openMusic();
        MusicFragment1 music = playing(activity);
        // A capture of 1024 bytes at 44.1 kHz (44100000 mHz): bin k is k * 43066 mHz, and the colour is
        // COLOR_LIST_140[mHz % 140]. 127 gives 42 dB, brightness 0.24.
        assertArrayEquals(frame(ColorUtils.COLOR_LIST_140[86], 0.24f), MusicTest.capture(music, 127, 1, 44100000));
        // Bin 98, 4220507 mHz: its product with the rate passes Integer.MAX_VALUE.
        assertArrayEquals(frame(ColorUtils.COLOR_LIST_140[67], 0.24f), MusicTest.capture(music, 127, 98, 44100000));
        activity.findViewById(R.id.lightingTabBar).performClick();
    }
}
