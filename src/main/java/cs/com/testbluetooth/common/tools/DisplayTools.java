package cs.com.testbluetooth.common.tools;

import android.content.Context;

/**
 * 屏幕尺寸工具类
 *
 */
public class DisplayTools {

    /**
     * A size scaled to the screen width: value out of base widths. For example (10, 1) is a tenth
     * of the width and (375, 235) is 235/375 of it.
     */
    public static int getHeightWithScale(Context context, int base, int value) {
        return getScreenW(context) * value / base;
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //屏幕宽度(px)
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //屏幕高度(px)
    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
