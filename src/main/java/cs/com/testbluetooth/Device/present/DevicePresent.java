package cs.com.testbluetooth.Device.present;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.ble.BluetoothLeService;
import cs.com.testbluetooth.ble.MyBluetoothGatt;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;

import java.util.Hashtable;

/**
 * Sends frames to the connected lamps. The service is looked up on each call, so the instance
 * keeps no context.
 */
public class DevicePresent {
    private static DevicePresent instance;

    private DevicePresent() {
    }

    public static synchronized DevicePresent getInstance(Context context) {
        if (instance == null) {
            instance = new DevicePresent();
        }
        return instance;
    }

    private BluetoothLeService getService() {
        GlobalApplication application = GlobalApplication.getInstance();
        return application == null ? null : application.mBluetoothLeService;
    }

    /**
     * The service's gatts by address, or null without a service.
     */
    private Hashtable<String, MyBluetoothGatt> getGatts() {
        BluetoothLeService service = getService();
        return service == null ? null : service.MyBluetoothGatts;
    }

    public boolean writeAll(byte[] data, boolean onlySelected) {
        return writeAll(data, onlySelected, 0);
    }

    /**
     * Writes to every connected lamp of the type: 0 all, 1 SorLit (fantasy) lamps, 2 the others.
     * onlySelected leaves out lamps unticked in the device list. True when a lamp was written to.
     */
    public boolean writeAll(byte[] data, boolean onlySelected, int type) {
        Hashtable<String, MyBluetoothGatt> gatts = getGatts();
        if (gatts == null) {
            return false;
        }
        boolean written = false;
        for (MyBluetoothGatt gatt : gatts.values()) {
            BluetoothDevice device = gatt.getmLEdevice();
            if (gatt.mConnectionState != BluetoothProfile.STATE_CONNECTED || device == null) {
                continue;
            }
            if (onlySelected && !isSelected(device.getAddress())) {
                continue;
            }
            if (isType(device, type) && gatt.write(data)) {
                written = true;
            }
        }
        return written;
    }

    /**
     * Each channel is scaled by brightness / 100, at most 1.
     */
    public boolean writeColor(int r, int g, int b, boolean onlySelected, int brightness) {
        float scale = Math.min(brightness, 100) / 100f;
        return writeAll(Constant.getColor((byte) (r * scale), (byte) (g * scale), (byte) (b * scale)), onlySelected);
    }

    public boolean writePointDevice(BluetoothDevice device, byte[] data) {
        return writePointDevice(device, data, 0);
    }

    /**
     * Writes to the one lamp, when it is connected and of the type (as in writeAll).
     */
    public boolean writePointDevice(BluetoothDevice device, byte[] data, int type) {
        Hashtable<String, MyBluetoothGatt> gatts = getGatts();
        if (gatts == null || device == null) {
            return false;
        }
        MyBluetoothGatt gatt = gatts.get(device.getAddress());
        return gatt != null && gatt.mConnectionState == BluetoothProfile.STATE_CONNECTED
                && isType(device, type) && gatt.write(data);
    }

    public void scanLeDevice(boolean enable) {
        BluetoothLeService service = getService();
        if (service != null) {
            service.scanLeDevice(enable);
        }
    }

    /**
     * A lamp is selected unless its device list entry is unticked.
     */
    private boolean isSelected(String address) {
        for (DeviceInfo info : LocalData.getInstance().getScanDevice()) {
            if (address.equals(info.getUuid())) {
                return info.isSelect();
            }
        }
        return true;
    }

    private boolean isType(BluetoothDevice device, int type) {
        if (type == 0) {
            return true;
        }
        String name = device.getName();
        if (name == null) {
            return false;
        }
        if (type == 1) {
            return name.contains("SorLit");
        }
        return name.contains("CarLit") || name.contains("zsrgbw") || name.contains("ZsLit");
    }
}
