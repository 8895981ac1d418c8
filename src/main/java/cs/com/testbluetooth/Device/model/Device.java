/*
 * Holds one lamp's saved configuration as plain mutable fields: its group, two address fields,
 * display name, two selection ticks, install position, turn and brake indices, pixel count and RGB
 * order, plus two first-time flags. The getters and setters only copy values, with no checks, so
 * nulls and any int pass through unchanged. DeviceInfo builds on it by copying a stored record and
 * replacing device with the scanned lamp's address.
 */
package cs.com.testbluetooth.Device.model;

/**
 * The stored record of one lamp. LocalData keeps these as JSON (fastjson, through the getters and
 * setters and the public fields) keyed by uuid, the lamp's address.
 */
public class Device {
    private String groupID;//所在分组ID
    private String uuid;//设备地址
    private String deviceName;
    /**
     * The device list tick: DevicePresent.isSelected matches a lamp's address against uuid and
     * returns this flag, so an unticked lamp is left out of writeAll calls made with onlySelected
     * set.
     */
    private boolean select;//设备列表中是否勾选
    /**
     * A second tick, separate from select; the full constructor does not take it, and DeviceInfo
     * copies it through its setter.
     */
    private boolean selectDevice;//移入分组时是否选中
    /**
     * DeviceInfo fills this from the scanned BluetoothDevice's address, and isConnect passes it to
     * GlobalApplication to ask whether a connected gatt exists.
     */
    private String device;//设备地址, used to look up its gatt
    private int position;//安装位置
    private int turnLeftIndex;
    private int turnRightIndex;
    private int brakeIndex;
    private int pixel;//像素
    private int rgbPosition;//RGB顺序
    /**
     * Public fields rather than getter and setter pairs; DeviceInfo copies them by direct field
     * access.
     */
    public boolean isFirst;
    public boolean isFirstInputPw;

    /**
     * For fastjson.
     */
    public Device() {
    }

    /**
     * Takes every field except selectDevice, pixel and rgbPosition, which stay false and 0 here;
     * DeviceInfo sets those three through their setters after calling this.
     */
    public Device(String groupID, String uuid, String deviceName, boolean select, String device, int position,
                  int turnLeftIndex, int turnRightIndex, int brakeIndex, boolean isFirst, boolean isFirstInputPw) {
        this.groupID = groupID;
        this.uuid = uuid;
        this.deviceName = deviceName;
        this.select = select;
        this.device = device;
        this.position = position;
        this.turnLeftIndex = turnLeftIndex;
        this.turnRightIndex = turnRightIndex;
        this.brakeIndex = brakeIndex;
        this.isFirst = isFirst;
        this.isFirstInputPw = isFirstInputPw;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelectDevice() {
        return selectDevice;
    }

    public void setSelectDevice(boolean selectDevice) {
        this.selectDevice = selectDevice;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTurnLeftIndex() {
        return turnLeftIndex;
    }

    public void setTurnLeftIndex(int turnLeftIndex) {
        this.turnLeftIndex = turnLeftIndex;
    }

    public int getTurnRightIndex() {
        return turnRightIndex;
    }

    public void setTurnRightIndex(int turnRightIndex) {
        this.turnRightIndex = turnRightIndex;
    }

    public int getBrakeIndex() {
        return brakeIndex;
    }

    public void setBrakeIndex(int brakeIndex) {
        this.brakeIndex = brakeIndex;
    }

    public int getPixel() {
        return pixel;
    }

    public void setPixel(int pixel) {
        this.pixel = pixel;
    }

    public int getRgbPosition() {
        return rgbPosition;
    }

    public void setRgbPosition(int rgbPosition) {
        this.rgbPosition = rgbPosition;
    }
}
