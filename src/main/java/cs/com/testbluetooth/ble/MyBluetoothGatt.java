package cs.com.testbluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.common.data.Constant;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The link to one lamp: connects its GATT, enables the lamp's notifications, sends the frames and
 * reads the lamp's answers and settings.
 */
public class MyBluetoothGatt {
    private static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * BluetoothProfile.STATE_*: 0 disconnected, 1 connecting, 2 connected.
     */
    public int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Time of the last connect, in ms.
     */
    public long linktime;
    public BluetoothDevice mLEdevice;
    /**
     * The lamp's settings as it last reported them; -1 until it has.
     */
    public int pos = -1;
    public int Turn_list = -1;
    public int Break_list = -1;
    public int rgb = -1;
    public int xiangsu = -1;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService mService;
    private Handler operateHandler;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    /**
     * Frames waiting to be written. BLE allows one outstanding write per gatt, so the next one goes
     * out when the last is acknowledged.
     */
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
    private boolean mWriting = false;
    private String mPwd;
    private String mNewPwd;

    public MyBluetoothGatt(Context context, BluetoothAdapter adapter, BluetoothLeService service, Handler operateHandler) {
        mContext = context;
        mBluetoothAdapter = adapter;
        mService = service;
        this.operateHandler = operateHandler;
    }

    public BluetoothDevice getmLEdevice() {
        return mLEdevice;
    }

    public void connectGatt(String address) {
        mLEdevice = mBluetoothAdapter.getRemoteDevice(address);
        linktime = System.currentTimeMillis();
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        mBluetoothGatt = mLEdevice.connectGatt(mContext, false, mGattCallback);
    }

    public void stopLEService() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        sendMessage(0);
    }

    /**
     * Sends the password; the lamp answers with 2C and 1 (accepted) or 0 (refused).
     */
    public void checkPWD(String pw) {
        mPwd = pw;
        write(Constant.getPw(pw));
    }

    /**
     * Frame: 2B, the old six digits, the new six digits, 2D.
     */
    public void reSetPWD(String oldPw, String newPw) {
        mNewPwd = newPw;
        byte[] oldDigits = Constant.getPw(oldPw);
        byte[] newDigits = Constant.getPw(newPw);
        byte[] data = new byte[14];
        data[0] = 0x2B;
        System.arraycopy(oldDigits, 1, data, 1, 6);
        System.arraycopy(newDigits, 1, data, 7, 6);
        data[13] = 0x2D;
        write(data);
    }

    /**
     * Asks the lamp for its settings; it answers with its 3D and 38 reports.
     */
    public void getData() {
        write(new byte[]{0x3E, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xE9});
    }

    /**
     * Queues a frame for the lamp. False when its characteristic has not been found yet.
     */
    public synchronized boolean write(byte[] data) {
        if (mBluetoothGatt == null || mCharacteristic == null) {
            return false;
        }
        mWriteQueue.add(data);
        if (!mWriting) {
            writeNext();
        }
        return true;
    }

    private synchronized void writeNext() {
        byte[] data;
        while ((data = mWriteQueue.poll()) != null) {
            mCharacteristic.setValue(data);
            // Set before the write, as the acknowledgement may come back inside it.
            mWriting = true;
            if (mBluetoothGatt.writeCharacteristic(mCharacteristic)) {
                return;
            }
        }
        mWriting = false;
    }

    private void sendMessage(int what) {
        if (operateHandler != null) {
            operateHandler.sendEmptyMessage(what);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mConnectionState = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
            }
            sendMessage(0);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            if (characteristic == null) {
                return;
            }
            synchronized (MyBluetoothGatt.this) {
                mBluetoothGatt = gatt;
                mCharacteristic = characteristic;
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CONFIG_DESCRIPTOR_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The password waits in the queue until the descriptor write is acknowledged.
                    mWriting = true;
                    if (!gatt.writeDescriptor(descriptor)) {
                        mWriting = false;
                    }
                }
                checkPWD("");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            writeNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null || value.length < 7) {
                return;
            }
            String address = gatt.getDevice().getAddress();
            int r = value[1] & 0xFF;
            switch (value[0]) {
                // Password check: 2C r 00 00 00 00 00 2D, r = 1 accepted.
                case 0x2C:
                    if (r == 1) {
                        getData();
                    } else if (operateHandler != null) {
                        Message msg = new Message();
                        msg.what = 104;
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceAddr", address);
                        msg.setData(bundle);
                        operateHandler.sendMessage(msg);
                    }
                    if (mService != null && mService.mCheckpwd != null) {
                        mService.mCheckpwd.checkpwd(address, r, mPwd);
                    }
                    break;
                // Password change: 2B r 00 00 00 00 00 2D, r = 1 done.
                case 0x2B:
                    GlobalApplication application = GlobalApplication.getInstance();
                    if (application != null && application.mOneParameterCallBack != null) {
                        application.mOneParameterCallBack.callBack(r == 1);
                    }
                    if (mService != null && mService.mresetpwd != null) {
                        mService.mresetpwd.resetpwd(address, r, mNewPwd);
                    }
                    break;
                // Light settings: 3D p t t2 b 00 E9; lightSetting sends the position plus one.
                case 0x3D:
                    pos = r - 1;
                    Turn_list = value[2] & 0xFF;
                    Break_list = value[4] & 0xFF;
                    sendMessage(0);
                    break;
                // Fantasy settings: 38 o 00 00 h l E9; o is the RGB order plus one.
                case 0x38:
                    rgb = r - 1;
                    xiangsu = (value[4] & 0xFF) * 256 + (value[5] & 0xFF);
                    sendMessage(0);
                    break;
                default:
                    break;
            }
        }
    };
}
