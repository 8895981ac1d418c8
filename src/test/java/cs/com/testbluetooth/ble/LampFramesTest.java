/*
 * Connects FakeLamps through MainActivity and checks three things: how the lamp's query reports
 * fill a connected MyBluetoothGatt, the bytes of the password check and change frames, and where
 * each lamp picker screen's list settles after a partial scroll. The connect helper starts the
 * app, advertises every lamp and idles two seconds so connection, discovery and the replies all
 * arrive.
 */
package cs.com.testbluetooth.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.LightingSetting.view.LightingSettingActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.Setting.view.FantasyColorActivity;
import cs.com.testbluetooth.Setting.view.SettingPwActivity;
import cs.com.testbluetooth.common.data.Constant;

/** The rules under the lamp settings: the lamp's reports, the password frames, the pickers' rows. */
@RunWith(RobolectricTestRunner.class)
public class LampFramesTest {

    @Test
    public void theLampsReportsSetItsSettingsAndALampNotReadKeepsThemUnknown() {
        FakeLamp lamp = new FakeLamp("SorLit-31", "00:11:22:33:44:31");
        lamp.position = 5;
        lamp.turn = 4;
        lamp.brake = 2;
        lamp.rgbOrder = 6;
        // 1000 is sent as 03 E8, and 0xE8 is 232, negative as a signed byte, so the app has to
        // read it unsigned to get 1000 back.
        lamp.pixels = 1000; // 03 E8: a low byte above 127
        FakeLamp locked = new FakeLamp("CarLit-32", "00:11:22:33:44:32");
        locked.password = "654321";
        connect(lamp, locked);

        MyBluetoothGatt gatt = gatt(lamp);
        // The lamp reports position and RGB order as value plus one: a position of 5 gives pos 4,
        // and an rgbOrder of 6 gives rgb 5.
        assertEquals(4, gatt.pos);
        assertEquals(4, gatt.Turn_list);
        assertEquals(2, gatt.Break_list);
        assertEquals(5, gatt.rgb);
        assertEquals(1000, gatt.xiangsu);
        // The locked lamp rejects the default password, so its settings are never filled in and
        // stay at -1.
        MyBluetoothGatt unread = gatt(locked);
        assertEquals(2, unread.mConnectionState);
        assertEquals(-1, unread.pos);
        assertEquals(-1, unread.xiangsu);
    }

    @Test
    public void passwordFramesCarryTheDigitsAndTheDefaultPassword() {
        FakeLamp lamp = new FakeLamp("CarLit-33", "00:11:22:33:44:33");
        connect(lamp);
        // The first frame after connecting is the password check with the default 123456, sent as
        // raw digit values between 0x2C and 0x2D.
        assertArrayEquals(new byte[]{0x2C, 1, 2, 3, 4, 5, 6, 0x2D}, lamp.frames.get(0));
        assertArrayEquals(new byte[]{0x2C, 9, 0, 7, 0, 5, 0, 0x2D}, Constant.getPw("907050"));

        GlobalApplication.getInstance().resetPWD(lamp.device.getAddress(), "907050", "000009");
        Host.idle(100);
        // 907050 fills the first six digit bytes and 000009 the next six. FakeLamp takes the first
        // six as the old password, 907050 does not match 123456, so the change is refused and the
        // password stays.
        assertArrayEquals(new byte[]{0x2B, 9, 0, 7, 0, 5, 0, 0, 0, 0, 0, 0, 9, 0x2D}, lamp.lastFrame());
        assertEquals("123456", lamp.password);
    }

    @Test
    public void theLampPickersSettleOnTheNearestRow() {
        connect(new FakeLamp("SorLit-34", "00:11:22:33:44:34"));
        for (Class<? extends Activity> screen : Arrays.asList(
                LightingSettingActivity.class, SettingPwActivity.class, FantasyColorActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ListView list = activity.findViewById(R.id.deviceList);
            Host.idle(100);
            // Hiding more than half of row 0 should settle on row 1, and hiding exactly half
            // should settle on row 0. For example, a 100 px row gives half 50: 51 hidden gives 1
            // and 50 gives 0.
            int half = list.getChildAt(0).getHeight() / 2;
            assertEquals(screen.getSimpleName(), 1, rowAfterScroll(activity, list, half + 1));
            Host.idle(100);
            assertEquals(1, list.getFirstVisiblePosition());
            // After settling, row 1 sits flush with the list's top, so the screen also scrolls the
            // list and does not only report the row.
            assertEquals(0, list.getChildAt(0).getTop());
            assertEquals(screen.getSimpleName(), 0, rowAfterScroll(activity, list, half));
        }
    }

    /** Leaves the list with hidden px of row 0 scrolled out of sight; the row the screen settles on. */
    private static int rowAfterScroll(Activity screen, ListView list, int hidden) {
        // A negative offset puts row 0's top hidden px above the list's top edge.
        list.setSelectionFromTop(0, -hidden);
        Host.idle(100);
        // Each screen has its own getScrollY with no common type, so the helper dispatches on the
        // concrete class.
        if (screen instanceof LightingSettingActivity) {
            return ((LightingSettingActivity) screen).getScrollY(list);
        } else if (screen instanceof SettingPwActivity) {
            return ((SettingPwActivity) screen).getScrollY(list);
        }
        return ((FantasyColorActivity) screen).getScrollY(list);
    }

    private static void connect(FakeLamp... lamps) {
        Host.startMain();
        for (FakeLamp lamp : lamps) {
            lamp.advertise();
        }
        Host.idle(2000);
    }

    private static MyBluetoothGatt gatt(FakeLamp lamp) {
        // The service keeps one MyBluetoothGatt per lamp, keyed by its address.
        return GlobalApplication.getInstance().mBluetoothLeService.MyBluetoothGatts.get(lamp.device.getAddress());
    }
}
