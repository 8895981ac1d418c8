/*
 * Inflates view_tab_bar into this RelativeLayout and exposes setters for the icon, label and
 * selected state of one tab.
 */
package cs.com.testbluetooth.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cs.com.testbluetooth.R;

public class TabBar extends RelativeLayout {

    private Context context;

    private ImageView tabBarIcon;
    private TextView tabBarText;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflation must come before findViewById, which looks up tabBarIcon and tabBarText in the
        // inflated layout.
        View.inflate(context, R.layout.view_tab_bar, this);
        findViewById();

    }

    private void findViewById() {
        tabBarIcon = (ImageView) findViewById(R.id.tabBarIcon);
        tabBarText = (TextView) findViewById(R.id.tabBarText);
    }

    public void setTabBarIcon(int tabIconId) {
        tabBarIcon.setImageResource(tabIconId);
    }

    public void setTabBarText(String tabText) {
        tabBarText.setText(tabText);
    }

    public void setTabBarTextColor(int colorId) {
        // colorId is passed to setTextColor as a color value, so a caller holding a resource id
        // must resolve it first.
        tabBarText.setTextColor(colorId);
    }

    public void setSelect(boolean status) {
        // Both views get the same selected flag, so state-dependent drawables or colors on the
        // icon and the text change together.
        tabBarIcon.setSelected(status);
        tabBarText.setSelected(status);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs each dispatch result under the tag Touch1 and returns it unchanged.
        boolean b = super.dispatchTouchEvent(ev);
        Log.i("Touch1", "TabBar dispatchTouchEvent result = " + b);
        return b;
    }
}
