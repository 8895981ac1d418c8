/*
 * Drives the pattern tab of a started MainActivity through Robolectric and checks the frames a
 * FakeLamp records. openPatternsWith must run first. It creates the lamp, seeds speed 50 and
 * brightness 100 in LocalData, and finds the Pattern1Fragment view that click, slide, dragWheel
 * and text all read from. Each gesture helper idles the main looper afterwards, so every assertion
 * sees what the last gesture produced. The first test covers a CarLit lamp's normal patterns and
 * sliders; the second covers a SorLit lamp's fantasy patterns, play/pause and presets.
 */
package cs.com.testbluetooth.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.Pattern.model.PatternData;
import cs.com.testbluetooth.Pattern.view.Pattern1Fragment;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;

/** Job 8: normal and fantasy patterns, speed, brightness, play/pause and the five presets. */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {
    private MainActivity main;
    private View page;
    private FakeLamp lamp;

    /** Starts the app with a lamp of that name in range (not connected) and opens the pattern tab. */
    private void openPatternsWith(String name) {
        // Created before the activity starts, so the lamp is already in range when MainActivity
        // comes up.
        lamp = new FakeLamp(name, "00:11:22:33:44:55");
        main = Host.startMain();
        // Seeded before the tab opens, so the sliders and every expected frame start from speed 50
        // and brightness 100.
        LocalData.getInstance().setModelSpeed(50);
        LocalData.getInstance().setModelBrightness(100);
        main.findViewById(R.id.patternTabBar).performClick();
        // Lets the tab's fragment transaction and layout run before its view is looked up.
        Host.idle(500);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof Pattern1Fragment) {
                page = f.getView();
            }
        }
    }

    private int diyTab() {
        return main.findViewById(R.id.patternTabBar3).getVisibility();
    }

    /** Drags the wheel up by rows (2 x 20 dp each) and lets go. */
    private void dragWheel(int rows) {
        View wheel = page.findViewById(R.id.wheelView);
        // Target y of the move. At density 1.0, three rows give 300 - 3 * 40 = 180 px, while zero
        // rows leave y at 300 and make the gesture a plain tap.
        float y = 300 - rows * 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, y, 0));
        Host.idle(100);
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        Host.idle(100);
    }

    /** A user's drag of a slider to progress. */
    private void slide(int id, int progress) {
        SeekBar bar = page.findViewById(id);
        // Calling the listener around setProgress makes the change look like a user drag;
        // setProgress on its own reports fromUser as false.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        Host.idle(300);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void assertSent(byte[] frame) {
        assertArrayEquals(frame, lamp.lastFrame());
    }

    @Test
    public void normalPatternsFollowWheelLabelAndSlidersWithACarLitLamp() {
        openPatternsWith("CarLit-01");
        // The sliders are zero-based: the stored speed 50 sits at 49, so letting go of it keeps 50.
        assertEquals(49, ((SeekBar) page.findViewById(R.id.progress3)).getProgress());
        // Before the lamp has reported, the fantasy button switches modes and shows the DIY tab.
        click(R.id.fantasyBtn);
        assertEquals(View.VISIBLE, diyTab());
        // A CarLit lamp alone brings back the normal mode, without the DIY tab, and keeps it.
        lamp.advertise();
        Host.idle(1000);
        assertEquals(View.GONE, diyTab());
        click(R.id.fantasyBtn);
        assertEquals(View.GONE, diyTab());

        // Three rows up selects patternData entry 4. The label, the pattern slider and the sent
        // frame all follow it, with the seeded speed 50 and brightness 100.
        dragWheel(3);
        PatternData picked = Constant.patternData.get(4);
        assertEquals(picked.getName(), text(R.id.patternModel));
        assertEquals(4, ((SeekBar) page.findViewById(R.id.progress1)).getProgress());
        assertSent(Constant.getColorModel((byte) picked.getData(), (byte) 50, (byte) 100));

        // The slider changes the label at once, but its frame is only checked after the wheel tap
        // below.
        slide(R.id.progress1, 10);
        byte value = (byte) Constant.patternData.get(10).getData();
        assertEquals(Constant.patternData.get(10).getName(), text(R.id.patternModel));
        // A tap on the wheel reports its row: the slider moved it to 10.
        dragWheel(0);
        assertSent(Constant.getColorModel(value, (byte) 50, (byte) 100));

        // Brightness is progress plus one, so 39 gives 40. Speed is 99 minus progress, so 19 gives
        // 80.
        slide(R.id.progress2, 39);
        assertSent(Constant.getColorModel(value, (byte) 50, (byte) 40));
        slide(R.id.progress3, 19);
        assertSent(Constant.getColorModel(value, (byte) 80, (byte) 40));
    }

    @Test
    public void aSorLitLampSwitchesToFantasyWithPlayPauseAndPresets() {
        openPatternsWith("SorLit-01");
        assertEquals(View.GONE, diyTab());
        lamp.advertise();
        Host.idle(1000);
        assertEquals(View.VISIBLE, diyTab());

        // Two rows up lands on fantasyPatternData entry 3.
        dragWheel(2);
        String name = Constant.fantasyPatternData.get(3).getName();
        byte value = (byte) Constant.fantasyPatternData.get(3).getData();
        assertEquals(name, text(R.id.patternModel));
        assertSent(Constant.getColorModel(value, (byte) 50, (byte) 100));

        // The switch toggles: the first tap sends stopLight(true) and the second stopLight(false).
        click(R.id.switchMode);
        assertSent(Constant.stopLight(true));
        click(R.id.switchMode);
        assertSent(Constant.stopLight(false));
        // In fantasy mode a speed change sends getFantasy rather than a colour-model frame;
        // progress 29 gives speed 70.
        slide(R.id.progress3, 29);
        assertSent(Constant.getFantasy((byte) 70, (byte) 100));

        // A tap on an empty preset only shows the edit hint, and the unchanged frame count shows
        // nothing went out.
        int sent = lamp.frames.size();
        click(R.id.rel_savedata_1);
        assertEquals(main.getString(R.string.edit_data_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, lamp.frames.size());

        // A long press and OK save pattern 3 (shown as 4) with its speed and brightness in preset 2.
        page.findViewById(R.id.rel_savedata_2).performLongClick();
        click(R.id.tv_edit_ok);
        assertEquals("4", text(R.id.tx2));
        // Wheel and speed are moved away (89 gives speed 10), so the preset's restore can be told
        // apart from the current state.
        dragWheel(5);
        slide(R.id.progress3, 89);
        click(R.id.rel_savedata_2);
        Host.idle(300);
        assertEquals(name, text(R.id.patternModel));
        // Restoring sends two frames: first the colour-model frame for the saved pattern at speed
        // 70, then the fantasy frame.
        int last = lamp.frames.size() - 1;
        assertArrayEquals(Constant.getColorModel(value, (byte) 70, (byte) 100), lamp.frames.get(last - 1));
        assertSent(Constant.getFantasy((byte) 70, (byte) 100));
    }
}
