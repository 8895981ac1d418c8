/*
 * Stand-in for com.xiaweizi.cornerslibrary.RoundCornersTransformation of xiaweizi's
 * CornersLibrary (not served by any Maven registry): a Glide 3 transformation rounding the
 * corners a CornersProperty names.
 */
package com.xiaweizi.cornerslibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundCornersTransformation extends BitmapTransformation {

    private CornersProperty property;

    public RoundCornersTransformation(Context context, CornersProperty property) {
        super(context);
        this.property = property;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = property.getCornersRadius();
        // All four corners are rounded first, then the ones the type leaves square are filled back in.
        canvas.drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
        CornersProperty.CornerType type = property.getCornersType();
        boolean leftTop = false, leftBottom = false, rightTop = false, rightBottom = false;
        switch (type) {
            case ALL:
                leftTop = leftBottom = rightTop = rightBottom = true;
                break;
            case LEFT_TOP:
                leftTop = true;
                break;
            case LEFT_BOTTOM:
                leftBottom = true;
                break;
            case RIGHT_TOP:
                rightTop = true;
                break;
            case RIGHT_BOTTOM:
                rightBottom = true;
                break;
            case LEFT:
                leftTop = leftBottom = true;
                break;
            case RIGHT:
                rightTop = rightBottom = true;
                break;
            case BOTTOM:
                leftBottom = rightBottom = true;
                break;
            case TOP:
                leftTop = rightTop = true;
                break;
        }
        if (!leftTop) {
            canvas.drawRect(0, 0, r, r, paint);
        }
        if (!leftBottom) {
            canvas.drawRect(0, height - r, r, height, paint);
        }
        if (!rightTop) {
            canvas.drawRect(width - r, 0, width, r, paint);
        }
        if (!rightBottom) {
            canvas.drawRect(width - r, height - r, width, height, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        return "RoundCornersTransformation(radius=" + property.getCornersRadius()
                + ", type=" + property.getCornersType() + ")";
    }
}
