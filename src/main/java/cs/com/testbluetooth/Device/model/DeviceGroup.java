package cs.com.testbluetooth.Device.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of lamps in the device list: the stored group (name, ID, select flag: whether it is shown
 * expanded) with its lamps. Stored as JSON by LocalData, which reads back only the DeviceGroup1 part.
 */
public class DeviceGroup extends DeviceGroup1 {
    private List<DeviceInfo> deviceData = new ArrayList<>();

    /**
     * A new group starts expanded.
     */
    public DeviceGroup() {
        setSelect(true);
    }

    /**
     * The group's lamps, the live list (never null).
     */
    public List<DeviceInfo> getDeviceData() {
        return deviceData;
    }

    /**
     * Replaces the lamp with the same uuid in place, or appends it.
     */
    public void addDevice(DeviceInfo deviceInfo) {
        for (int i = 0; i < deviceData.size(); i++) {
            if (TextUtils.equals(deviceData.get(i).getUuid(), deviceInfo.getUuid())) {
                deviceData.set(i, deviceInfo);
                return;
            }
        }
        deviceData.add(deviceInfo);
    }

    /**
     * Removes the lamp with the same uuid, if the group holds it.
     */
    public void removeDevice(DeviceInfo deviceInfo) {
        for (int i = 0; i < deviceData.size(); i++) {
            if (TextUtils.equals(deviceData.get(i).getUuid(), deviceInfo.getUuid())) {
                deviceData.remove(i);
                return;
            }
        }
    }
}
