/*
 * Checks whether an Activity holds every listed runtime permission and asks the system for them,
 * without the toast that the ImageUtils copy of requestPermission shows.
 */
package cs.com.testbluetooth.common.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RequestPermissionTools {

    /**
     * 判断是否已获得全部权限
     */
    public static boolean hasPermission(Activity activity, String... permissions) {
        // An empty permissions list returns true; the loop stops at the first permission not
        // granted.
        boolean isAllGranted = true;
        for (String permission : permissions) {
            //表示没权限
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        return isAllGranted;
    }


    /**
     * 权限申请
     *
     * @param activity    Activity
     * @param requestCode int
     */
    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        // The outcome arrives later in the activity's onRequestPermissionsResult under
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
