/*
 * Slides the first child of this ViewGroup horizontally as a drawer. distanceX is how far the
 * child sits left of its home position, from 0, which counts as open, to viewW, which counts as
 * closed. dispatchTouchEvent turns horizontal drags into changes of distanceX and calls
 * requestLayout. onLayout then places the child, and after the finger lifts it snaps the child to
 * the nearer end with a 100 ms animation. showDraw opens or closes the drawer from code.
 */
package cs.com.testbluetooth.common.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cs.com.testbluetooth.common.tools.DisplayTools;

public class DrawLayout extends ViewGroup{

    private float touchDownX;
    private boolean mScrolling;

    private View drawView;
    private int distanceX = 0;
    private int drawWidth;
    private int drawHeight;
    private int viewW = 0;
    //记录上次滑动的坐标
    private float oldX;
    private boolean isActionUp = false;
    private boolean isOpen = false;
    private int startX = 0;

    public DrawLayout(Context context) {
        this(context,null);
    }

    public DrawLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int intrinsicWidth = MeasureSpec.getSize(widthMeasureSpec);
        int intrinsicHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (getChildCount() <= 0){ //没有子view时使用默认测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        drawView = getChildAt(0);

        int childWidthSpec = MeasureSpec.makeMeasureSpec(intrinsicWidth,MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(intrinsicHeight,MeasureSpec.EXACTLY);
        measureChild(drawView,childWidthSpec,childHeightSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() <= 0) return;

        drawWidth = drawView.getMeasuredWidth();
        drawHeight = drawView.getMeasuredHeight();

        // startX keeps the position before snapping, so the animation starts where the finger left
        // the child.
        startX = -distanceX;
        // Example: with viewW 880, a lift at distanceX 500 is past 440 and snaps to 880 (closed),
        // animating x from -500 to -880; a lift at 300 snaps to 0 (open).
        if (isActionUp && distanceX > viewW / 2){
            distanceX = viewW ;
            isOpen = false;
        }else if (isActionUp && (distanceX <= viewW / 2 &&distanceX >=0)){
            distanceX = 0;
            isOpen = true;
        }

        if (isActionUp){
            // The update listener lays the child out at the final offset on each frame, so its
            // layout bounds match the target when the animation ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(drawView, "x",startX,-distanceX);
            animator.setDuration(100).start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                    drawView.layout(-distanceX, 0, drawWidth-distanceX, drawHeight);
                }
            });
        }else {
            drawView.layout(-distanceX, 0, drawWidth-distanceX, drawHeight);
        }
    }

    private void init() {
        // viewW is DisplayTools.getScreenW less DisplayTools.dip2px(100); starting distanceX at
        // viewW begins the drawer closed, matching isOpen false.
        viewW = DisplayTools.getScreenW(getContext()) - DisplayTools.dip2px(getContext(),100);
        distanceX = viewW;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down within 60 dp of the screen bottom is refused, and while the drawer is closed only
        // a down within 10 dp of the left edge is accepted. Returning false on a down stops the
        // rest of that gesture from arriving here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN &&
                ev.getRawY() > (DisplayTools.getScreenH(getContext()) -DisplayTools.dip2px(getContext(), 60))){
            return false;
        }
        if (!isOpen && ev.getAction() == MotionEvent.ACTION_DOWN &&
                ev.getRawX() > DisplayTools.dip2px(getContext(), 10)){
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                touchDownX = ev.getX();
                mScrolling = false;
                break;
            case MotionEvent.ACTION_UP://抬起
                touchDownX = 0;
                mScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE://移动
                if (Math.abs(touchDownX - ev.getX()) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()){
                    mScrolling = true;
                }else{
                    mScrolling = false;
                }
                break;
        }
        boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            isActionUp = false;
            oldX = ev.getRawX();
            // Forcing true on a down keeps the following move and up events coming even when no
            // child took the down.
            dispatchTouchEvent= true;
        }else if (ev.getAction() == MotionEvent.ACTION_MOVE){
            if (mScrolling){
                float newX = ev.getRawX();
                // Moving the finger left gives a positive delta and pushes the drawer further
                // closed; the sum is clamped to 0..viewW below.
                int deltaX = (int)(oldX - newX);

                distanceX += deltaX;

                if (distanceX > viewW){
                    distanceX = viewW;
                }

                if (distanceX < 0){
                    distanceX = 0;
                }

                oldX = ev.getRawX();
                requestLayout();
            }else{
                return true;
            }
        }else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            // The flag makes the next onLayout snap and animate instead of following the finger; a
            // cancelled drag snaps the same way.
            isActionUp = true;
            requestLayout();
        }
        return dispatchTouchEvent;
    }

    public void showDraw(boolean isShow){
        // drawView is only assigned in onMeasure, so this relies on a measure pass having run; a
        // call matching isOpen does nothing.
        if (isShow == isOpen) return;
        isOpen = isShow;
        if (isShow){
            startX = -viewW;
            distanceX = 0;
        }else {
            startX = 0;
            distanceX = viewW;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(drawView, "x",startX,-distanceX);
        animator.setDuration(100).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                drawView.layout(-distanceX, 0, drawWidth-distanceX, drawHeight);
            }
        });
    }

    public boolean getOpenStatus(){
        return isOpen;
    }
}
