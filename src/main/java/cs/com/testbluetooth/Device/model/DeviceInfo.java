package cs.com.testbluetooth.Device.model;

import android.bluetooth.BluetoothDevice;

import com.alibaba.fastjson.annotation.JSONField;

import cs.com.testbluetooth.GlobalApplication;

/**
 * A stored lamp record joined with the lamp found by the scan. Only the lamp's address is kept
 * (as device), so the BluetoothDevice never reaches the JSON.
 */
public class DeviceInfo extends Device {

    /**
     * Copies every field of the stored record; device becomes the scanned lamp's address.
     */
    public DeviceInfo(Device device, BluetoothDevice bluetoothDevice) {
        super(device.getGroupID(), device.getUuid(), device.getDeviceName(), device.isSelect(),
                bluetoothDevice.getAddress(), device.getPosition(), device.getTurnLeftIndex(),
                device.getTurnRightIndex(), device.getBrakeIndex(), device.isFirst, device.isFirstInputPw);
        setSelectDevice(device.isSelectDevice());
        setPixel(device.getPixel());
        setRgbPosition(device.getRgbPosition());
    }

    /**
     * True while the application holds a connected gatt for this lamp. Live state, so it is left
     * out of the JSON.
     */
    @JSONField(serialize = false)
    public boolean isConnect() {
        return GlobalApplication.getInstance().isconn(getDevice());
    }
}
