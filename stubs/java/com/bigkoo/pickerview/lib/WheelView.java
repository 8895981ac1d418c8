/*
 * Stand-in for com.bigkoo.pickerview.lib.WheelView of Bigkoo's Android-PickerView library (not
 * served by any Maven registry): a vertical wheel listing an adapter's items, the current one in
 * the middle. Dragging moves the items; on release the wheel snaps to the item nearest the middle
 * and reports its index.
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class WheelView extends View {

    /**
     * Called with the index the wheel comes to rest on after a drag.
     */
    public interface OneParameterCallBack {
        void callBack(Object o);
    }

    private static final int VISIBLE_ITEMS = 5;
    private static final int TEXT_COLOR_CENTER = 0xFFFFFFFF;
    private static final int TEXT_COLOR_OUT = 0xFFA8A8A8;
    private static final int DIVIDER_COLOR = 0xFFD5D5D5;

    private ArrayWheelAdapter adapter;
    private OneParameterCallBack callBack;
    private boolean cyclic = true;
    private int currentItem;
    private float textSize;
    /**
     * How far the items are dragged from their rest place, in px; positive moves them down.
     */
    private float offset;
    private float lastY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /**
     * @param size the text size in dp
     */
    public void setTextSize(float size) {
        textSize = getResources().getDisplayMetrics().density * size;
        paint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    /**
     * Whether the last item is followed by the first again.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        offset = 0;
        invalidate();
    }

    /**
     * Puts the item of index in the middle without reporting it; an index outside the adapter is
     * ignored.
     */
    public void setCurrentItem(int index) {
        if (adapter != null && (index < 0 || index >= adapter.getItemsCount())) {
            return;
        }
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public void setSelectCallBack(OneParameterCallBack callBack) {
        this.callBack = callBack;
    }

    private int itemHeight() {
        return (int) (textSize * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(DIVIDER_COLOR);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Whole items dragged past, and the part of an item left over.
        int shift = (int) (offset / itemHeight);
        float rest = offset - shift * itemHeight;
        int half = getHeight() / itemHeight / 2 + 1;
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem - shift + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + rest;
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? TEXT_COLOR_CENTER : TEXT_COLOR_OUT);
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                if (!cyclic) {
                    // The first and the last item can come to the middle, no further.
                    int itemHeight = itemHeight();
                    float max = currentItem * itemHeight;
                    float min = -(adapter.getItemsCount() - 1 - currentItem) * itemHeight;
                    offset = Math.max(min, Math.min(max, offset));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int count = adapter.getItemsCount();
                int index = currentItem - Math.round(offset / itemHeight());
                if (cyclic) {
                    index = ((index % count) + count) % count;
                } else {
                    index = Math.max(0, Math.min(count - 1, index));
                }
                currentItem = index;
                offset = 0;
                invalidate();
                if (callBack != null) {
                    callBack.callBack(index);
                }
                break;
        }
        return true;
    }
}
