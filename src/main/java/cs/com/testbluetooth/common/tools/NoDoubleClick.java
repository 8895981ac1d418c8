/*
 * Forwards a click to onNoDoubleClick only when 500 ms have passed since the last forwarded click;
 * lastTime starts at 0, so the first click always goes through.
 */
package cs.com.testbluetooth.common.tools;

import android.view.View;

/**
 * 防止恶意点击
 *
 */
public abstract class NoDoubleClick implements View.OnClickListener {
    private long lastTime;
    private long currentTime;
    private long intervalTime = 500;

    @Override
    public void onClick(View view) {
        currentTime = System.currentTimeMillis();

        //判断当前时间和上一次点击时间间隔是否在500毫秒内，如果是不响应用户操作，500毫秒以外可以响应
        if (currentTime - lastTime >= intervalTime) {
            lastTime = currentTime;
            onNoDoubleClick(view);
        }
    }

    protected abstract void onNoDoubleClick(View view);
}
