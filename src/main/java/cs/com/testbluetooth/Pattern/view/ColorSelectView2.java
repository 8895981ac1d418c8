/*
 * A circular color picker built on RelativeLayout. It inflates its own layout, sizes the spectrum
 * image and the inner circle from screen-scaled values, and keeps a copy of the spectrum bitmap
 * resized to the spectrum's on-screen size. On each move touch, it snaps the touch to the
 * spectrum's rim and places the indicator just inside that point. It then rotates the pointer
 * toward the touch and samples the cached bitmap at the indicator position. The sampled color
 * fills the inner circle and goes to the registered callback. The constructor's init sequence must
 * finish before any touch, because touch handling reads the bitmap that setViews builds.
 */
package cs.com.testbluetooth.Pattern.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;
import cs.com.testbluetooth.common.tools.DisplayTools;
import cs.com.testbluetooth.common.tools.ImageUtils;

/**
 * === 颜色选择 ===
 */
public class ColorSelectView2 extends RelativeLayout {
    private ImageView markColor; //标记颜色的指针球
    private ImageView checkX; //指示点

    private ImageView insideCircle;//内圆 显示颜色的
    private ImageView colorSample;//最大的圆 色谱图

    private TextView checkTx;

    private Context context;


    public ColorSelectView2(Context context) {
        this(context, null);
    }

    public ColorSelectView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * The order matters: the layout is inflated before the child lookups, and the children must
     * exist before setViews and setListener resize and paint them.
     */
    private void init(){
        initData();
        findViewById();
        setViews();
        setListener();
    }


    private void initData(){
        LayoutInflater.from(context).inflate(R.layout.view_select_color2, this);
    }

    private void findViewById(){
        insideCircle = (ImageView) findViewById(R.id.insideCircle);
        colorSample = (ImageView) findViewById(R.id.colorSample);
        markColor = (ImageView) findViewById(R.id.markColor);
        checkX = (ImageView) findViewById(R.id.checkX);
        checkTx = (TextView) findViewById(R.id.checkTx);
    }

    /**
     * The spectrum's layout width is set to the same value the bitmap is scaled to, so a pixel
     * offset inside the view maps one-to-one onto a bitmap coordinate in the touch handler.
     */
    private void setViews(){
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) colorSample.getLayoutParams();
            layoutParams.width = DisplayTools.getHeightWithScale(getContext(), 375, 150);
            layoutParams.height = DisplayTools.getHeightWithScale(getContext(), 375, 150);
            colorSample.setLayoutParams(layoutParams);
            // The cast requires the spectrum image's drawable to be a BitmapDrawable; any other
            // drawable type throws ClassCastException here.
            bitmap = ImageUtils.comp(((BitmapDrawable)colorSample.getDrawable()).getBitmap());
            bitmap = big(bitmap,DisplayTools.getHeightWithScale(getContext(), 375, 150),DisplayTools.getHeightWithScale(getContext(), 375, 150));

            RelativeLayout.LayoutParams layoutParams1 = (LayoutParams) insideCircle.getLayoutParams();
            layoutParams1.width = DisplayTools.getHeightWithScale(getContext(), 375, 75);
            layoutParams1.height = DisplayTools.getHeightWithScale(getContext(), 375, 75);
            insideCircle.setLayoutParams(layoutParams1);
    }

    /**
     * Scales by independent x and y factors with filtering on. For example, a 300x300 source with
     * a 450x450 target gets a scale of 1.5 on both axes.
     */
    public static Bitmap big(Bitmap bitmap, float newWidth, float newHeight){
        //按目标宽高缩放
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale(newWidth / w, newHeight / h);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void setListener(){
        // The cast to GradientDrawable depends on shape_ring being a shape drawable. The ring
        // starts filled white until the first move event.
        insideCircle.setBackgroundResource(R.drawable.shape_ring);
        GradientDrawable gdDrawable = (GradientDrawable) insideCircle.getBackground();
        gdDrawable.setColor(Color.WHITE);


    }

    private int r;//大圆半径
    private int circleX;//圆心坐标
    private int circleY;//圆心坐标
    /**
     * The spectrum image resized in setViews, sampled by getPixel on every move event.
     */
    private Bitmap bitmap;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int xPos = (int) event.getX();
        int yPos = (int) event.getY();

        // Radius and center are recomputed on every event from the current layout. The code treats
        // the center of this whole view as the spectrum's center.
        r = colorSample.getLayoutParams().width/2;
        circleX = getMeasuredWidth()/2;
        circleY = getMeasuredHeight()/2;
        Log.e("--","");


        // Returning true on down claims the gesture, so the following move events keep arriving
        // here. The down event is not passed on to the children.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int length = (int) Math.sqrt(Math.pow(xPos - circleX, 2) + Math.pow(yPos - circleY, 2));

            // Because length is truncated to an int, almost every touch gets snapped onto the rim,
            // whether it is inside or outside the circle.
            if(length != r) {
                PointF newPoint = calculateColorPointWithPoint(new PointF(xPos, yPos), new PointF(circleX, circleY));
                xPos = (int)newPoint.x;
                yPos = (int)newPoint.y;
            }

            // Converts the rim point into offsets from the spectrum's top-left corner. With center
            // (200,200), r=150 and rim point (350,200), this gives left=300 and top=150.
            int left = xPos - ((circleX) - r);
            int top = yPos - ((circleY) - r);

            int widthOrHeight = r;
            // Each offset is nudged 4 px toward the middle so the sample falls inside the colored
            // ring. In the example above, left goes from 300 to 296, and top goes from 150 to 154
            // because it is not greater than r.
            int moveWidth = 4;

            //button移动的范围限制
            if (left > widthOrHeight) {
                left -= moveWidth;
            }
            else {
                left += moveWidth;
            }
            if (top > widthOrHeight) {
                top -= moveWidth;
            }
            else {
                top += moveWidth;
            }

            // Negative offsets, possible after float-to-int truncation of the rim point, are reset
            // to 4.
            if (left < 0) {
                left = moveWidth;
            }
            if (top < 0) {
                top = moveWidth;
            }

            checkX.setX(left);
            checkX.setY(top);

            // The pivot is set to the pointer's own center so the rotation turns it in place.
            markColor.setPivotX(markColor.getWidth()/2);
            markColor.setPivotY(markColor.getHeight()/2);
            float angle = getAngle(xPos, yPos);
            markColor.setRotation(angle);
            Log.i("测试", "圆心点x: " + circleX + " 圆心点y: " + circleY + " 圆边缘点x : " + xPos + " 圆边缘点y : "+ yPos +" 半径 : " + r);
            Log.i("测试", "旋转角度 : " + angle);

            // The offsets stay within about 4 to 2r-4, inside the bitmap, which is sized to the
            // spectrum's width of about 2r.
            int pixel = bitmap.getPixel(left, top);
            checkX.setBackgroundColor(pixel);
            checkTx.setText("(x,y) = ("+left+","+top+")"+"圆心 : "+circleX+","+circleY+" 半径 : "+r+"bitmap : "+bitmap.getWidth()+","+bitmap.getHeight());
            // The ring resource is reapplied before recoloring. Color.rgb drops the sampled alpha,
            // so the fill is always opaque.
            insideCircle.setBackgroundResource(R.drawable.shape_ring);
            GradientDrawable gdDrawable = (GradientDrawable) insideCircle.getBackground();
            gdDrawable.setColor(Color.rgb(Color.red(pixel),Color.green(pixel),Color.blue(pixel)));

            // The callback receives the raw pixel, alpha included, unlike the inner circle fill.
            if (colorCallBack != null) {
                colorCallBack.callBack(pixel);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {

        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The inputs are integer Points, so the coordinate differences are squared in int arithmetic
     * before the square root.
     */
    private float lineLengthWithPoint(Point p1, Point p2) {
        return (float) Math.sqrt((float) ((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)));
    }


    /**
     * 求指针旋转角度(以圆心右侧水平方向为0度)
     */
    private float getAngle(int xPos, int yPos) {
        float angle;
        double o = lineLengthWithPoint(new Point(xPos, yPos), new Point(circleX, circleY));

        double a = lineLengthWithPoint(new Point(xPos, yPos), new Point((circleX + r), circleY));

        double m = lineLengthWithPoint(new Point(circleX, circleY), new Point(circleX + r, circleY));

        //cosA=(b2+c2-a2)/(2*b*c); a=a
        double b = Math.pow(o, 2);
        double c = Math.pow(m, 2);
        double a1 = Math.pow(a, 2);
        double t = b + c - a1;

        // The law of cosines gives the angle at the center between the touch and the rightmost rim
        // point. For a point directly above the center, o=m=r and a=r√2, so t=0 and acos gives
        // π/2.
        angle = (float) Math.acos((float) (t / (2 * o * m)));


        // acos only returns 0 to π, so points above the center on screen are made negative. The
        // example above therefore ends at -90 degrees.
        if (yPos < circleY) {
            angle = -angle;
        }
        // Points level with the center are fixed to exactly 0 or π, which avoids acos rounding at
        // those two positions.
        if (yPos == circleY) {
            if (xPos > circleX)
                angle = 0;
            else
                angle = (float) Math.PI;
        }
        double v = angle * 180;
        v /= Math.PI;
        return (float) v;
    }



    /**
     * Darkens each channel by 40, clamped at 0. If one channel hits 0 (checked in R, G, B order)
     * and the other two differ by more than 180, the larger one is set to 255. For example,
     * (30,250,60) becomes (0,210,20), then (0,255,20).
     */
    private int diskColorChange(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        int newR = r - 40;
        if (newR <= 0) {
            newR = 0;
        }

        int newG = g - 40;
        if (newG <= 0) {
            newG = 0;
        }

        int newB = b - 40;
        if (newB <= 0) {
            newB = 0;
        }

        //两种互补色
        if (newR == 0) {
            if (Math.abs(newG - newB) > 180) {
                if (newG > newB) {
                    newG = 255;
                }
                if (newB > newG) {
                    newB = 255;
                }
            }
        }
        else {
            if (newG == 0) {
                if (Math.abs(newR - newB) > 180) {
                    if (newR > newB) {
                        newR = 255;
                    }
                    if (newB > newR) {
                        newB = 255;
                    }
                }
            }
            else {
                if (newB == 0) {
                    if (Math.abs(newG - newR) > 180) {
                        if (newR > newG) {
                            newR = 255;
                        }
                        if (newG > newR) {
                            newG = 255;
                        }
                    }
                }
            }
        }

        return Color.rgb(newR, newG, newB);
    }

    private OneParameterCallBack colorCallBack;

    public void setColorCallBack(OneParameterCallBack callBack) {
        this.colorCallBack = callBack;
    }



    /**
     * Projects point1 onto the circle of radius r along the line through the center point2,
     * returning the intersection on the touch's side.
     */
    private PointF calculateColorPointWithPoint(PointF point1, PointF point2) {
        //中心点
        PointF circlePoint = point2;
        //当前点
        PointF currentPoint = point1;

        // A vertical line has no finite slope, so this case snaps straight up or down. The fields
        // circleY and r are used here, which match point2 as called.
        if (currentPoint.x == circlePoint.x) {
            if (currentPoint.y > circleY) {
                currentPoint.y = circleY + r;
            }
            else {
                currentPoint.y = circleY - r;
            }
            return currentPoint;
        }

        //Y轴反转 转为正常坐标系
        currentPoint = new PointF(currentPoint.x,-currentPoint.y);
        // Flipping y gives the usual upward axis for the line math, and the results are flipped
        // back before returning.
        circlePoint = new PointF(circlePoint.x,-circlePoint.y);


        //当前点和圆点斜率
        float k = (currentPoint.y - circlePoint.y) / (currentPoint.x - circlePoint.x);
        //当前点和圆点直线方程 y1 = kx1 + b1
        float b1 = circlePoint.y - (k * circlePoint.x);

        // Substituting y=kx+b1 into (x-cx)²+(y-cy)²=r² gives this quadratic. The line passes
        // through the center, so the discriminant is never negative for r≥0.
        float a = (float) (Math.pow(k, 2) * 1 + 1);
        float b = (float) (2 * k * b1 - 2 * circlePoint.x - 2 * circlePoint.y * k);
        float c = (float) (Math.pow(circlePoint.x, 2) + Math.pow((b1 - circlePoint.y), 2) - Math.pow(r, 2));

        //两个交点
        //x1一定大于x2
        float x1 = (float) ((-b + Math.sqrt(Math.pow(b, 2) - 4 * a * c)) / (2.0f * a));
        float y1 = k * x1 + b1;

        float x2 = (float) ((-b - Math.sqrt(Math.pow(b, 2) - 4 * a * c)) / (2.0f * a));
        float y2 = k * x2 + b1;

        float l1 = (float) Math.sqrt(Math.pow((x1 - currentPoint.x), 2) + Math.pow(y1 - currentPoint.y, 2));
        float l2 = (float) Math.sqrt(Math.pow((x2 - currentPoint.x), 2) + Math.pow(y2 - currentPoint.y, 2));

        PointF newPoint1 = new PointF(x1,-y1);
        PointF newPoint2 = new PointF(x2,-y2);

        // The intersection nearer the touch lies in the touch's direction. For example, center
        // (200,200), r=150 and touch (260,280) give (290,320).
        if (l1 < l2) {
            return newPoint1;
        }

        return newPoint2;
    }
}
