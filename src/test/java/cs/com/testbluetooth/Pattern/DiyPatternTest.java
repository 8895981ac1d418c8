/*
 * Drives the DIY pattern page the way a user does, then checks the frames a fake SorLit lamp
 * receives and the values the app keeps in its settings. The test and its helpers share the main
 * and cells fields: startOnDiyTab restarts the app and sets main, and setCell and fragment read
 * it. Each cell's colour comes from the DIY colour screen, which the test builds from the started
 * intent and whose result it hands back to main. The test then restarts the app to check that the
 * stored slider values carry over.
 */
package cs.com.testbluetooth.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.Pattern.view.DIYColorActivity;
import cs.com.testbluetooth.Pattern.view.Pattern3Fragment;
import cs.com.testbluetooth.Pattern.view.PatternFragment;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.Constant;

/** Job 9: the DIY pattern, the third pattern tab that a fantasy (SorLit) lamp brings. */
@RunWith(RobolectricTestRunner.class)
public class DiyPatternTest {

    private MainActivity main;
    /**
     * Set once, after the first start; it is not read after the restart.
     */
    private GridView cells;

    @Test
    public void sixteenCellsModesSpeedAndBrightnessGoOutAsTheDiyFrame() {
        FakeLamp lamp = new FakeLamp("SorLit-01", "00:11:22:33:44:77");
        View page = startOnDiyTab(lamp);
        cells = page.findViewById(R.id.diyColorGv);

        setCell(0, R.id.patternRed);
        setCell(5, R.id.patternGreen);
        setCell(15, R.id.patternBlue1);
        assertEquals(Color.BLUE, ((GradientDrawable) cells.getChildAt(15).findViewById(R.id.image).getBackground())
                .getColor().getDefaultColor());
        assertEquals(Color.RED, ((GradientDrawable) cells.getChildAt(0).findViewById(R.id.image).getBackground())
                .getColor().getDefaultColor());
        // A long press on cell 5 turns it off. The test later expects zeros for it in the frame,
        // while its green stays stored with its on flag false.
        cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(5), 5, 5);

        page.findViewById(R.id.patternTabBar4).performClick();
        assertTrue(page.findViewById(R.id.patternTabBar4).isSelected());
        // Speed progress 29 is expected to go out as 70, and brightness progress 59 as 60.
        drag(page.findViewById(R.id.speedProgress), 29);
        drag(page.findViewById(R.id.brightnessProgress), 59);
        Host.idle(100);
        assertArrayEquals(Constant.getFantasy((byte) 70, (byte) 60), lamp.lastFrame());

        page.findViewById(R.id.lightingSetting).performClick();
        Host.idle(100);
        // The frame is 0x80, then three bytes (R, G, B) for each of the 16 cells, covering indices
        // 1 to 48, then the mode and further bytes. Cell 15's blue is at 1 + 3 × 15 + 2 = 48.
        byte[] expected = new byte[55];
        expected[0] = (byte) 0x80;
        expected[1] = (byte) 0xFF;                   // cell 0 red
        expected[1 + 3 * 15 + 2] = (byte) 0xFF;      // cell 15 blue; cell 5 was turned off
        expected[49] = 4;                            // the third mode
        expected[50] = 17;
        expected[54] = 8;
        assertArrayEquals(expected, lamp.lastFrame());
        // The cells are kept for the next start.
        GlobalApplication app = GlobalApplication.getInstance();
        assertEquals(Color.BLUE, app.settings.getInt("color15", 0));
        assertEquals(Color.GREEN, app.settings.getInt("color5", 0));
        assertFalse(app.settings.getBoolean("iscolor5", true));

        // After a restart the sliders show the stored values, and a drag sends what the other one shows.
        page = startOnDiyTab(lamp);
        assertEquals("60", ((TextView) page.findViewById(R.id.brightnessValue)).getText().toString());
        drag(page.findViewById(R.id.speedProgress), 49);
        Host.idle(100);
        assertArrayEquals(Constant.getFantasy((byte) 50, (byte) 60), lamp.lastFrame());
    }

    /** Starts the app with the lamp in range and opens the third pattern tab. */
    private View startOnDiyTab(FakeLamp lamp) {
        // The 1000 ms idle gives the advertised lamp time to be found and connected before the
        // tabs are used.
        main = Host.startMain();
        lamp.advertise();
        Host.idle(1000);
        main.findViewById(R.id.patternTabBar).performClick();
        Host.idle(100);
        View tabs = fragment(PatternFragment.class).getView();
        // The third pattern tab is expected to be visible here because a SorLit lamp is connected.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.patternTabBar3).getVisibility());
        tabs.findViewById(R.id.patternTabBar3).performClick();
        Host.idle(100);
        View page = fragment(Pattern3Fragment.class).getView();
        assertTrue(page.isShown());
        return page;
    }

    /** Taps the cell, picks the preset on the DIY colour screen (which sends nothing here) and confirms. */
    private void setCell(int position, int preset) {
        cells.performItemClick(cells.getChildAt(position), position, position);
        // Robolectric only records the started activity. The test builds it from that intent and
        // passes its result to main by hand through receiveResult.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(open.getBooleanExtra("notNormal", false));
        DIYColorActivity diy = Robolectric.buildActivity(DIYColorActivity.class, open).setup().get();
        diy.findViewById(preset).performClick();
        diy.findViewById(R.id.lightingSetting).performClick();
        shadowOf(main).receiveResult(open, shadowOf(diy).getResultCode(), shadowOf(diy).getResultIntent());
        // Lets the page redraw the cell with the returned colour before the next step reads it.
        Host.idle(100);
    }

    /**
     * setProgress alone fires only the progress callback, so the start and stop tracking calls of
     * a finger's drag are made around it.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails the test, naming the fragment type, when no added fragment has that type.
        throw new AssertionError(type.getSimpleName() + " not added");
    }
}
