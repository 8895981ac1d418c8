package cs.com.testbluetooth.Device.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of lamps in the device list. Stored as JSON by LocalData; only the name, ID and select
 * flag are read back (DeviceGroup1).
 */
public class DeviceGroup {
    private String groupName;
    private String groupID;
    /**
     * Whether the group is shown expanded. A new group starts expanded.
     */
    private boolean select = true;
    private List<DeviceInfo> deviceData = new ArrayList<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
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
