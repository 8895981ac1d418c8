/*
 * Holds process-wide Bluetooth LE state behind a static instance set in onCreate. Screens reach
 * the shared BluetoothLeService through it and query or command single devices by address, each
 * method looking the address up in the service's MyBluetoothGatts map. mBluetoothLeService is
 * assigned from outside this class. Until it is set, each query returns a neutral default (false,
 * 0, 1, 140 or null) and each command does nothing.
 */
package cs.com.testbluetooth;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import cs.com.testbluetooth.ble.BluetoothLeService;
import cs.com.testbluetooth.ble.MyBluetoothGatt;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;

public class GlobalApplication extends Application {
    public boolean allOpenStatus = true;
    /**
     * 实例 Application 类
     */
    private static GlobalApplication instance;
    /**
     * Opened in onCreate from the private "setting" preferences file; null before that.
     */
    public SharedPreferences settings;
    public BluetoothLeService mBluetoothLeService;
    /**
     * 返回当前 Application 的实例
     *
     * @return 当前 Application 的实例
     */
    public static GlobalApplication getInstance() {
        // Null until onCreate has run for the application.
        return instance;
    }

    /**
     * Created with the no-argument constructor while the application object is built, so it binds
     * to the main thread's Looper, and getData runs its work there.
     */
    private Handler mHandler=new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
    }


    public boolean isconn(String address) {
        if (mBluetoothLeService == null)
            return false;
        // Connected means an entry exists, is non-null and reports
        // BluetoothProfile.STATE_CONNECTED; entries in any other state count as not connected.
        if (mBluetoothLeService.MyBluetoothGatts.containsKey(address)) {
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(address);
            if (mMyBluetoothGatt != null) {
                if (mMyBluetoothGatt.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    return true;

                }
            }
        }
        return false;
    }

    public void disconn(String address) {
        if (mBluetoothLeService == null)
            return;
        // The address is recorded in unlinkBleDevices before stopping, even when no GATT entry
        // exists; conn removes it again.
        mBluetoothLeService.unlinkBleDevices.put(address, address);
        if (mBluetoothLeService.MyBluetoothGatts
                .containsKey(address)) {
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts
                    .get(address);
            if (mMyBluetoothGatt != null) {
                mMyBluetoothGatt.stopLEService();
            }
        }
    }
    public void inputPWD(String address,String pw){
        if (mBluetoothLeService == null)
            return;
        if(mBluetoothLeService.MyBluetoothGatts
                .containsKey(address)){
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts
                    .get(address);
            if (mMyBluetoothGatt != null) {
                // The password is passed on only when a GATT entry exists for the address;
                // otherwise the call is dropped without notice.
                mMyBluetoothGatt.checkPWD(pw);
            }
        }
    }
    public void resetPWD(String address,String old,String newpw){
        if (mBluetoothLeService == null)
            return;
        if(mBluetoothLeService.MyBluetoothGatts
                .containsKey(address)){
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts
                    .get(address);
            if (mMyBluetoothGatt != null) {
                // Same lookup as inputPWD; the old and new passwords go to reSetPWD unchanged.
                mMyBluetoothGatt.reSetPWD(old,newpw);
            }
        }
    }
    /**
     * Reverses disconn: asks the service to connect and clears the address from unlinkBleDevices.
     */
    public void conn(String address) {
        if (mBluetoothLeService == null)
            return;
        mBluetoothLeService.connBLE(address);
        mBluetoothLeService.unlinkBleDevices.remove(address);
    }


    public DeviceChange mDeviceChange;

    public interface DeviceChange {
        void change();
    }


    public int getConnNum() {
        if (mBluetoothLeService == null)
            return 0;
        int connNum = 0;
        // Any exception thrown while walking the map ends the walk, and the count gathered so far
        // is returned. For example, two connected entries seen before a failure give 2.
        try {
            for (String key : mBluetoothLeService.MyBluetoothGatts.keySet()) {
                MyBluetoothGatt item = mBluetoothLeService.MyBluetoothGatts.get(key);
                if (item == null) {
                    continue;
                }
                if (item.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    connNum++;
                }
            }
        } catch (Exception e) {
        }
        return connNum;
    }

    public boolean hasCarLit() {
        if (mBluetoothLeService == null)
            return false;
        for (String key : mBluetoothLeService.MyBluetoothGatts.keySet()) {
            MyBluetoothGatt item = mBluetoothLeService.MyBluetoothGatts.get(key);
            if (item == null) {
                continue;
            }
            if (item.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                BluetoothDevice mLEdevice = item.getmLEdevice();

                // True as soon as one connected device's name contains CarLit, zsrgbw or ZsLit,
                // for example a connected "CarLit_01". Matching names on disconnected entries are
                // ignored, and so are devices without a name.
                if (mLEdevice != null && mLEdevice.getName() != null
                        && (mLEdevice.getName().contains("CarLit")||mLEdevice.getName().contains("zsrgbw")||mLEdevice.getName().contains("ZsLit"))) {
                    return true;
                }
            }
        }


        return false;
    }

    public boolean hasSorLit() {
        if (mBluetoothLeService == null)
            return false;
        for (String key : mBluetoothLeService.MyBluetoothGatts.keySet()) {
            MyBluetoothGatt item = mBluetoothLeService.MyBluetoothGatts.get(key);
            if (item == null)
                continue;


            if (item.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                BluetoothDevice mLEdevice = item.getmLEdevice();

                // Same walk as hasCarLit, but it matches only names that contain SorLit.
                if (mLEdevice != null && mLEdevice.getName() != null
                        && mLEdevice.getName().contains("SorLit")) {
                    return true;
                }
            }
        }


        return false;
    }


    public OneParameterCallBack mOneParameterCallBack;

    /**
     * Only one callback is kept; a later call replaces the earlier one, and null clears it.
     */
    public void setPwCallBack(OneParameterCallBack cb) {
        mOneParameterCallBack = cb;
    }


    /**
     * Each per-device getter below returns a field from the device's GATT entry, or its own fixed
     * default when the service or entry is missing: 0 here, 1 for Turn_list and Break_list, 0 for
     * rgb and 140 for xiangsu.
     */
    public int getPos(String address) {
        if (mBluetoothLeService != null
                && mBluetoothLeService.MyBluetoothGatts.containsKey(address)) {
            MyBluetoothGatt mLit = mBluetoothLeService.MyBluetoothGatts.get(address);
            if (mLit != null)
                return mLit.pos;
        }

        return 0;
    }
    public int getTurn_list(String address) {
        if (mBluetoothLeService != null
                && mBluetoothLeService.MyBluetoothGatts.containsKey(address)) {
            MyBluetoothGatt mLit = mBluetoothLeService.MyBluetoothGatts.get(address);
            if (mLit != null)
                return mLit.Turn_list;
        }

        return 1;
    }
    public int getBreak_list(String address) {
        if (mBluetoothLeService != null
                && mBluetoothLeService.MyBluetoothGatts.containsKey(address)) {
            MyBluetoothGatt mLit = mBluetoothLeService.MyBluetoothGatts.get(address);
            if (mLit != null)
                return mLit.Break_list;
        }

        return 1;
    }
    public int getrgb(String address) {
        if (mBluetoothLeService != null
                && mBluetoothLeService.MyBluetoothGatts.containsKey(address)) {
            MyBluetoothGatt mLit = mBluetoothLeService.MyBluetoothGatts.get(address);
            if (mLit != null){
                // Logged at error level on each successful read.
                Log.e("getrgb","getrgb=" + mLit.rgb);
                return mLit.rgb;

            }

        }

        return 0;
    }

    public int getxiangsu(String address) {
        if (mBluetoothLeService != null
                && mBluetoothLeService.MyBluetoothGatts.containsKey(address)) {
            MyBluetoothGatt mLit = mBluetoothLeService.MyBluetoothGatts.get(address);
            if (mLit != null){
                Log.e("getxiangsu","getxiangsu=" + mLit.xiangsu);
                return mLit.xiangsu;

            }

        }

        return 140;
    }

    public BluetoothDevice getDevice(String address) {
        // Devices in mDevices take priority and the GATT entry's device is the fallback; null
        // means neither map knows the address.
        if (mBluetoothLeService != null) {
            if (mBluetoothLeService.mDevices.containsKey(address)) {
                return mBluetoothLeService.mDevices.get(address);
            } else {
                if (mBluetoothLeService.MyBluetoothGatts.containsKey(address)) {
                    MyBluetoothGatt item = mBluetoothLeService.MyBluetoothGatts.get(address);
                    if (item != null) {
                        return item.getmLEdevice();
                    }
                }
            }
        }
        return null;
    }
    public void getData(final String device,long delayMillis){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The lookup happens when the delay expires, not when the task is posted, so a
                // device removed in the meantime is skipped. A delay of 0 still runs later on the
                // handler's thread.
                if (mBluetoothLeService != null
                        && mBluetoothLeService.MyBluetoothGatts.containsKey(device)) {
                    MyBluetoothGatt mLit = mBluetoothLeService.MyBluetoothGatts
                            .get(device);
                    if (mLit != null) {
                        mLit.getData();
                    }
                }
            }
        },delayMillis);
    }
}
