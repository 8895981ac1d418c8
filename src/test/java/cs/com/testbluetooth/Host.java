package cs.com.testbluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cs.com.testbluetooth.ble.BluetoothLeService;
import cs.com.testbluetooth.common.data.LocalData;

/**
 * What the phone does around the app and Robolectric leaves out: Bluetooth switched on, and a bind to
 * BluetoothLeService answered with the running service's binder.
 */
public final class Host {
    private Host() {
    }

    /** The last start's MainActivity, to take it on through its life. */
    public static ActivityController<MainActivity> main;

    /** Bluetooth on, the service ready to be bound, MainActivity started as the launcher starts it. */
    public static MainActivity startMain() {
        return startMain(true);
    }

    public static MainActivity startMain(boolean bluetoothOn) {
        return startMain(bluetoothOn, true);
    }

    /** With bound false the bind goes unanswered, as it is in the moments before the phone answers it. */
    public static MainActivity startMain(boolean bluetoothOn, boolean bound) {
        freshProcess();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, BluetoothLeService.class);
        if (bound) {
            BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(null));
        } else {
            shadowOf(app).declareComponentUnbindable(component);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(200);
        return main.get();
    }

    /**
     * Robolectric keeps static fields from one test to the next, where a phone starts the app in a new
     * process: LocalData's singleton and its preferences start afresh here.
     */
    private static void freshProcess() {
        try {
            for (String name : new String[]{"sharedPreferences", "editor"}) {
                Field field = LocalData.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Constructor<LocalData> constructor = LocalData.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field instance = LocalData.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, and the clock, on by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
