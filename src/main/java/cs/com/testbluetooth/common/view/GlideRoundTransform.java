package cs.com.testbluetooth.common.view;

import android.content.Context;

import com.xiaweizi.cornerslibrary.CornersProperty;
import com.xiaweizi.cornerslibrary.RoundCornersTransformation;

/**
 * Glide变换：圆角图片. All four corners are rounded with radius px of the image: the corners
 * library's transformation with its default, every corner.
 */
public class GlideRoundTransform extends RoundCornersTransformation {

    public GlideRoundTransform(Context context, int radius) {
        super(context, allCorners(radius));
    }

    private static CornersProperty allCorners(int radius) {
        CornersProperty property = new CornersProperty();
        property.setCornersRadius(radius);
        return property;
    }
}
