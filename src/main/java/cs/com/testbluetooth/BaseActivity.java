/*
 * Gives activities a common start: onCreate inflates the constructor's layout, makes the status
 * bar transparent, darkens its icons and then runs the subclass hooks in a fixed order. hideStatus
 * stores the bar height in statusHeight and sizes an optional R.id.status_bar spacer to it, and
 * setStatusBg and setStatusVisible restyle that spacer later.
 */
package cs.com.testbluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cs.com.testbluetooth.common.tools.ObjectUtils;
import cs.com.testbluetooth.common.tools.SystemTools;

public abstract class BaseActivity extends Activity {

    private int layoutID;//布局id
    /**
     * Stays 0 below API 19, so the spacer collapses and getStatusHeight tells subclasses that no
     * offset is needed.
     */
    private int statusHeight = 0;//状态栏高度
    private View view;

    public BaseActivity(int layoutID) {
        this.layoutID = layoutID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before hideStatus, which looks up R.id.status_bar inside this content.
        setContentView(layoutID);
        hideStatus();
        setStatusColor();
        init();
    }

    private void init() {
        // Data is prepared before views are found, and views exist before setViews and setListener
        // use them.
        initData();

        findViewById();

        setViews();

        setListener();
    }

    /**
     * 4.4以上系统实现沉浸式状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideStatus() {
        // On API 19–20 only the translucent flag is set. From 21 the translucent flags are cleared
        // and the decor view is laid out fullscreen under a transparent bar, so content starts at
        // the top and the spacer keeps it clear of the bar.
        if (SystemTools.hasKitKat() && !SystemTools.hasLollipop()) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusHeight = SystemTools.getStatusBarHeight();
        } else if (SystemTools.hasLollipop()) {
            //5.0以上版本
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            statusHeight = SystemTools.getStatusBarHeight();
        } else {
            statusHeight = 0;
        }
        view = findViewById(R.id.status_bar);
        // The params are RelativeLayout params, matching a spacer whose parent is a
        // RelativeLayout; a height of 0 hides the spacer.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
        if (!ObjectUtils.isNullObject(view)) {
            view.setLayoutParams(params);
        }
    }

    /**
     * 状态栏内容设为深色
     */
    public void setStatusColor() {
        if ("sys_miui".equals(SystemTools.getSystem())) {
            SystemTools.MIUISetStatusBarLightMode(this, true);
        } else if ("sys_flyme".equals(SystemTools.getSystem())) {
            SystemTools.FlymeSetStatusBarLightMode(getWindow(), true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public int getStatusHeight() {
        return statusHeight;
    }

    /**
     * 设置状态栏背景色
     *
     * @param colorid 颜色资源id，为0时清除背景
     */
    public void setStatusBg(int colorid) {
        if (ObjectUtils.isNullObject(view)) {
            return;
        }
        // colorid is a color resource id, not an ARGB value; 0 removes the background instead of
        // being resolved.
        if (colorid == 0) {
            view.setBackgroundResource(0);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(this, colorid));
        }
    }

    /**
     * 设置状态栏可见性
     *
     * @param visible View的可见性取值
     */
    public void setStatusVisible(int visible) {
        if (ObjectUtils.isNullObject(view)) {
            return;
        }
        view.setVisibility(visible);
    }

    public abstract void initData();

    /**
     * This takes no arguments, so it is a separate hook from the framework's findViewById(int)
     * used in hideStatus.
     */
    public abstract void findViewById();

    public abstract void setViews();

    public abstract void setListener();

}
