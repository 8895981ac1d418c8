/*
 * Lays out a color-wheel image with a marker and turns finger drags over the wheel into colors
 * passed to a callback. The constructor inflates the layout, finds both images, and takes a bitmap
 * plus the wheel's size from the sample image. dispatchTouchEvent consumes ACTION_DOWN so that it
 * keeps receiving moves. Each move clamps the point to the disk's edge, moves the marker, and
 * scales the offset into bitmap pixels. It then reads and adjusts that pixel and delivers it to
 * colorCallBack. calculateColorPointWithPoint reads the r and circleY fields that
 * dispatchTouchEvent sets just before calling it.
 */
package cs.com.testbluetooth.Pattern.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;
import cs.com.testbluetooth.common.tools.DisplayTools;
import cs.com.testbluetooth.common.tools.ImageUtils;

public class ColorSelectView extends RelativeLayout {

    private OneParameterCallBack colorCallBack;
    private Context context;
    private ImageView colorSample;
    private ImageView markColor;
    /**
     * Laid-out size of the color sample. It is used to scale touch offsets into bitmap
     * coordinates.
     */
    private int invalidWidth;
    private int invalidHeight;
    private Bitmap bitmap;
    private int circleX;
    private int circleY;
    /**
     * Disk radius in pixels, recomputed on every touch event.
     */
    private int r;

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Order matters: the layout must be inflated before the views can be found, and setViews needs
     * colorSample.
     */
    private void init() {
        initData();
        findViewById();
        setViews();
        setListener();
    }

    private void initData() {
        LayoutInflater.from(context).inflate(R.layout.view_select_color, this);
    }

    private void findViewById() {
        colorSample = (ImageView) findViewById(R.id.colorSample);
        markColor = (ImageView) findViewById(R.id.markColor);
    }

    private void setViews() {
        // The cast requires the sample's drawable to be a BitmapDrawable. Pixel lookups use the
        // bitmap returned by ImageUtils.comp, and its width and height drive the scaling below.
        bitmap = ImageUtils.comp(((BitmapDrawable) colorSample.getDrawable()).getBitmap());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) colorSample.getLayoutParams();
        layoutParams.width = DisplayTools.getHeightWithScale(getContext(), 375, 205);
        layoutParams.height = DisplayTools.getHeightWithScale(getContext(), 375, 205);
        invalidWidth = layoutParams.width;
        invalidHeight = layoutParams.height;
    }

    private void setListener() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int pointX = (int) ev.getX();
        int pointY = (int) ev.getY();
        r = colorSample.getLayoutParams().width / 2;
        // The radius is 97% of half the image width; for example, a width of 400 gives 200, then
        // 194.
        r = (int) (r * 0.97f);

        // The disk is assumed to be centered in this view.
        circleX = getMeasuredWidth() / 2;
        circleY = getMeasuredHeight() / 2;

        // Returning true on ACTION_DOWN keeps later move events coming here, and the down event is
        // not passed to child views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int a = pointX - circleX;
            int b = pointY - circleY;
            // The distance from the center is truncated to an int before it is compared with r.
            int distance = (int) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
            if (distance > r) {
                // A point outside the disk is replaced by the point on its rim along the same ray
                // from the center.
                PointF pointF = calculateColorPointWithPoint(new PointF(pointX, pointY), new PointF(circleX, circleY));
                pointX = (int) pointF.x;
                pointY = (int) pointF.y;
            }
            // position relative to the top-left corner of the color disk
            int offsetX = pointX - (circleX - r);
            int offsetY = pointY - (circleY - r);
            // Offsets move 3 dp inward (towards r, the disk's centre in these coordinates), and
            // negative ones are clamped to 3 dp.
            if (offsetX > r) {
                offsetX = offsetX - DisplayTools.dip2px(getContext(), 3);
            } else {
                offsetX = offsetX + DisplayTools.dip2px(getContext(), 3);
            }
            if (offsetY > r) {
                offsetY = offsetY - DisplayTools.dip2px(getContext(), 3);
            } else {
                offsetY = offsetY + DisplayTools.dip2px(getContext(), 3);
            }
            if (offsetX < 0) {
                offsetX = DisplayTools.dip2px(getContext(), 3);
            }
            if (offsetY < 0) {
                offsetY = DisplayTools.dip2px(getContext(), 3);
            }
            // The marker is placed 15 dp up and to the left of the clamped touch point.
            markColor.setX(pointX - DisplayTools.dip2px(getContext(), 15));
            markColor.setY(pointY - DisplayTools.dip2px(getContext(), 15));

            Log.i("测试", "(a,b) (" + offsetX + "," + offsetY + ") distance :" + distance + " r :" + r);
            try {
                Log.i("测试", "pointx=" + offsetX + ",pointY=" + offsetY + ",w=" + bitmap.getWidth() + ",h=" + bitmap.getHeight());
                //得到图片匹配的比例
                int bitmapX = offsetX * bitmap.getWidth() / invalidWidth;
                // Converts view offsets to bitmap pixels by ratio; for example, an offset of 100,
                // a bitmap height of 200 and invalidHeight 400 give 50.
                int bitmapY = offsetY * bitmap.getHeight() / invalidHeight;
                Log.i("测试", "pointx=" + bitmapX + ",pointY=" + bitmapY);

                // getPixel throws for coordinates outside the bitmap. The catch below then skips
                // the callback for that move.
                int color = diskColorChange(bitmap.getPixel(bitmapX, bitmapY));
                if (colorCallBack != null) {
                    colorCallBack.callBack(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Move and all other events also go on to the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lowers each channel by 40, flooring at 0. Red is checked first, then green, then blue. For
     * the first channel that reaches 0, if the other two differ by more than 180, the larger is
     * raised to 255. Example: (30, 250, 60) becomes (0, 210, 20); red is 0 and 210 − 20 = 190 >
     * 180, so the result is (0, 255, 20).
     */
    private int diskColorChange(int oldColor) {

        int red = Color.red(oldColor);
        int green = Color.green(oldColor);
        int blue = Color.blue(oldColor);
        red = (red - 40) > 0 ? (red - 40) : 0;
        green = (green - 40) > 0 ? (green - 40) : 0;
        blue = (blue - 40) > 0 ? (blue - 40) : 0;
        if (red == 0) {
            if (Math.abs(blue - green) > 180) {
                if (blue > green) {
                    blue = 0xff;
                }
                if (green > blue) {
                    green = 0xff;
                }
            }
        } else {
            if (green == 0) {
                if (Math.abs(red - blue) > 180) {
                    if (red > blue) {
                        red = 0xff;
                    }
                    if (blue > red) {
                        blue = 0xff;
                    }
                }
            } else {
                if (blue == 0) {
                    if (Math.abs(red - green) > 180) {
                        if (red > green) {
                            red = 0xff;
                        }
                        if (green > red) {
                            green = 0xff;
                        }
                    }
                }
            }
        }
        return Color.rgb(red, green, blue);
    }

    public void setColorCallBack(OneParameterCallBack colorCallBack) {
        this.colorCallBack = colorCallBack;
    }

    /**
     * Intersects the line through the touch point and the center with the circle of radius r, and
     * returns the intersection nearer the touch point. A vertical line has no slope, so it is
     * handled first by snapping y to circleY ± r.
     */
    private PointF calculateColorPointWithPoint(PointF pointF, PointF circlePointF) {
        if (pointF.x == circlePointF.x) {
            if (pointF.y > circleY) {
                pointF.y = circleY + r;
            } else {
                pointF.y = circleY - r;
            }
            return pointF;
        }

        // Negates y to work in a y-up frame; the results are flipped back when p1 and p2 are
        // built.
        pointF = new PointF(pointF.x, -pointF.y);
        circlePointF = new PointF(circlePointF.x, -circlePointF.y);
        float k = ((pointF.y - circlePointF.y) / (pointF.x - circlePointF.x));
        float b = (circlePointF.y - k * circlePointF.x);
        // Substituting y = kx + b into (x − cx)² + (y − cy)² = r² gives A·x² + B·x + C = 0 with
        // these coefficients.
        float A = (float) (Math.pow(k, 2) + 1);
        float B = 2 * k * b - 2 * circlePointF.x - 2 * circlePointF.y * k;
        float C = (float) (Math.pow(circlePointF.x, 2) + Math.pow((b - circlePointF.y), 2) - Math.pow(r, 2));

        // Because the line passes through the center, the discriminant is never negative and both
        // roots exist.
        float cx1 = (float) ((-B + Math.sqrt(Math.pow(B, 2) - 4 * A * C)) / (2 * A));
        float cy1 = cx1 * k + b;

        float cx2 = (float) ((-B - Math.sqrt(Math.pow(B, 2) - 4 * A * C)) / (2 * A));
        float cy2 = cx2 * k + b;

        float d1 = (float) Math.sqrt(Math.pow((cx1 - pointF.x), 2) + Math.pow((cy1 - pointF.y), 2));
        float d2 = (float) Math.sqrt(Math.pow((cx2 - pointF.x), 2) + Math.pow((cy2 - pointF.y), 2));

        PointF p1 = new PointF(cx1, -cy1);
        PointF p2 = new PointF(cx2, -cy2);
        // Example: center (100, 100), r 50, touch (200, 100). This gives k = 0, b = −100, A = 1, B
        // = −200, C = 7500, and roots 150 and 50. d1 = 50 is smaller, so (150, 100) is returned.
        if (d1 < d2) {
            return p1;
        } else {
            return p2;
        }
    }

}
