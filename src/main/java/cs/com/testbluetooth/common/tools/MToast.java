package cs.com.testbluetooth.common.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 *
 */
public class MToast {

    /**
     * Shows msg as a short toast.
     */
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
