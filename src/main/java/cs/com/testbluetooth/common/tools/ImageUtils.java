/*
 * Wraps Glide requests that load a URL or drawable resource into an ImageView, with options for
 * disk caching, placeholders, a completion callback, circle or rounded-corner transforms and fixed
 * decode sizes. The callback variants subclass GlideDrawableImageViewTarget, so the callback fires
 * after the drawable is set. The class also holds runtime-permission helpers. It has a Bitmap
 * pipeline in which comp shrinks the image by sample size and then hands it to compressImage,
 * which lowers JPEG quality until the encoded bytes fit about 100 KB.
 */
package cs.com.testbluetooth.common.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.xiaweizi.cornerslibrary.CornersProperty;
import com.xiaweizi.cornerslibrary.RoundCornersTransformation;

import cs.com.testbluetooth.common.Interface.NoParameterCallBack;
import cs.com.testbluetooth.common.view.GlideCircleTransform;
import cs.com.testbluetooth.common.view.GlideRoundTransform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 加载图片工具类
 *
 */
public class ImageUtils {

    public static void setImage2Iv(String url, Context context, ImageView iv) {
        // When StringUtils.isNullString reports the url, the method returns before Glide is
        // called, so the ImageView keeps whatever it showed before.
        if (StringUtils.isNullString(url)) return;
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(iv);
    }

    public static void setImage2Iv(String url, Context context, ImageView iv,boolean diskCache) {
        // This overload has no url check; with diskCache false the request uses Glide's default
        // caching and skips the cross-fade.
        if (diskCache) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(iv);
        }else{
            Glide.with(context).load(url).into(iv);
        }
    }
    public static void setImage2Iv(String url, Context context, ImageView iv, final NoParameterCallBack callBack) {
        if (StringUtils.isNullString(url)) return;
        // The anonymous target lets the callback run after a successful load; onLoadFailed is not
        // overridden, so a failed load does not call callBack.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(new GlideDrawableImageViewTarget(iv) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                // super sets the drawable on iv first, so callBack runs with the image already in
                // place.
                super.onResourceReady(resource, animation);
                callBack.callBack();
            }
        });
    }
    public static void setImage2Iv(String url, Context context, ImageView iv, int res, final NoParameterCallBack callBack) {
        if (StringUtils.isNullString(url)) return;
        // Same as the overload above, with res shown as a placeholder until the URL resolves.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(res).crossFade().into(new GlideDrawableImageViewTarget(iv) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                super.onResourceReady(resource, animation);
                callBack.callBack();
            }
        });
    }

    public static void setProducImage2Iv(String url, Context context, ImageView iv) {
        // No empty-url check and no explicit disk strategy here, so Glide's default caching
        // applies.
        Glide.with(context).load(url).crossFade().into(iv);
    }

    public static void setProducImage2Iv(String url, Context context, ImageView iv, boolean isCache) {
        // Decodes at a 1280x1024 target size, so large product images are downsampled before they
        // are shown, and cached on disk only when isCache is set.
        Glide.with(context).load(url).override(1280, 1024).diskCacheStrategy(isCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE).crossFade().into(iv);
    }


    public static void setImage2Iv(int rid, Context context, ImageView iv) {
        // rid is a drawable resource id rather than a URL, so there is no string to check.
        Glide.with(context).load(rid).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(iv);
    }

    public static void setImage2Iv(int rid, Context context, ImageView iv, int defaultres) {
        // defaultres is only a placeholder shown while rid loads.
        Glide.with(context).load(rid).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultres).crossFade().into(iv);
    }

    /**
     * 加载带圆环的头像，路径为空时加载默认图片
     */
    public static void setImage2RingIv(String path, Context ctx, ImageView view, int defaultRid) {
        if (StringUtils.isNullString(path)) {
            // The fallback goes through the same GlideCircleTransform, so the default image gets
            // the same round shape as a loaded one.
            Glide.with(ctx).load(defaultRid).transform(new GlideCircleTransform(ctx)).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
        } else {
            Glide.with(ctx).load(path).transform(new GlideCircleTransform(ctx)).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
        }
    }

    /**
     * 加载带圆环的头像，并指定尺寸
     */
    public static void setImage2RingIv(String path, Context ctx, ImageView view, int defaultRid, int width,
                                       int height) {
        // width and height are pixel sizes handed to Glide as the decode target. An empty path falls
        // back to defaultRid, as in the overload above.
        if (StringUtils.isNullString(path)) {
            Glide.with(ctx).load(defaultRid).transform(new GlideCircleTransform(ctx)).diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height)
                    .into(view);
        } else {
            Glide.with(ctx).load(path).transform(new GlideCircleTransform(ctx)).diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height)
                    .into(view);
        }
    }

    public static void setImage2RadiusIv(String path, Context ctx, ImageView view, int radius) {
        // radius is handed to GlideRoundTransform as given, while the CornerType overloads below
        // pass it through DisplayTools.dip2px first.
        Glide.with(ctx).load(path).transform(new GlideRoundTransform(ctx, radius)).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }

    public static void setImage2RadiusIv(String path, Context ctx, ImageView view, int radius, CornersProperty.CornerType cornerType) {
        // cornerType picks which corners are rounded; bitmapTransform applies the
        // RoundCornersTransformation to the decoded bitmap, and no disk strategy is set.
        CornersProperty cornersProperty = new CornersProperty();
        cornersProperty.setCornersRadius(DisplayTools.dip2px(ctx, radius));
        cornersProperty.setCornersType(cornerType);
        RoundCornersTransformation roundCornersTransformation = new RoundCornersTransformation(ctx, cornersProperty);
        Glide.with(ctx).load(path).bitmapTransform(roundCornersTransformation).into(view);
    }

    //设置带圆角的本地图片
    public static void setImage2RadiusIv(int rid, Context ctx, ImageView view, int radius, CornersProperty.CornerType cornerType) {
        // Same setup as the URL overload, loading a drawable resource id instead.
        CornersProperty cornersProperty = new CornersProperty();
        cornersProperty.setCornersRadius(DisplayTools.dip2px(ctx, radius));
        cornersProperty.setCornersType(cornerType);
        RoundCornersTransformation roundCornersTransformation = new RoundCornersTransformation(ctx, cornersProperty);
        Glide.with(ctx).load(rid).bitmapTransform(roundCornersTransformation).into(view);
    }



    /**
     * 判断是否已获得全部权限
     */
    public static boolean hasPermission(Activity activity, String... permissions) {
        // With no permissions passed the loop never runs and the result is true; otherwise the
        // loop stops at the first permission not granted.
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
    protected static void requestPermission(Activity activity, int requestCode, String... permissions) {
        // The request is asynchronous: the answer arrives in the activity's
        // onRequestPermissionsResult with requestCode, while the toast shows at once, before the
        // user answers.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        Toast.makeText(activity, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
    }

    /**
     * 圆角属性设置
     */
    public enum CornerType {
        /**
         * 四角圆角(默认)
         */
        ALL,
        /**
         * 左上方圆角
         */
        LEFT_TOP,
        /**
         * 左下方圆角
         */
        LEFT_BOTTOM,
        /**
         * 右上方圆角
         */
        RIGHT_TOP,
        /**
         * 右下方圆角
         */
        RIGHT_BOTTOM,
        /**
         * 左边圆角
         */
        LEFT,
        /**
         * 右边圆角
         */
        RIGHT,
        /**
         * 下边圆角
         */
        BOTTOM,
        /**
         * 上边圆角
         */
        TOP
    }

    /**
     * Encodes image as JPEG to measure it, reads only its bounds, decodes again with an integer
     * inSampleSize based on a 500 px width or 800 px height limit, then passes the result to
     * compressImage for quality reduction.
     */
    public static Bitmap comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 gives the baseline byte count that the size check below measures.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Integer division by 1024 means the quality-50 re-encode starts at 1,049,600 bytes (1025
        // × 1024); anything smaller keeps the quality-100 bytes.
        if (baos.toByteArray().length / 1024 >1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出

            baos.reset();//重置baos即让下一次写入的数据覆盖之前的
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中

        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        //开始读入图片，此时把options.inJustDecodeBounds 设回true了

        newOpts.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, decodeStream returns null and only fills outWidth and
        // outHeight, so no pixel memory is taken yet.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        newOpts.inJustDecodeBounds = false;

        int w = newOpts.outWidth;

        int h = newOpts.outHeight;

        Log.i("颜色", "w ＝ " + w + "h = " + h);

        float hh = 800f;//这里设置高度为800f

        float ww = 500f;//这里设置宽度为500f

        //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可

        int be = 1;//be=1表示不缩放

        // Example: 2000×1000 takes the width branch, be = (int)(2000 / 500) = 4; 600×1200 takes
        // the height branch, be = (int)(1200 / 800) = 1; a square image matches neither branch and
        // keeps be = 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放

            be = (int) ((float) newOpts.outWidth / ww);

        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放

            be = (int) ((float) newOpts.outHeight / hh);

        }

        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

        newOpts.inSampleSize = be;//设置缩放比例

        // The first stream was read to its end by the bounds pass, so a fresh stream over the same
        // bytes is needed for the full decode.
        isBm = new ByteArrayInputStream(baos.toByteArray());

        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        return compressImage(bitmap);//再进行质量压缩

    }
    /**
     * Lowers JPEG quality in steps of 10 until the encoded size is at most 100 KB, then decodes
     * those bytes back into a new Bitmap.
     */
    private static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

        int options = 100;

        // Sizes are whole KB by integer division, so anything under 103,424 bytes (101 × 1024)
        // counts as at most 100 and ends the loop. Passes encode at 100, 90, 80 and so on down to
        // 0; after quality 0, options becomes -10 and the loop ends even if the data is still
        // larger.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩

            baos.reset();//重置baos即清空baos

            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中

            options -= 10;//每次都减少10

        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中

        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }
}
