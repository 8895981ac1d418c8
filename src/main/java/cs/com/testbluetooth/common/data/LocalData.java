/*
 * Keeps the app's Bluetooth device state in one SharedPreferences file, with an in-memory cache
 * over it: device groups, per-device records keyed by uuid, custom colours per mode, and several
 * lighting and UI settings. Callers reach it only through getInstance, which opens the preferences
 * file and a single Editor on first use; every other method relies on those two static fields
 * being set. The collection getters load their JSON lazily on first access and keep the parsed
 * result in a field. The setters update that field and write the whole collection back as JSON
 * with a synchronous commit. Scanned devices live only in memory and are never persisted.
 */
package cs.com.testbluetooth.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;

import cs.com.testbluetooth.Device.model.Device;
import cs.com.testbluetooth.Device.model.DeviceGroup;
import cs.com.testbluetooth.Device.model.DeviceGroup1;
import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.tools.JsonTools;
import cs.com.testbluetooth.common.tools.ObjectUtils;
import cs.com.testbluetooth.common.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class LocalData {

    /**
     * Private, so the eagerly created INSTANCE is the only object; getInstance is the only way to
     * reach it.
     */
    private LocalData() {


    }

    private static LocalData INSTANCE = new LocalData();


    /**
     * Name of the private preferences file that holds every key used below; changing it would
     * orphan all stored data.
     */
    private static final String fileName = "spFairyTaleTimeAdult";

    /**
     * Shared by all methods; stays null until the first getInstance call supplies it from the
     * application context.
     */
    private static android.content.SharedPreferences sharedPreferences;

    /**
     * One Editor is reused for every write, and each write ends with commit, which saves to disk
     * synchronously.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Fills sharedPreferences and then editor on the first call only, in that order, since the
     * editor comes from the preferences; later calls just return the singleton.
     */
    public static LocalData getInstance() {
        if (ObjectUtils.isNullObject(sharedPreferences)) {
            sharedPreferences = GlobalApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
        if (ObjectUtils.isNullObject(editor)) {
            editor = sharedPreferences.edit();
        }
        return INSTANCE;
    }
    /**
     * Suffix counter for generated group IDs, so two default groups made in the same millisecond
     * still get different IDs.
     */
    public int count = 0;
    public int currentPage=0;//当前界面


    private static final String DEVICE_GROUP = "DEVICE_GROUP";
    private static final String DEVICE_DATA = "DEVICE_DATA";

    /**
     * Nothing in this class reads or writes this map.
     */
    private Map<Integer,Integer> groupMap=null;
    /**
     * In-memory copy of the DEVICE_GROUP JSON array; null means it has not been loaded yet, and
     * the first element serves as the default group.
     */
    private List<DeviceGroup> deviceGroupList = null;
    /**
     * Device records keyed by uuid, mirrored under DEVICE_DATA.
     */
    private Map<String, Device> deviceData = null;
    /**
     * Scan results kept only in memory; putScanDevice keeps at most one entry per non-empty uuid.
     */
    private List<DeviceInfo> scanDeviceData = new ArrayList<>();
    public Hashtable<String, DeviceInfo> cachescanDeviceData = new Hashtable<>();

    //删除组
    public boolean removeGroup(DeviceGroup deviceGroup) {
        if (deviceGroupList == null) {
            String deviceGroupsJson = sharedPreferences.getString(DEVICE_GROUP, "");
            if (!StringUtils.isNullString(deviceGroupsJson)) {
                // Stored groups are parsed as DeviceGroup1 and copied field by field; only name,
                // ID and selection flag are carried into each DeviceGroup.
                List<DeviceGroup1> deviceGroup1List = (List<DeviceGroup1>) JsonTools.json2Object(deviceGroupsJson, new TypeReference<List<DeviceGroup1>>() {});
                deviceGroupList = new ArrayList<>();
                for (DeviceGroup1 g1 : deviceGroup1List) {
                    DeviceGroup deviceGroup2 = new DeviceGroup();
                    deviceGroup2.setGroupName(g1.getGroupName());
                    deviceGroup2.setGroupID(g1.getGroupID());
                    deviceGroup2.setSelect(g1.isSelect());
                    deviceGroupList.add(deviceGroup2);
                }
            } else {
                // No stored JSON gives an empty list, which the size check below then rejects.
                deviceGroupList = new ArrayList<>();
            }
        }
        if(deviceGroupList.size()<=1){
            return false;
        }
        int index = -1;
        for (int i = 0; i < deviceGroupList.size(); i++) {
            // Entries with an empty group ID are skipped, so they can never be matched or removed.
            if (!StringUtils.isNullString(deviceGroupList.get(i).getGroupID())) {
                if (deviceGroupList.get(i).getGroupID().equals(deviceGroup.getGroupID())) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            deviceGroupList.remove(index);
        }
        if (!ObjectUtils.isNullObject(deviceGroup.getDeviceData())) {
            if(deviceGroup.getDeviceData().size()>0){
                deviceGroupList.get(0).getDeviceData().addAll(deviceGroup.getDeviceData());//设备全部转移到"我的灯泡中"
            }
        }
        // The whole group list, including the moved devices, replaces the stored JSON.
        editor.putString(DEVICE_GROUP, JsonTools.object2Json(deviceGroupList)).commit();
        return true;
    }

    /**
     * 将device添加到区组
     */
    public void addDevice2Group(DeviceInfo deviceInfo) {
        if (deviceGroupList == null) {
            String deviceGroupsJson = sharedPreferences.getString(DEVICE_GROUP, "");
            if (!StringUtils.isNullString(deviceGroupsJson)) {
                List<DeviceGroup1> deviceGroup1List = (List<DeviceGroup1>) JsonTools.json2Object(deviceGroupsJson, new TypeReference<List<DeviceGroup1>>() {});
                deviceGroupList = new ArrayList<>();
                for (DeviceGroup1 g1 : deviceGroup1List) {
                    DeviceGroup deviceGroup2 = new DeviceGroup();
                    deviceGroup2.setGroupName(g1.getGroupName());
                    deviceGroup2.setGroupID(g1.getGroupID());
                    deviceGroup2.setSelect(g1.isSelect());
                    deviceGroupList.add(deviceGroup2);
                }
            } else {
                // With nothing stored, a default group is created and saved through
                // putDeviceGroup. That call also builds deviceGroupList, so the lookup below finds
                // at least this group.
                DeviceGroup deviceGroup = new DeviceGroup();
                deviceGroup.setGroupName(StringUtils.getString(R.string.deviceListMyBulb));
                // The ID is the current millisecond count followed by count padded to two digits.
                // Millis 1000 with count 3 gives "100003"; once count reaches 100 the suffix grows
                // to three digits.
                deviceGroup.setGroupID(String.valueOf(System.currentTimeMillis())
                        + String.format("%02d", LocalData.getInstance().count));
                LocalData.getInstance().count++;
                LocalData.getInstance().putDeviceGroup(deviceGroup);
            }
        } else {
            // An existing but empty list, for example after clearGroup, is refilled from storage
            // in place rather than replaced.
            if (deviceGroupList.size() == 0) {
                String deviceGroupsJson = sharedPreferences.getString(DEVICE_GROUP, "");
                if (!StringUtils.isNullString(deviceGroupsJson)) {
                    List<DeviceGroup1> deviceGroup1List = (List<DeviceGroup1>) JsonTools.json2Object(deviceGroupsJson, new TypeReference<List<DeviceGroup1>>() {});
                    for (DeviceGroup1 g1 : deviceGroup1List) {
                        DeviceGroup deviceGroup2 = new DeviceGroup();
                        deviceGroup2.setGroupName(g1.getGroupName());
                        deviceGroup2.setGroupID(g1.getGroupID());
                        deviceGroup2.setSelect(g1.isSelect());
                        deviceGroupList.add(deviceGroup2);
                    }
                } else {
                    DeviceGroup deviceGroup = new DeviceGroup();
                    deviceGroup.setGroupName(StringUtils.getString(R.string.deviceListMyBulb));
                    deviceGroup.setGroupID(String.valueOf(System.currentTimeMillis())
                            + String.format("%02d", LocalData.getInstance().count));
                    LocalData.getInstance().count++;
                    LocalData.getInstance().putDeviceGroup(deviceGroup);
                }
            }
        }
        int index = -1;
        for (int i = 0; i < deviceGroupList.size(); i++) {
            if (!StringUtils.isNullString(deviceGroupList.get(i).getGroupID())) {
                if (deviceGroupList.get(i).getGroupID().equals(deviceInfo.getGroupID())) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            // Falls back to index 0; this needs at least one group, which the loading steps above
            // supply.
            DeviceGroup deviceGroup = deviceGroupList.get(0);
            deviceInfo.setGroupID(deviceGroup.getGroupID());
            deviceGroup.addDevice(deviceInfo);
        } else {
            DeviceGroup deviceGroup = deviceGroupList.get(index);
            deviceGroup.addDevice(deviceInfo);
        }

        editor.putString(DEVICE_GROUP, JsonTools.object2Json(deviceGroupList)).commit();
    }


    /**
     * 获取设备组对象
     */
    public List<DeviceGroup> getDeviceGroupList() {
        if (deviceGroupList == null) {
            String deviceGroupsJson = sharedPreferences.getString(DEVICE_GROUP, "");
            if (!StringUtils.isNullString(deviceGroupsJson)) {
                List<DeviceGroup1> deviceGroup1List = (List<DeviceGroup1>) JsonTools.json2Object(deviceGroupsJson, new TypeReference<List<DeviceGroup1>>() {});
                deviceGroupList = new ArrayList<>();
                for (DeviceGroup1 g1 : deviceGroup1List) {
                    DeviceGroup deviceGroup = new DeviceGroup();
                    deviceGroup.setGroupName(g1.getGroupName());
                    deviceGroup.setGroupID(g1.getGroupID());
                    deviceGroup.setSelect(g1.isSelect());
                    deviceGroupList.add(deviceGroup);
                }
            } else {
                DeviceGroup deviceGroup = new DeviceGroup();
                deviceGroup.setGroupName(StringUtils.getString(R.string.deviceListMyBulb));
                deviceGroup.setGroupID(String.valueOf(System.currentTimeMillis())
                        + String.format("%02d", LocalData.getInstance().count));
                LocalData.getInstance().count++;
                // putDeviceGroup sets deviceGroupList, because the field is still null here, so
                // the return below is not null.
                LocalData.getInstance().putDeviceGroup(deviceGroup);
            }
        } else {
            // A list emptied by clearGroup is rebuilt from the stored JSON, so clearing does not
            // lose saved groups.
            if (deviceGroupList.size() == 0) {
                String deviceGroupsJson = sharedPreferences.getString(DEVICE_GROUP, "");
                if (!StringUtils.isNullString(deviceGroupsJson)) {
                    List<DeviceGroup1> deviceGroup1List = (List<DeviceGroup1>) JsonTools.json2Object(deviceGroupsJson, new TypeReference<List<DeviceGroup1>>() {});
                    for (DeviceGroup1 g1 : deviceGroup1List) {
                        DeviceGroup deviceGroup2 = new DeviceGroup();
                        deviceGroup2.setGroupName(g1.getGroupName());
                        deviceGroup2.setGroupID(g1.getGroupID());
                        deviceGroup2.setSelect(g1.isSelect());
                        deviceGroupList.add(deviceGroup2);
                    }
                } else {
                    DeviceGroup deviceGroup = new DeviceGroup();
                    deviceGroup.setGroupName(StringUtils.getString(R.string.deviceListMyBulb));
                    deviceGroup.setGroupID(String.valueOf(System.currentTimeMillis())
                            + String.format("%02d", LocalData.getInstance().count));
                    LocalData.getInstance().count++;
                    LocalData.getInstance().putDeviceGroup(deviceGroup);
                }
            }
        }
        return deviceGroupList;
    }

    /**
     * 添加deviceGroup对象
     */
    public void putDeviceGroup(DeviceGroup deviceGroup) {
        if (deviceGroupList == null) {
            String deviceGroupsJson = sharedPreferences.getString(DEVICE_GROUP, "");
            if (!StringUtils.isNullString(deviceGroupsJson)) {
                List<DeviceGroup1> deviceGroup1List = (List<DeviceGroup1>) JsonTools.json2Object(deviceGroupsJson, new TypeReference<List<DeviceGroup1>>() {});
                deviceGroupList = new ArrayList<>();
                for (DeviceGroup1 g1 : deviceGroup1List) {
                    DeviceGroup deviceGroup1 = new DeviceGroup();
                    deviceGroup1.setGroupName(g1.getGroupName());
                    deviceGroup1.setGroupID(g1.getGroupID());
                    deviceGroup1.setSelect(g1.isSelect());
                    deviceGroupList.add(deviceGroup1);
                }
            } else {
                // With nothing stored, this call builds the first list; the default-group paths
                // above depend on this.
                deviceGroupList = new ArrayList<>();
            }
        }
        int index = -1;
        for (int i = 0; i < deviceGroupList.size(); i++) {
            if (!StringUtils.isNullString(deviceGroupList.get(i).getGroupID())) {
                if (deviceGroupList.get(i).getGroupID().equals(deviceGroup.getGroupID())) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            deviceGroupList.add(deviceGroup);
        } else {
            // Remove then insert at the same index, so the replacement keeps its place.
            deviceGroupList.remove(index);
            deviceGroupList.add(index, deviceGroup);
        }
        // This check always passes at this point, since the list was created above.
        if(deviceGroupList!=null){
            for (DeviceGroup deviceGroup1:deviceGroupList){
                Log.e("DeviceGroup","DeviceGroup "+deviceGroup1.getGroupName()+" "+deviceGroup1.getGroupID());
            }
            Log.e("DeviceGroup","deviceGroupList size="+deviceGroupList.size());
        }else{
            Log.e("DeviceGroup","deviceGroupList=null");
        }
        editor.putString(DEVICE_GROUP, JsonTools.object2Json(deviceGroupList)).commit();
    }

    /**
     * Empties only the in-memory list; the stored JSON stays, and the next group read reloads it
     * because of the size-zero checks.
     */
    public void clearGroup() {
        if (!ObjectUtils.isNullObject(deviceGroupList)) {
            deviceGroupList.clear();
        }
    }

    /**
     * 获取设备对象
     */
    public Device getDeviceInfo(String uuid) {
        if (deviceData == null) {
            String deviceDataJson = sharedPreferences.getString(DEVICE_DATA, "");
            if (!StringUtils.isNullString(deviceDataJson)) {
                deviceData = (Map<String, Device>) JsonTools.json2Object(deviceDataJson, new TypeReference<Map<String, Device>>() {});
            } else {
                deviceData = new HashMap<>();
            }
        }
        if (deviceData.containsKey(uuid)) {
            return deviceData.get(uuid);
        } else {
            return null;
        }
    }

    /**
     * 添加device对象
     */
    public void putDeviceInfo(Device device) {
        if (deviceData == null) {
            String deviceDataJson = sharedPreferences.getString(DEVICE_DATA, "");
            if (!StringUtils.isNullString(deviceDataJson)) {
                deviceData = (Map<String, Device>) JsonTools.json2Object(deviceDataJson, new TypeReference<Map<String, Device>>() {});
            } else {
                deviceData = new HashMap<>();
            }
        }
        deviceData.put(device.getUuid(), device);
        editor.putString(DEVICE_DATA, JsonTools.object2Json(deviceData)).commit();
    }

    //扫描到的设备临时缓存
    public void putScanDevice(DeviceInfo deviceInfo) {
        int index = -1;
        for (int i = 0; i < scanDeviceData.size(); i++) {
            if (!StringUtils.isNullString(scanDeviceData.get(i).getUuid())) {
                if (scanDeviceData.get(i).getUuid().equals(deviceInfo.getUuid())) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            scanDeviceData.add(deviceInfo);
        } else {
            scanDeviceData.remove(index);
            scanDeviceData.add(index, deviceInfo);
        }
    }

    /**
     * Returns the live list, so changes made by the caller change this cache directly.
     */
    public List<DeviceInfo> getScanDevice() {
        return scanDeviceData;
    }

    /**
     * Clears both the scan list and the public cachescanDeviceData table together.
     */
    public void clearScanDevice() {
        cachescanDeviceData.clear();
        scanDeviceData.clear();
    }


    /**
     * Custom colour per mode number, mirrored under PATTERN_COLOR_DIY and loaded on the first call
     * of any of the four methods below.
     */
    Map<Integer, Integer> modeColorDIYMap = null;

    public boolean containDIYColor(Integer key) {
        if (modeColorDIYMap == null) {
            String modeDIYColorJson = sharedPreferences.getString(PATTERN_COLOR_DIY, "");
            if (!StringUtils.isNullString(modeDIYColorJson)) {
                modeColorDIYMap = (Map<Integer, Integer>) JsonTools.json2Object(modeDIYColorJson, new TypeReference<Map<Integer, Integer>>() {});

            } else {
                modeColorDIYMap = new HashMap<>();
            }
        }

        return modeColorDIYMap.containsKey(key);
    }

    /**
     * Adds or overwrites the colour for a mode and saves the whole map at once.
     */
    public void putDIYColorData(Integer mode, Integer color) {
        if (modeColorDIYMap == null) {
            String modeDIYColorJson = sharedPreferences.getString(PATTERN_COLOR_DIY, "");
            if (!StringUtils.isNullString(modeDIYColorJson)) {
                modeColorDIYMap = (Map<Integer, Integer>)JsonTools.json2Object(modeDIYColorJson,new TypeReference<Map<Integer,Integer>>(){});
            } else {
                modeColorDIYMap = new HashMap<>();
            }
        }
        modeColorDIYMap.put(mode, color);
        editor.putString(PATTERN_COLOR_DIY, JsonTools.object2Json(modeColorDIYMap)).commit();
    }

    /**
     * The int is boxed to Integer, so the matching mode key is removed; an absent mode still
     * rewrites the same map.
     */
    public void removeDIYColorData(int mode) {
        if (modeColorDIYMap == null) {
            String modeDIYColorJson = sharedPreferences.getString(PATTERN_COLOR_DIY, "");
            if (!StringUtils.isNullString(modeDIYColorJson)) {
                modeColorDIYMap = (Map<Integer, Integer>)JsonTools.json2Object(modeDIYColorJson, new TypeReference<Map<Integer, Integer>>() {});

            } else {
                modeColorDIYMap = new HashMap<>();
            }
        }
        modeColorDIYMap.remove(mode);
        editor.putString(PATTERN_COLOR_DIY, JsonTools.object2Json(modeColorDIYMap)).commit();
    }

    /**
     * Callers should check containDIYColor first: for an absent mode the map returns null, and
     * unboxing null to int throws.
     */
    public int getDIYColorData(Integer mode) {
        if (modeColorDIYMap == null) {
            String modeDIYColorJson = sharedPreferences.getString(PATTERN_COLOR_DIY, "");
            if (!StringUtils.isNullString(modeDIYColorJson)) {
                modeColorDIYMap = (Map<Integer, Integer>)JsonTools.json2Object(modeDIYColorJson,new TypeReference<Map<Integer,Integer>>(){});

            } else {
                modeColorDIYMap = new HashMap<>();
            }
        }
        return modeColorDIYMap.get(mode);
    }

    /**
     * Declared after its first use, which is fine for a static constant in Java.
     */
    private static final String PATTERN_COLOR_DIY = "PATTERN_COLOR_DIY";

    public void clearData() {

    }

    private static final String USER_BG = "USER_BG";

    /**
     * Cached copy of the stored background value.
     */
    private String userBg;

    public void setUserBg(String userBg) {
        this.userBg = userBg;
        editor.putString(USER_BG, userBg).commit();
    }

    /**
     * Reads preferences only while the cache is something StringUtils.isNullString accepts, and
     * stores the result, which defaults to an empty string.
     */
    public String getUserBg() {
        if (StringUtils.isNullString(userBg)){
            userBg =  sharedPreferences.getString(USER_BG,"");
        }
        return userBg;
    }

    /**
     * The stored key differs from the constant's name; data saved earlier is found only under this
     * exact key.
     */
    private static final String CAN_SHAKE = "CAN_SHARK";
    private boolean canShake = false;

    public void setCanShake(boolean canShake) {
        this.canShake = canShake;
        editor.putBoolean(CAN_SHAKE, canShake).commit();
    }

    /**
     * Always reads preferences rather than the field, then refreshes the field; it defaults to
     * false.
     */
    public boolean getCanShake() {
        canShake = sharedPreferences.getBoolean(CAN_SHAKE, false);
        return canShake;
    }

    /**
     * 切换到模式权限
     */
    private static final String MODEL_PATTERN = "MODEL_PATTERN";
    /**
     * Stored as is; no range is checked here.
     */
    public void setModelPattern(int pattern) {
        editor.putInt(MODEL_PATTERN, pattern).commit();
    }

    /**
     * Returns 0x01 when no pattern has been saved.
     */
    public int getModelPattern() {
        return sharedPreferences.getInt(MODEL_PATTERN,0x01);
    }

    /**
     * 切换到奇幻模式权限
     */
    private static final String FANTASY_MODEL_PATTERN = "FANTANSY_MODEL_PATTERN";
    public void setFantasyModelPattern(int pattern) {
        editor.putInt(FANTASY_MODEL_PATTERN, pattern).commit();
    }

    /**
     * Returns 0x01 when no fantasy pattern has been saved.
     */
    public int getFantasyModelPattern() {
        return sharedPreferences.getInt(FANTASY_MODEL_PATTERN,0x01);
    }

    private static final String MODEL_SPEED = "MODEL_SPEED";
    private int model_speed;

    public void setModelSpeed(int speed) {
        this.model_speed = speed;
        editor.putInt(MODEL_SPEED, model_speed).commit();
    }

    /**
     * Always rereads preferences; the default speed is 49.
     */
    public int getmodelSpeed() {
        model_speed = sharedPreferences.getInt(MODEL_SPEED, 49);
        return model_speed;
    }

    private static final String MODEL_BRIGHTNESS = "MODEL_BRIGHTNESS";
    private int brightness;

    public void setModelBrightness(int brightness) {
        this.brightness = brightness;
        editor.putInt(MODEL_BRIGHTNESS, brightness).commit();
    }

    /**
     * Always rereads preferences; the default is 99.
     */
    public int getmodelBrightness() {
        brightness = sharedPreferences.getInt(MODEL_BRIGHTNESS, 99);
        return brightness;
    }

    private static final String COLOR_BRIGHTNESS = "COLOR_BRIGHTNESS";
    private int color_brightness;

    public void setColorBrightness(int brightness) {
        this.color_brightness = brightness;
        editor.putInt(COLOR_BRIGHTNESS, brightness).commit();
    }

    /**
     * Kept under its own key, separate from the mode brightness; the default is also 99.
     */
    public int getColorBrightness() {
        color_brightness = sharedPreferences.getInt(COLOR_BRIGHTNESS, 99);
        return color_brightness;
    }

}
