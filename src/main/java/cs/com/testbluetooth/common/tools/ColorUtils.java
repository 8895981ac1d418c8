package cs.com.testbluetooth.common.tools;

import android.graphics.Color;

/**
 * 颜色工具
 */
public class ColorUtils {

    /**
     * 140 fully saturated colours, evenly spaced round the hue circle from red (index 0).
     */
    public static final int[] COLOR_LIST_140 = new int[140];

    static {
        for (int i = 0; i < COLOR_LIST_140.length; i++) {
            COLOR_LIST_140[i] = Color.HSVToColor(new float[]{i * 360f / COLOR_LIST_140.length, 1f, 1f});
        }
    }

    /**
     * A colour whose alpha and channels are scaled by alpha, which is clamped to 0..1 first;
     * 0 gives black, 1 gives (r, g, b) unchanged.
     */
    public static int argb(float alpha, int r, int g, int b) {
        alpha = Math.max(0f, Math.min(1f, alpha));
        return Color.argb(Math.round(255 * alpha), Math.round(r * alpha), Math.round(g * alpha), Math.round(b * alpha));
    }
}
