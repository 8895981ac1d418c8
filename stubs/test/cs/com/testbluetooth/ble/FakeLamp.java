package cs.com.testbluetooth.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for one lamp (a CarLit/SorLit BLE controller), which cannot be had here. It plays the
 * lamp on Robolectric's Bluetooth shadows: a device with a name and address that it reports to the
 * app's LE scans, and, on each gatt the app connects, the ffe0 service with its ffe1
 * characteristic. It keeps every frame the app writes and answers the password, password change
 * and query frames from its own state. Everything it sends the app is posted to the main looper,
 * as a real lamp's answers come later: idle the main looper to deliver them.
 */
public class FakeLamp {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> frames = new ArrayList<>();

    /** The lamp's state, in the values its frames carry. */
    public String password = "123456";
    public int position = 1;  // position + 1, as lightSetting sends it
    public int turn = 1;
    public int brake = 1;
    public int rgbOrder = 1;  // index into Constant.RGBModelData + 1
    public int pixels = 140;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A lamp with a name that BluetoothLeService.COMPANY_NAME matches, e.g. "CarLit-01". */
    public FakeLamp(String name, String address) {
        // The shadow adapter caches devices by address, so the app's getRemoteDevice gets this one.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /** Reports the lamp to every running LE scan; returns how many heard it. */
    public int advertise() {
        List<BluetoothAdapter.LeScanCallback> scans =
                new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(device, -50, new byte[0]);
        }
        return scans.size();
    }

    public byte[] lastFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    public List<byte[]> framesStartingWith(int first) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] frame : frames) {
            if (frame.length > 0 && (frame[0] & 0xFF) == (first & 0xFF)) {
                found.add(frame);
            }
        }
        return found;
    }

    /** Called by the shadow device inside connectGatt, with the app's callback already set. */
    private void onNewGatt(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback()));
        shadowGatt.notifyConnection(device.getAddress());
    }

    /**
     * Sits between the shadow gatt and the app's callback: the shadow calls it at once from
     * discoverServices and the writes; it posts each call on to the app.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private boolean notifying = false;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            handler.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            frames.add(frame);
            handler.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
            // The lamp only talks back once the app has enabled notifications.
            if (!notifying) {
                return;
            }
            for (byte[] answer : answer(frame)) {
                handler.post(() -> {
                    characteristic.setValue(answer);
                    app.onCharacteristicChanged(gatt, characteristic, answer);
                });
            }
        }
    }

    /** The lamp's reply to a frame (often none); setting frames change its state. */
    private List<byte[]> answer(byte[] frame) {
        List<byte[]> answers = new ArrayList<>();
        if (frame.length == 0) {
            return answers;
        }
        switch (frame[0]) {
            case 0x2C: // password check: 2C d d d d d d 2D
                answers.add(reply(0x2C, frame.length == 8 && digits(frame, 1).equals(password)));
                break;
            case 0x2B: // password change: 2B old(6) new(6) 2D
                boolean ok = frame.length == 14 && digits(frame, 1).equals(password);
                if (ok) {
                    password = digits(frame, 7);
                }
                answers.add(reply(0x2B, ok));
                break;
            case 0x3E: // settings query
                answers.add(new byte[]{0x3D, (byte) position, (byte) turn, (byte) turn, (byte) brake, 0x00, (byte) 0xE9});
                answers.add(new byte[]{0x38, (byte) rgbOrder, 0x00, 0x00, (byte) (pixels / 256), (byte) (pixels % 256),
                        (byte) 0xE9});
                break;
            case 0x3D: // light setting: 3D p t t2 b 00 E9 (musicSetting shares 3D but fills byte 5)
                if (frame.length == 7 && frame[5] == 0) {
                    position = frame[1] & 0xFF;
                    turn = frame[2] & 0xFF;
                    brake = frame[4] & 0xFF;
                }
                break;
            case 0x38: // fantasy setting: 38 o 00 00 h l E9
                if (frame.length == 7) {
                    rgbOrder = frame[1] & 0xFF;
                    pixels = (frame[4] & 0xFF) * 256 + (frame[5] & 0xFF);
                }
                break;
            default:
                break;
        }
        return answers;
    }

    private static byte[] reply(int head, boolean ok) {
        return new byte[]{(byte) head, (byte) (ok ? 1 : 0), 0x00, 0x00, 0x00, 0x00, 0x00, 0x2D};
    }

    /** Six digit bytes (as Constant.getPw makes them) from index from, as a string. */
    private static String digits(byte[] frame, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + 6; i++) {
            sb.append((char) ('0' + frame[i]));
        }
        return sb.toString();
    }
}
