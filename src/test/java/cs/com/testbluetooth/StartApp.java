package cs.com.testbluetooth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cs.com.testbluetooth.ble.FakeLamp;

/**
 * The start command (README), not a test: starts MainActivity as the launcher does, with one stand-in lamp in
 * range, runs its looper a few seconds, prints the log and the lamp's frames, saves target/start.png and the device list in
 * target/start-devices.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        FakeLamp lamp = new FakeLamp("CarLit-01", "00:11:22:33:44:55");
        MainActivity activity = Host.startMain();
        for (int i = 0; i < 10; i++) {
            Host.idle(500);
            lamp.advertise();
            Thread.sleep(100); // Glide decodes the pictures on its own threads
        }
        System.out.println("Frames the lamp received:");
        for (byte[] frame : lamp.frames) {
            StringBuilder hex = new StringBuilder(" ");
            for (byte b : frame) {
                hex.append(String.format(" %02X", b));
            }
            System.out.println(hex);
        }
        save(activity, "target/start.png");
        // The device list (left panel), with the lamp in its first group.
        activity.findViewById(R.id.layoutDeviceList).performClick();
        Host.idle(500);
        save(activity, "target/start-devices.png");
    }

    private static void save(MainActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
