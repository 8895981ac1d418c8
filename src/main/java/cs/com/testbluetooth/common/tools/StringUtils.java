package cs.com.testbluetooth.common.tools;

import cs.com.testbluetooth.GlobalApplication;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

    /**
     * A string resource read through the application, so it needs no Context; the application
     * must have been created.
     */
    public static String getString(int resId) {
        return GlobalApplication.getInstance().getString(resId);
    }

    /**
     * True for null or "". A string of spaces is not empty.
     */
    public static boolean isNullString(String str) {
        return str == null || str.length() == 0;
    }
}
