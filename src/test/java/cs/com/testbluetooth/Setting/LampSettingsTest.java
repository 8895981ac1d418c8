/*
 * Exercises the light-setting, password-change and chasing-setting screens, and the password
 * dialog, against FakeLamp objects through Robolectric. Each test builds its lamps with the values
 * they should report and calls started, so MainActivity connects and hears from them. It then
 * clicks into a screen and uses open to build the activity that the click launched, from its
 * recorded intent. scrollTo brings a row of the screen's lamp list to rest, and pick chooses rows
 * in option lists. The assertions read toasts and the frames each lamp recorded. Rejected input is
 * checked both by its toast and by the absence of frames starting with the command's first byte.
 */
package cs.com.testbluetooth.Setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.LightingSetting.view.LightingSettingActivity;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.Setting.view.FantasyColorActivity;
import cs.com.testbluetooth.Setting.view.SettingPwActivity;
import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.Constant;

/** Jobs 7 (light settings), 12 (password change, chasing settings) and 14 (password dialog). */
@RunWith(RobolectricTestRunner.class)
public class LampSettingsTest {

    @Test
    public void lightSettingsShowTheLampsValuesAndSaveSendsTheLightSettingFrame() {
        FakeLamp lamp = new FakeLamp("CarLit-07", "00:11:22:33:44:07");
        lamp.position = 3;
        lamp.turn = 2;
        lamp.brake = 3;
        MainActivity main = started(lamp);
        main.findViewById(R.id.mainLightSetting).performClick();
        LightingSettingActivity screen = open(main, LightingSettingActivity.class);

        // The fields are read only after row 1 of the lamp list has settled.
        scrollTo(screen, 1);
        TextView name = screen.findViewById(R.id.lightingSettingName);
        TextView position = screen.findViewById(R.id.lightingSettingPosition);
        TextView turn = screen.findViewById(R.id.lightingSettingLeftMode);
        TextView brake = screen.findViewById(R.id.lightingSettingBreakMode);
        assertEquals("CarLit-07", name.getText().toString());
        // The lamp's position 3 appears as lightPosition entry 2, while its turn 2 and brake 3
        // index turnModeData1 and breakModeData1 directly.
        assertEquals(Constant.lightPosition.get(2), position.getText().toString());
        assertEquals(Constant.turnModeData1.get(2), turn.getText().toString());
        assertEquals(Constant.breakModeData1.get(3), brake.getText().toString());

        // An empty name is refused with the settingData toast, and no frame starting 0x3D goes
        // out.
        name.setText("");
        screen.findViewById(R.id.lightingSetting).performClick();
        assertEquals(screen.getString(R.string.settingData), ShadowToast.getTextOfLatestToast());
        assertTrue(lamp.framesStartingWith(0x3D).isEmpty());

        // Picker rows count from zero, and the expected frame carries position row 4 as 5.
        name.setText("Front");
        pick(screen, position, 4);
        pick(screen, turn, 0);
        pick(screen, brake, 1);
        assertEquals(Constant.positionData.get(4).getName(), position.getText().toString());
        // The index is taken before the click, so the compared frame is the one the save produced
        // rather than whatever arrived last.
        int sent = lamp.frames.size();
        screen.findViewById(R.id.lightingSetting).performClick();
        assertEquals(screen.getString(R.string.setSuccess), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Constant.lightSetting((byte) 5, 1, 1, 2), lamp.frames.get(sent));

        // After the idle, scrolling to the row again shows the new name and labels. Position 5
        // maps to lightPosition entry 4, and turn 1 and brake 2 map to entries 1 and 2.
        Host.idle(500);
        scrollTo(screen, 1);
        assertEquals("Front", name.getText().toString());
        assertEquals(Constant.lightPosition.get(4), position.getText().toString());
        assertEquals(Constant.turnModeData1.get(1), turn.getText().toString());
        assertEquals(Constant.breakModeData1.get(2), brake.getText().toString());
    }

    @Test
    public void passwordChangeChecksTheDigitsSendsTheChangeFrameAndShowsTheLampsAnswer() {
        FakeLamp lamp = new FakeLamp("CarLit-12", "00:11:22:33:44:12");
        MainActivity main = started(lamp);
        main.findViewById(R.id.layoutSetting).performClick();
        main.findViewById(R.id.settingPw).performClick();
        SettingPwActivity screen = open(main, SettingPwActivity.class);
        scrollTo(screen, 1);

        // A five-digit new password is refused with inputnewpwd, and a mismatched repeat with
        // inputnewpwderror; neither sends a frame starting 0x2B.
        changePassword(screen, "123456", "65432", "65432");
        assertEquals(screen.getString(R.string.inputnewpwd), ShadowToast.getTextOfLatestToast());
        changePassword(screen, "123456", "654321", "654320");
        assertEquals(screen.getString(R.string.inputnewpwderror), ShadowToast.getTextOfLatestToast());
        assertTrue(lamp.framesStartingWith(0x2B).isEmpty());

        // A wrong old password yields setPwfalse and leaves the screen open for another try.
        changePassword(screen, "111111", "654321", "654321");
        assertEquals(screen.getString(R.string.setPwfalse), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The frame carries the old digits 1 to 6, then the new digits 6 to 1, between 0x2B and
        // 0x2D. The lamp keeps the new password and the screen finishes.
        changePassword(screen, "123456", "654321", "654321");
        assertArrayEquals(new byte[]{0x2B, 1, 2, 3, 4, 5, 6, 6, 5, 4, 3, 2, 1, 0x2D}, lamp.lastFrame());
        assertEquals(screen.getString(R.string.setPwSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("654321", lamp.password);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chasingSettingsSendTheFantasySettingFrameToASorLitLampWithinThePixelRange() {
        FakeLamp lamp = new FakeLamp("SorLit-01", "00:11:22:33:44:13");
        // rgbOrder 3 is shown as GRB, and the pixel count as 300.
        lamp.rgbOrder = 3;
        lamp.pixels = 300;
        MainActivity main = started(lamp);
        main.findViewById(R.id.layoutSetting).performClick();
        main.findViewById(R.id.settingColor).performClick();
        FantasyColorActivity screen = open(main, FantasyColorActivity.class);
        scrollTo(screen, 1);
        TextView pixels = screen.findViewById(R.id.pixelEt);
        TextView order = screen.findViewById(R.id.rgbSelectTx);
        assertEquals("300", pixels.getText().toString());
        assertEquals("GRB", order.getText().toString());

        // Both an empty count and 20 are refused with the xiangsu toast. ShadowToast.reset clears
        // the latest toast, so the second pass cannot succeed on the first one's text.
        for (String wrong : new String[]{"", "20"}) {
            pixels.setText(wrong);
            screen.findViewById(R.id.lightingSetting).performClick();
            assertEquals(screen.getString(R.string.xiangsu), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        assertTrue(lamp.framesStartingWith(0x38).isEmpty());

        // Picker row 4 shows BGR and goes out as 5.
        pick(screen, order, 4);
        assertEquals("BGR", order.getText().toString());
        // 1000 pixels split into a high byte 3 and a low byte 232, since 3 * 256 + 232 = 1000.
        pixels.setText("1000");
        screen.findViewById(R.id.lightingSetting).performClick();
        assertArrayEquals(Constant.fantasySetting((byte) 5, (byte) 3, (byte) 232), lamp.lastFrame());
        assertTrue(screen.isFinishing());
        assertEquals(1000, lamp.pixels);
    }

    @Test
    public void aLampWithAnotherPasswordOpensTheDialogWhoseOkSendsItAndCancelDisconnects() {
        FakeLamp first = new FakeLamp("CarLit-21", "00:11:22:33:44:21");
        FakeLamp second = new FakeLamp("CarLit-22", "00:11:22:33:44:22");
        // Both lamps report 654321, and each gets its own dialog, which dialogFor finds by title.
        first.password = "654321";
        second.password = "654321";
        MainActivity main = started(first, second);
        GlobalApplication app = GlobalApplication.getInstance();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        Dialog dialog = dialogFor(first);
        dialog.findViewById(R.id.tv_ok).performClick();
        // OK with an empty field shows pwNotNull and keeps the dialog open.
        assertEquals(main.getString(R.string.pwNotNull), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.et_name)).setText("654321");
        int sent = first.frames.size();
        dialog.findViewById(R.id.tv_ok).performClick();
        Host.idle(500);
        assertFalse(dialog.isShowing());
        // The entered password goes out first, followed by a frame starting 0x3E, and the lamp
        // stays connected.
        assertArrayEquals(Constant.getPw("654321"), first.frames.get(sent));
        assertEquals(0x3E, first.frames.get(sent + 1)[0]);
        assertTrue(app.isconn(first.device.getAddress()));

        dialog = dialogFor(second);
        // Cancel closes the dialog and, after the idle, disconnects only the second lamp.
        dialog.findViewById(R.id.tv_c).performClick();
        Host.idle(3000);
        assertFalse(dialog.isShowing());
        assertFalse(app.isconn(second.device.getAddress()));
        assertTrue(app.isconn(first.device.getAddress()));
    }

    /** MainActivity started with the lamps in range, once they are connected and have reported. */
    private static MainActivity started(FakeLamp... lamps) {
        // The activity starts before the lamps advertise; the two-second idle lets the connections
        // and each lamp's reply complete.
        MainActivity main = Host.startMain();
        for (FakeLamp lamp : lamps) {
            lamp.advertise();
        }
        Host.idle(2000);
        return main;
    }

    /** The screen the activity started last, brought up as the system brings it up. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Pops the oldest recorded start, and the class check fails the test if the click launched
        // something else.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the screen is laid out before its views
        // are read.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.idle(100);
        return activity;
    }

    /** Scrolls the screen's lamp picker until row comes to rest at the top. */
    private static void scrollTo(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.deviceList);
        // setSelectionFromTop reports no scroll state change, so the idle callback is sent by hand
        // for the screen to react to where the list stopped.
        list.setSelectionFromTop(row, 0);
        Host.idle(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.idle(100);
    }

    /** Taps the field that opens the picker list, then the row. */
    private static void pick(Activity screen, TextView field, int row) {
        field.performClick();
        ListView list = screen.findViewById(R.id.lightSettinglv);
        Host.idle(100);
        // getChildAt counts from the first visible child, so the row must be on screen; the row
        // number is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /**
     * Fills the old, new and repeated password fields, then taps lightingSetting, the same id the
     * other two setting screens save with.
     */
    private static void changePassword(SettingPwActivity screen, String old, String pw, String again) {
        ((TextView) screen.findViewById(R.id.pw1)).setText(old);
        ((TextView) screen.findViewById(R.id.pw2)).setText(pw);
        ((TextView) screen.findViewById(R.id.pw3)).setText(again);
        screen.findViewById(R.id.lightingSetting).performClick();
        Host.idle(100);
    }

    private static Dialog dialogFor(FakeLamp lamp) {
        // Returns the first shown dialog whose title starts with the lamp's name, and throws
        // AssertionError when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.tv_name);
            if (title.getText().toString().startsWith(lamp.device.getName())) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog for " + lamp.device.getName());
    }
}
