/*
 * A settings row built from view_user_setting_item, with a left icon and text, a right icon, text
 * and arrow, an unread-count badge and a divider. Each constructor stores the context, inflates
 * the layout into this view and caches the child views, so setters work right after construction.
 * The icon and text setters make their view visible before filling it, and getText reads back the
 * right-hand text.
 */
package cs.com.testbluetooth.common.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.tools.ImageUtils;

public class UserSettingItem extends RelativeLayout {

    /**
     * 设置页面的item布局
     */

    private Context context;
    private ImageView settting_item_right_arrow;
    private TextView setting_item_right_text;
    private ImageView setting_item_right_icon;
    private TextView setting_item_text;
    private ImageView setting_item_icon;

    private TextView unreadMsgNumber;

    public UserSettingItem(Context context) {
        super(context);
        init(context);
    }

    public UserSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: findViewById must run after initData has inflated the layout, or every cached
     * field stays null.
     */
    private void init(Context context) {
        this.context = context;

        initData(context);

        findViewById();

    }


    private void initData(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_user_setting_item, this);
    }

    private void findViewById() {
        setting_item_icon = (ImageView) findViewById(R.id.setting_item_icon);
        setting_item_text = (TextView) findViewById(R.id.setting_item_text);
        setting_item_right_icon = (ImageView) findViewById(R.id.setting_item_right_icon);
        setting_item_right_text = (TextView) findViewById(R.id.setting_item_right_text);
        unreadMsgNumber = (TextView) findViewById(R.id.unreadMsgNumber);
        settting_item_right_arrow = (ImageView) findViewById(R.id.settting_item_right_arrow);
    }

    public void setUnreadMsgNumber(String unreadMsgCount) {
        // Only the exact string "0" hides the badge; any other value, including an empty string,
        // shows it, and the text is set either way.
        if ("0".equals(unreadMsgCount)) {
            unreadMsgNumber.setVisibility(View.GONE);
        } else {
            unreadMsgNumber.setVisibility(View.VISIBLE);
        }
        unreadMsgNumber.setText(unreadMsgCount);
    }

    public void setLeftIcon(int iconResource) {
        if (setting_item_icon.getVisibility() != View.VISIBLE) setting_item_icon.setVisibility(VISIBLE);
        setting_item_icon.setImageResource(iconResource);
    }

    public ImageView getLeftIcon(){
        // Getting the left icon also makes it visible, unlike getRightIcon, which leaves
        // visibility alone.
        setting_item_icon.setVisibility(VISIBLE);
        return setting_item_icon;
    }

    public void setLeftText(String text) {
        if (setting_item_text.getVisibility() != View.VISIBLE) setting_item_text.setVisibility(VISIBLE);
        setting_item_text.setText(text);
    }

    public void setLeftTextColor(int color) {
        if (setting_item_text.getVisibility() != View.VISIBLE) setting_item_text.setVisibility(VISIBLE);
        // Here color is a color resource id resolved through ContextCompat.getColor, unlike
        // TabBar's setTabBarTextColor, which takes the value directly.
        setting_item_text.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setRightIcon(int iconResource) {
        if (setting_item_right_icon.getVisibility() != View.VISIBLE) setting_item_right_icon.setVisibility(VISIBLE);
        setting_item_right_icon.setImageResource(iconResource);
    }

    public void setRightIcon(String url, Activity activity){
        if (setting_item_right_icon.getVisibility() != View.VISIBLE) setting_item_right_icon.setVisibility(VISIBLE);
        // ImageUtils.setImage2RingIv crops the image to a circle and uses ic_launcher_background
        // when the url is empty.
        ImageUtils.setImage2RingIv(url, activity, setting_item_right_icon, R.drawable.ic_launcher_background);
    }

    public ImageView getRightIcon(){
        return setting_item_right_icon;
    }

    public void setRightText(String text) {
        if (setting_item_right_text.getVisibility() != View.VISIBLE) setting_item_right_text.setVisibility(VISIBLE);
        setting_item_right_text.setText(text);
    }

    public void setRightArrowVisible(int visible) {
        // visible takes View.VISIBLE, INVISIBLE or GONE.
        settting_item_right_arrow.setVisibility(visible);
    }

    public void setRightArrow(int iconResource) {
        settting_item_right_arrow.setImageResource(iconResource);
    }

    public void selectRightArrow(boolean status) {
        settting_item_right_arrow.setSelected(status);
    }

    public String getText() {
        // Returns the right-hand text, not the left label.
        return setting_item_right_text.getText().toString();
    }

    public void setBg(int colorId) {
        // Looks the container up by id on each call, so view_user_setting_item must contain
        // hint_dialog_layout.
        findViewById(R.id.hint_dialog_layout).setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void hidenDiv(){
        // The divider is looked up the same way and set to GONE, which also frees its space in the
        // row.
        findViewById(R.id.setting_item_div).setVisibility(GONE);
    }
}
