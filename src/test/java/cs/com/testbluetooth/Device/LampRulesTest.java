/*
 * Robolectric tests of the rules under the device list: which lamps DevicePresent.writeAll reaches
 * by connection, tick and type; which advertised names the service's scan keeps and how many of
 * them it connects; and where LocalData puts lamps when groups are missing or removed. Lamps are
 * FakeLamp instances whose addresses end in 01, 02 and so on in the order their names are given,
 * and each write check compares the last frame a lamp received.
 */
package cs.com.testbluetooth.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cs.com.testbluetooth.Device.model.Device;
import cs.com.testbluetooth.Device.model.DeviceGroup;
import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.ble.BluetoothLeService;
import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;

/** The rules jobs 2 to 4 rest on: which lamps a frame goes to, which lamps are taken, where lamps and groups go. */
@RunWith(RobolectricTestRunner.class)
public class LampRulesTest {

    /** Starts the app with lamps of these names in range (addresses ...:01, ...:02, ...) and lets it take them. */
    private static FakeLamp[] startWith(String... names) {
        FakeLamp[] lamps = new FakeLamp[names.length];
        for (int i = 0; i < names.length; i++) {
            // %02d pads to two digits, so the fourth lamp is 00:11:22:33:44:04.
            lamps[i] = new FakeLamp(names[i], String.format("00:11:22:33:44:%02d", i + 1));
        }
        Host.startMain();
        for (FakeLamp lamp : lamps) {
            lamp.advertise();
        }
        // Two seconds of looper time for the scan to find and connect the advertising lamps.
        Host.idle(2000);
        return lamps;
    }

    /** writeAll, then the lamps' acknowledgements. */
    private static boolean writeAll(byte[] frame, boolean onlySelected, int type) {
        // The result is read before idling; the idle only lets the lamps' acknowledgements arrive.
        boolean written = DevicePresent.getInstance(GlobalApplication.getInstance()).writeAll(frame, onlySelected, type);
        Host.idle(100);
        return written;
    }

    private static byte[] frame(int n) {
        // The frames differ only in n, so each check can tell which write a lamp received last.
        return Constant.getColor((byte) n, (byte) 0, (byte) 0);
    }

    @Test
    public void writeAllSkipsUntickedAndUnconnectedLampsAndLampsOfTheOtherType() {
        FakeLamp[] lamps = startWith("CarLit-01", "SorLit-02", "ZsLit-03", "zsrgbw-04");
        FakeLamp car = lamps[0];
        FakeLamp sor = lamps[1];

        // Type 1 reaches only the SorLit lamp and type 2 the other three names; type 0, used
        // below, reaches lamps of both kinds.
        assertTrue(writeAll(frame(1), false, 1));
        for (FakeLamp lamp : lamps) {
            assertEquals(lamp == sor, Arrays.equals(frame(1), lamp.lastFrame()));
        }
        assertTrue(writeAll(frame(2), false, 2));
        for (FakeLamp lamp : lamps) {
            assertEquals(lamp != sor, Arrays.equals(frame(2), lamp.lastFrame()));
        }

        // A record's uuid is compared with the lamp's address to find the CarLit record.
        for (DeviceInfo info : LocalData.getInstance().getScanDevice()) {
            if (info.getUuid().equals(car.device.getAddress())) {
                info.setSelect(false);  // unticked in the device list
            }
        }
        // With onlySelected the unticked CarLit keeps frame 2 while SorLit gets frame 3.
        assertTrue(writeAll(frame(3), true, 0));
        assertArrayEquals(frame(2), car.lastFrame());
        assertArrayEquals(frame(3), sor.lastFrame());

        GlobalApplication app = GlobalApplication.getInstance();
        app.disconn(sor.device.getAddress());
        // Without onlySelected the tick no longer matters, but the disconnected SorLit is skipped.
        assertTrue(writeAll(frame(4), false, 0));
        assertArrayEquals(frame(4), car.lastFrame());
        assertArrayEquals(frame(3), sor.lastFrame());

        for (FakeLamp lamp : lamps) {
            app.disconn(lamp.device.getAddress());
        }
        // With no lamp connected writeAll returns false and every lamp keeps its last frame.
        assertFalse(writeAll(frame(5), false, 0));
        assertArrayEquals(frame(4), car.lastFrame());
    }

    @Test
    public void theScanTakesLampNamesOnlyAndConnectsFourLampsAtMost() {
        startWith("CarLit-01", "MyCarLit", "SorLit-03", "carlit-04", "ZsLit-05", "Phone", "led zsrgbw", "CarLit-08");
        BluetoothLeService service = GlobalApplication.getInstance().mBluetoothLeService;
        // Kept: CarLit-01, SorLit-03, ZsLit-05, led zsrgbw and CarLit-08; passed over: MyCarLit,
        // carlit-04 and Phone.
        assertEquals(new HashSet<>(Arrays.asList("00:11:22:33:44:01", "00:11:22:33:44:03", "00:11:22:33:44:05",
                "00:11:22:33:44:07", "00:11:22:33:44:08")), service.mDevices.keySet());
        // Five lamps are known but four gatts are held; the eighth, last to advertise, is left
        // out, and connBLE for it returns 1 without adding a gatt.
        assertEquals(4, service.MyBluetoothGatts.size());
        assertFalse(service.MyBluetoothGatts.containsKey("00:11:22:33:44:08"));
        assertEquals(1, service.connBLE("00:11:22:33:44:08"));
        assertEquals(4, service.MyBluetoothGatts.size());
    }

    @Test
    public void theFirstGroupTakesUnknownLampsAndTheLastGroupStays() {
        Host.startMain();
        LocalData data = LocalData.getInstance();
        List<DeviceGroup> groups = data.getDeviceGroupList();
        DeviceGroup first = groups.get(0);
        // The app starts with one group, and removeGroup refuses to remove it and returns false.
        assertFalse(data.removeGroup(first));
        assertEquals(1, groups.size());

        // A lamp whose group id names no group goes into the first group, and its group id is
        // rewritten to the first group's.
        DeviceInfo stray = lamp("00:11:22:33:44:01", "no such group");
        data.addDevice2Group(stray);
        assertEquals(first.getGroupID(), stray.getGroupID());
        assertSame(stray, first.getDeviceData().get(0));

        DeviceGroup garage = new DeviceGroup();
        garage.setGroupID("garage");
        // Once garage is registered, a lamp carrying its id lands there and the first group keeps
        // only stray.
        data.putDeviceGroup(garage);
        DeviceInfo parked = lamp("00:11:22:33:44:02", "garage");
        data.addDevice2Group(parked);
        assertEquals(Arrays.asList(parked), garage.getDeviceData());
        assertEquals(1, first.getDeviceData().size());

        // Removing garage moves parked into the first group after stray.
        assertTrue(data.removeGroup(garage));
        assertEquals(Arrays.asList(first), data.getDeviceGroupList());
        assertEquals(Arrays.asList(stray, parked), first.getDeviceData());
    }

    private static DeviceInfo lamp(String address, String groupID) {
        Device record = new Device(groupID, address, "CarLit", true, "", -1, -1, -1, -1, true, true);
        // Builds a record with the given group id and address and fixed other values, paired with
        // the adapter's BluetoothDevice for that address.
        return new DeviceInfo(record, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }
}
