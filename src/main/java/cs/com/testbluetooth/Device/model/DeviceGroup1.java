package cs.com.testbluetooth.Device.model;

/**
 * A stored group as LocalData reads it back from the JSON: name, ID and select flag only; the
 * stored lamps are skipped.
 */
public class DeviceGroup1 {
    private String groupName;
    private String groupID;
    private boolean select;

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
}
