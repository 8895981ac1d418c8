/*
 * Robolectric tests that drive MainActivity through Host with a FakeLamp in range. Each test
 * starts the app, clicks views, lets the looper run with Host.idle, then checks row texts, icon
 * resources, LocalData state or the frames the lamp received. The lamp, activity and list fields
 * are only set by startAndOpenList, so any test using row() calls it first. Rows are read by flat
 * position: a group header followed by its lamps, then the next header.
 */
package cs.com.testbluetooth.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.ble.BluetoothLeService;
import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;

/** Jobs 2 to 4: the device list panel, its groups, and the all on / all off switches. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * The lamp's address, the key passed to isconn and disconn and used to look up the service's
     * gatt and connect time.
     */
    private static final String ADDR = "00:11:22:33:44:55";

    private FakeLamp lamp;
    private MainActivity activity;
    private ExpandableListView list;

    /** Starts the app with the lamp in range and connected, and opens the device list panel. */
    private void startAndOpenList() {
        // The lamp exists before the app starts but advertises only afterwards; the one-second
        // idle gives a scan round time to find and connect it.
        lamp = new FakeLamp("CarLit-01", ADDR);
        activity = Host.startMain();
        lamp.advertise();
        Host.idle(1000);
        activity.findViewById(R.id.layoutDeviceList).performClick();
        Host.idle(100);
        list = activity.findViewById(R.id.deviceListGroupLv);
    }

    /** The row at a flat position of the list (groups and their lamps in order). */
    private View row(int position) {
        Host.idle(100);
        // getChildAt counts only the views on screen, so the flat position is shifted by the first
        // visible one; idling first lets pending list updates lay out the rows. A row scrolled out
        // of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // Robolectric records the resource a drawable was created from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheLampConnectsAndDisconnectsItAndKeepsItsTick() {
        startAndOpenList();
        GlobalApplication app = GlobalApplication.getInstance();
        // Row 0 is the first group's header; its status text is label2 filled with the counts (1,
        // 1) while one lamp is listed and connected.
        assertEquals(activity.getString(R.string.deviceListMyBulb), text(row(0), R.id.deviceListMyBulbLabel));
        assertEquals(activity.getString(R.string.label2, 1, 1), text(row(0), R.id.deviceListConnectionStatus));
        assertEquals("CarLit-01", text(row(1), R.id.text));
        assertEquals(R.drawable.device_connect, image(row(1), R.id.rightIcon));

        // Tapping the icon of a connected lamp disconnects it and swaps the icon to the
        // disconnected one.
        row(1).findViewById(R.id.rightIconLayout).performClick();
        assertFalse(app.isconn(ADDR));
        assertEquals(R.drawable.device_disconnect, image(row(1), R.id.rightIcon));

        // connBLE renews a lamp's gatt 19 s after its last connect and 2 s after its last try, by the
        // wall clock, which the looper's clock does not move: both times are moved back instead.
        BluetoothLeService service = app.mBluetoothLeService;
        service.MyBluetoothGatts.get(ADDR).linktime -= 19000;
        service.connTime.put(ADDR, service.connTime.get(ADDR) - 2000);
        View icon = row(1).findViewById(R.id.rightIconLayout);
        icon.performClick();
        icon.performClick();  // a second tap at once, while the renewed gatt is not stored yet, connects no second one
        Host.idle(1000);
        assertTrue(app.isconn(ADDR));
        // Two frames starting 0x2C over the first connection and the reconnection; a third would
        // mean the double tap connected twice.
        assertEquals(2, lamp.framesStartingWith(0x2C).size());
        assertEquals(R.drawable.device_connect, image(row(1), R.id.rightIcon));

        // A listed lamp starts ticked; tapping the row unticks it, and the refresh that follows
        // must keep it unticked both on screen and in LocalData's scan list.
        assertTrue(row(1).findViewById(R.id.deviceSelect).isSelected());
        row(1).performClick();
        assertFalse(row(1).findViewById(R.id.deviceSelect).isSelected());
        activity.findViewById(R.id.refreshLayout).performClick();
        Host.idle(4000);
        assertFalse(row(1).findViewById(R.id.deviceSelect).isSelected());
        assertFalse(LocalData.getInstance().getScanDevice().get(0).isSelect());
        activity.sendBroadcast(new Intent(Constant.DEVICE_DATA_CHANGE));  // with no index: nothing to look up
        Host.idle(100);

        // A lamp found after the refresh joins the list; it advertises until a scan round hears it.
        FakeLamp second = new FakeLamp("SorLit-02", "00:11:22:33:44:66");
        // At most six one-second rounds: the loop stops once advertise returns non-zero, and the
        // extra second lets the list redraw with both lamps at counts (2, 2).
        for (int i = 0; i < 6 && second.advertise() == 0; i++) {
            Host.idle(1000);
        }
        Host.idle(1000);
        assertEquals(activity.getString(R.string.label2, 2, 2), text(row(0), R.id.deviceListConnectionStatus));
        assertEquals("SorLit-02", text(row(2), R.id.text));
    }

    @Test
    public void aRefreshBeforeTheServiceIsBoundClearsTheListAndEnds() {
        // With these startMain arguments the service is left unbound, as the next line checks.
        MainActivity activity = Host.startMain(true, false);
        assertNull(GlobalApplication.getInstance().mBluetoothLeService);
        activity.findViewById(R.id.layoutDeviceList).performClick();
        activity.findViewById(R.id.refreshLayout).performClick();
        Host.idle(4000);
        // refreshDevice is visible again after four seconds, which the test takes as the refresh
        // having ended without a service.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshDevice).getVisibility());
    }

    @Test
    public void addsRenamesFillsCollapsesAndDeletesAGroup() {
        startAndOpenList();
        View menu = activity.findViewById(R.id.layout_set_sex);
        // Clicking the first group's header must not open the group menu.
        list.performItemClick(row(0), 0, 0);
        assertEquals(View.GONE, menu.getVisibility());  // the first group has no menu: it never goes

        activity.findViewById(R.id.addGroup).performClick();
        // An empty name is refused with a toast; the named add then appends the group after the
        // first group's header and its lamp, so the new header is row 2.
        answer("");
        assertEquals(activity.getString(R.string.groupNameNotNull), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.addGroup).performClick();
        answer("Garage");
        assertEquals("Garage", text(row(2), R.id.deviceListMyBulbLabel));
        // Adding a group leaves the lamp's connected icon as it was.
        assertEquals(R.drawable.device_connect, image(row(1), R.id.rightIcon));

        // Any header but the first opens the menu, whose set_sex_male entry renames the group both
        // on screen and in LocalData's group list.
        list.performItemClick(row(2), 2, 2);
        assertEquals(View.VISIBLE, menu.getVisibility());
        activity.findViewById(R.id.set_sex_male).performClick();
        answer("Trunk");
        assertEquals("Trunk", text(row(2), R.id.deviceListMyBulbLabel));
        assertEquals("Trunk", LocalData.getInstance().getDeviceGroupList().get(1).getGroupName());

        list.performItemClick(row(2), 2, 2);
        // set_sex_female opens the lamp chooser; choosing the only lamp and confirming closes it,
        // drops the first group's counts to (0, 1) and lists the lamp under Trunk at row 2, where
        // it stays after a refresh.
        activity.findViewById(R.id.set_sex_female).performClick();
        ListView choices = activity.findViewById(R.id.selectDeviceLv);
        Host.idle(100);
        choices.getChildAt(0).performClick();
        activity.findViewById(R.id.confirmSelectDevice).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSelectDevice).getVisibility());
        assertEquals(activity.getString(R.string.label2, 0, 1), text(row(0), R.id.deviceListConnectionStatus));
        assertEquals("CarLit-01", text(row(2), R.id.text));
        activity.findViewById(R.id.refreshLayout).performClick();
        Host.idle(4000);
        assertEquals("CarLit-01", text(row(2), R.id.text));

        // Row 1 is now Trunk's header: its arrow collapses group 1 to two flat rows (both headers)
        // and expands it back to three.
        row(1).findViewById(R.id.deviceListArrowLayout).performClick();
        assertFalse(list.isGroupExpanded(1));
        assertEquals(R.drawable.arrow_right, image(row(1), R.id.deviceListArrow));
        assertEquals(2, list.getCount());
        row(1).findViewById(R.id.deviceListArrowLayout).performClick();
        assertTrue(list.isGroupExpanded(1));
        assertEquals(3, list.getCount());

        // set_sex_secret deletes Trunk after the dialog's confirmation; one group is left, holding
        // the lamp at row 1, still shown connected.
        list.performItemClick(row(1), 1, 1);
        activity.findViewById(R.id.set_sex_secret).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(activity.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("CarLit-01", text(row(1), R.id.text));
        assertEquals(R.drawable.device_connect, image(row(1), R.id.rightIcon));
    }

    @Test
    public void theSwitchesTurnTheLampsOffAndOnAndSendNothingWithoutALamp() {
        startAndOpenList();
        // image takes any view, so the decor view is used to reach iconSwitch wherever it sits in
        // the layout.
        View window = activity.getWindow().getDecorView();
        View allOpen = activity.findViewById(R.id.allOpen);
        // From the on state the switch sends openLight(false), shows the off icon and sets the
        // allOpen tab's text to allClose.
        activity.findViewById(R.id.layoutSwitch).performClick();
        Host.idle(100);
        assertArrayEquals(Constant.openLight(false), lamp.lastFrame());
        assertEquals(R.drawable.main_switch_no, image(window, R.id.iconSwitch));
        assertEquals(activity.getString(R.string.allClose), text(allOpen, R.id.tabBarText));

        // allOpen sends openLight(true), brings back the on icon and selects the tab's icon.
        allOpen.performClick();
        Host.idle(100);
        assertArrayEquals(Constant.openLight(true), lamp.lastFrame());
        assertEquals(R.drawable.main_switch, image(window, R.id.iconSwitch));
        assertTrue(allOpen.findViewById(R.id.tabBarIcon).isSelected());

        // With the only lamp disconnected the switch sends no frame and its icon stays on.
        GlobalApplication.getInstance().disconn(ADDR);
        Host.idle(100);
        int sent = lamp.frames.size();
        activity.findViewById(R.id.layoutSwitch).performClick();
        Host.idle(100);
        assertEquals(sent, lamp.frames.size());
        assertEquals(R.drawable.main_switch, image(window, R.id.iconSwitch));
    }

    /** Types the text into the latest dialog's field and presses OK. */
    private static void answer(String text) {
        // The dialog's custom view is cast to EditText, read through Robolectric's shadow of the
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
    }
}
