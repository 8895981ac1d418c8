/*
 * Finds Bluetooth LE devices whose advertised names match COMPANY_NAME and opens a GATT connection
 * to each through MyBluetoothGatt, keeping its state in address-keyed Hashtables.
 * scanLeDevice(boolean) starts a chain in which scanRunnable calls scanLeDevice() every 2000 ms,
 * and that call starts a 3000 ms scan unless one is still marked running. Each match is recorded
 * in mDevices and queued on mHandler for connBLE, which throttles repeats per address and caps the
 * connection table. Clients reach the instance through LocalBinder.
 */
package cs.com.testbluetooth.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cs.com.testbluetooth.GlobalApplication;

import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service {
    public static final  boolean isDebug = true;
    public static long time;
    /**
     * Set in onCreate; the Runnables pass it to MyBluetoothGatt because inside them this names the
     * Runnable, not the service.
     */
    public BluetoothLeService myBluetoothLeService;
    public GlobalApplication mGlobalApplication;
    /**
     * Tested with find(): the first three alternatives are anchored with ^ to the start of the
     * name, while the last may appear anywhere in it.
     */
    public final static String COMPANY_NAME = "^CarLit|^SorLit|^ZsLit|zsrgbw";
    private final static String TAG = BluetoothLeService.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning = false;
    private Handler mHandler = new Handler();

    public Handler openScanHandler;
    private Handler operateHandler;

    public static final int SCAN_PERIOD = 3000;
    public  int linkNum=0;
    public Context context;

    public Hashtable<String, BluetoothDevice> mDevices = new Hashtable<String, BluetoothDevice>();
    public Hashtable<String, BluetoothDevice> mBindingDevices = new Hashtable<String, BluetoothDevice>();
    public Hashtable<String, String> mConnectedDevices = new Hashtable<String, String>();
    public Hashtable<String, String> unlinkBleDevices = new Hashtable<String, String>();//排除防盗的蓝牙设备
    public Hashtable<String, MyBluetoothGatt> MyBluetoothGatts = new Hashtable<String, MyBluetoothGatt>();
    private final IBinder mBinder = new LocalBinder();
    public String mDeviceAddr;


    /**
     * Steps posted before the swap stay on the old handler, and onDestroy clears only the handler
     * in place at that time.
     */
    public void setHandler(Handler handler) {

        mHandler = handler;

    }

    /**
     * Receives the what 1 message for each new device and is passed to each MyBluetoothGatt
     * created after this call.
     */
    public void setOperateHandler(Handler handler) {

        operateHandler = handler;

    }


    /**
     * Only an address already found by a scan can be bound; any other address is ignored.
     */
    public void addBindingDevices(String address) {
        if (mDevices.containsKey(address)) {
            BluetoothDevice bluetoothDevice = mDevices.get(address);
            if (bluetoothDevice != null) {
                mBindingDevices.put(address, bluetoothDevice);
            }
        }
    }


    public class LocalBinder extends Binder {

        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }


    @Override
    public void onCreate() {
        context = this;
        openScanHandler = new Handler();
        initialize();
        myBluetoothLeService = this;
        mGlobalApplication = (GlobalApplication) getApplication();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Ends the scan chain, the round in progress and the queued connects, and closes every
        // lamp's connection.
        openScanHandler.removeCallbacks(scanRunnable);
        mHandler.removeCallbacksAndMessages(null);
        StopScanLeDevice();
        for (MyBluetoothGatt gatt : MyBluetoothGatts.values()) {
            gatt.stopLEService();
        }
        super.onDestroy();

    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Copies mDevices and drops every bound address, so callers get only unbound devices and their
     * edits leave the service's tables alone.
     */
    public Hashtable<String, BluetoothDevice> getBluetoothDevice() {
        Hashtable<String, BluetoothDevice> deviceHashtable = new Hashtable<String, BluetoothDevice>(mDevices);
        for (String address : mBindingDevices.keySet()) {
            deviceHashtable.remove(address);
        }

        return deviceHashtable;
    }

    public Hashtable<String, BluetoothDevice> getBindingDevice() {
        return new Hashtable<String, BluetoothDevice>(mBindingDevices);
    }


    private void initialize() {

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter gives null on hardware without Bluetooth, hence the null tests on the scan
        // and connect paths.
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }


    // Repeats a scan round every 2 seconds.
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // From a start at 0, the runs near 2000 and 4000 find mScanning true and return, the
            // flag clears at 5000, and the run near 6000 starts the next 3000 ms scan.
            scanLeDevice();
            openScanHandler.postDelayed(scanRunnable, 2000);
        }
    };


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        private int num=0;

        public BluetoothDevice mdevice;

        @Override
        public synchronized void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e("", "---------onLeScan-------device---" + device.getName()+" "+device.getAddress());
            num++;
            final String deviceName=device.getName();
            if(deviceName==null) return ;
            Pattern pattern = Pattern.compile(COMPANY_NAME);
            Matcher matcher = pattern.matcher(deviceName);
            if (!matcher.find()) return;
            // Only the first sighting of an address is stored and announced to operateHandler as
            // what 1 after 100 ms.
            if (!mDevices.containsKey(device.getAddress())) {
                mDeviceAddr = device.getAddress();
                mDevices.put(device.getAddress(), device);
                Log.e("--", "---" + device.getAddress());
                if(operateHandler!=null){
                    Message msg1 = new Message();
                    msg1.what = 1;
                    operateHandler.sendMessageDelayed(msg1,100);
                }
            }
            // Every matching result queues a connect, and connBLE's throttle absorbs the repeats.
            // The delay uses linkNum at scan time, giving 250, 400, 550, 700, 850 or 1000 ms;
            // linkNum advances only when a queued connect to a non-excluded address runs, so
            // results arriving before that share one delay. unlinkBleDevices is read when the
            // connect runs, not at scan time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //先去除防盗设备
                    if (!unlinkBleDevices.containsKey(device.getAddress())){
                        connBLE(device.getAddress());
                        linkNum++;
                        if(linkNum>5) linkNum =0;
                    }
                }
            }, 250+(linkNum*150));

        }
    };


    /**
     * Returns true only when a scan starts. The stop after SCAN_PERIOD and the flag reset after
     * 5000 ms both go to mHandler, which leaves 2000 ms after each scan in which no new one
     * starts.
     */
    public boolean scanLeDevice() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mScanning) {
                return false;
            } else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                mScanning = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }, SCAN_PERIOD);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanning = false;

                    }
                }, 5000);
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * The argument is not read; each call posts scanRunnable, which reposts itself until onDestroy
     * removes it, so a second call adds a second chain.
     */
    public void scanLeDevice(boolean scan) {
        openScanHandler.postDelayed(scanRunnable, 100);

    }

    /**
     * Acts only on a scan marked running; the 5000 ms reset posted earlier still fires later and
     * clears the flag again.
     */
    public void StopScanLeDevice() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mScanning) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mScanning = false;
            }
        } else {
            return;
        }
    }

    /**
     * Time in ms of the latest connect attempt per address, read by the 2000 ms throttle in
     * connBLE.
     */
    public Hashtable<String, Long> connTime = new Hashtable<String, Long>();

    /**
     * Returns 1 when 4 or more connections are held. Otherwise it returns 0, including when
     * Bluetooth is off, when the address was tried within 2000 ms, or when its existing entry is
     * at most 19000 ms old or connected.
     */
    public int connBLE(final String addr) {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (connTime.containsKey(addr)) {
                long oldTime = connTime.get(addr);
                long current = System.currentTimeMillis();
                // Example: an attempt stamped at 10000 blocks calls through 12000, and a call at
                // 12001 goes on.
                if ((current - oldTime) <= 2000) return 0;
            }
            if (MyBluetoothGatts.size() >= 4) return 1;
            Log.e("connBLE", "connBLE addr " + addr);
            if (MyBluetoothGatts.containsKey(addr)) {
                MyBluetoothGatt tempGatt = MyBluetoothGatts.get(addr);
                long timeLong = (new Date()).getTime() - tempGatt.linktime;
                //19s内连接不取消扫描
                if (timeLong > 19000 && tempGatt.mConnectionState != BluetoothProfile.STATE_CONNECTED) {
                    // Only an entry older than 19000 ms whose state is not 2 is replaced; younger
                    // or state-2 entries are left alone. For the 150 ms until the replacement is
                    // stored, the map holds one entry fewer; the attempt time is taken now, so a
                    // call in that gap is throttled instead of connecting a second time.
                    tempGatt.stopLEService();
                    MyBluetoothGatts.remove(addr);
                    connTime.put(addr, System.currentTimeMillis());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("", "------" + addr);
                            MyBluetoothGatt myBluetoothGatt = new MyBluetoothGatt(context, mBluetoothAdapter, myBluetoothLeService, operateHandler);
                            myBluetoothGatt.connectGatt(addr);
                            MyBluetoothGatts.put(addr, myBluetoothGatt);
                            connTime.put(addr, System.currentTimeMillis());
                        }
                    }, 150);

                }
            } else {
                if (MyBluetoothGatts.size() > 5) {
                    return 1;
                }
                // A new address connects at once and is stamped, so later results for it hit the
                // throttle or find its entry.
                MyBluetoothGatt myBluetoothGatt = new MyBluetoothGatt(context, mBluetoothAdapter, myBluetoothLeService, operateHandler);
                myBluetoothGatt.connectGatt(addr);
                MyBluetoothGatts.put(addr, myBluetoothGatt);
                connTime.put(addr, System.currentTimeMillis());
            }
            return 0;
        } else {
            return 0;
        }
    }

    public  void stopLEService() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mScanning = false;
    }



  public   interface Checkpwd {
         void checkpwd(String address, int state,String pw);
     }
    /**
     * Callback slots that stay null until a client assigns one.
     */
    public   Checkpwd mCheckpwd;

    public   interface Qicaidata {
        void readqicai(String address, int isbind, int isonline, boolean isInit);
    }
    public   Qicaidata mQicaidata=null;

    public   interface Resetpwd {
     void resetpwd(String address, int state,String pw);
    }
    public Resetpwd mresetpwd=null;


}
