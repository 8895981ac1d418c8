/*
 * Lets the user change a device password. It lists the scanned devices from LocalData, and when
 * scrolling stops it snaps the list to the nearest row and records that row's index in position.
 * The button validates three six-character fields and calls GlobalApplication.resetPWD for device
 * position - 1. The result comes back through the callback registered in setListener, which shows
 * a toast and closes the screen on success. The stored user background is shown behind the screen
 * when one is set.
 */
package cs.com.testbluetooth.Setting.view;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cs.com.testbluetooth.BaseActivity;
import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.LightingSetting.adapter.DeviceNameAdapter;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ImageUtils;
import cs.com.testbluetooth.common.tools.MToast;
import cs.com.testbluetooth.common.tools.StringUtils;

public class SettingPwActivity extends BaseActivity {

    private  RelativeLayout lightingSettingNav;
    private RelativeLayout layoutBack;
    private Button lightingSetting;
    private ListView deviceList;
    private GlobalApplication mMyApplication;
    private  ImageView lightingSettingBg;
    private  EditText pw1;
    private EditText pw2;
    private EditText pw3;
    public SettingPwActivity() {
        super(R.layout.activity_setting_pw);
    }


    @Override
    public void initData() {
        // The adapter is built here and attached in setViews, so initData must run before
        // setViews.
        adapter = new DeviceNameAdapter(LocalData.getInstance().getScanDevice(), this);
    }


    @Override
    public void findViewById() {
        mMyApplication = (GlobalApplication) getApplication();
        lightingSettingNav = (RelativeLayout) findViewById(R.id.lightingSettingNav);
        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        lightingSetting = (Button) findViewById(R.id.lightingSetting);
        deviceList = (ListView) findViewById(R.id.deviceList);
        lightingSettingBg = (ImageView)findViewById(R.id.lightingSettingBg);
        pw1 = (EditText)findViewById(R.id.pw1);
        pw2 = (EditText)findViewById(R.id.pw2);
        pw3 = (EditText)findViewById(R.id.pw3);

    }
    private DeviceNameAdapter adapter;
    @Override
    public void setViews() {

        // The top padding equals the status bar height, so the navigation bar sits below it.
        lightingSettingNav.setPadding(0, getStatusHeight(),0,0);
        deviceList.setAdapter(adapter);
        // An empty string means no custom background, which is what SettingFragment's clear button
        // stores.
        if (!"".equals(LocalData.getInstance().getUserBg())) {
            ImageUtils.setImage2Iv(LocalData.getInstance().getUserBg(), this, lightingSettingBg);
        }
    }

    @Override
    public void setListener() {

        // The result object is cast to boolean, so it must be a Boolean. The toast and finish are
        // posted to the UI thread. On failure the screen stays open so the user can retry.
        mMyApplication.setPwCallBack(new OneParameterCallBack() {
            @Override
            public void callBack(final Object object) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if ((boolean)object){
                            MToast.toast(SettingPwActivity.this,getString(R.string.setPwSuccess));
                            finish();
                        }else {
                            MToast.toast(SettingPwActivity.this,getString(R.string.setPwfalse));
                        }
                    }
                });

            }
        });
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lightingSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero means no device is chosen: the list has never settled after a scroll, or it
                // snapped to its first row.
                if (position == 0){
                    MToast.toast(SettingPwActivity.this,getResources().getString(R.string.selectDevice));
                    return;
                }
                String oldPw = pw1.getText().toString();
                String newPw = pw2.getText().toString();
                String newPwSure = pw3.getText().toString();

                // Checks run in order (old, new, confirm), each field must be exactly six
                // characters, and the first failure shows its own message and stops. For example,
                // "12345" fails on length.
                if (StringUtils.isNullString(oldPw) || oldPw.length()!=6){
                    MToast.toast(SettingPwActivity.this,getResources().getString(R.string.inputoldpwd));
                    return;
                }

                if (StringUtils.isNullString(newPw)  || newPw.length()!=6){
                    MToast.toast(SettingPwActivity.this,getResources().getString(R.string.inputnewpwd));
                    return;
                }

                if (StringUtils.isNullString(newPwSure)  || newPwSure.length()!=6){

                    MToast.toast(SettingPwActivity.this,getResources().getString(R.string.inputnewpwd2));
                    return;
                }

                if (!newPw.equals(newPwSure)){

                    MToast.toast(SettingPwActivity.this,getResources().getString(R.string.inputnewpwderror));
                    return;
                }

                // Row k of the list maps to scan device k - 1. For example, snapping to row 3
                // selects the device at index 2.
                DeviceInfo deviceInfo = LocalData.getInstance().getScanDevice().get(position - 1);
                if (deviceInfo !=null  && deviceInfo.getDevice()!=null) {
                    if (deviceInfo != null) {
                        mMyApplication.resetPWD(deviceInfo.getDevice(),oldPw,newPw);
                    }
                    Log.e("--","addr="+deviceInfo.getDevice());
                }

            }
        });

        deviceList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only once scrolling stops, so the snap and selection are not recomputed
                // mid-fling.
                if (scrollState==SCROLL_STATE_IDLE){

                    int scrollY = getScrollY(view);
                    position = scrollY;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


    }
    private  int position = 0;
    /**
     * Estimates the scroll offset as if every row had the first visible child's height, rounds to
     * the nearest row, scrolls there with setSelection, and returns that row. With no children it
     * returns 0. For example, height 100, first visible 2 and top -60 give an offset of 260, so
     * the row is 2, and the remainder 60 > 50 rounds it to 3.
     */
    public int getScrollY(AbsListView listView)
    {
        View view = listView.getChildAt(0);
        if(view == null)
            return 0;

        int index = listView.getFirstVisiblePosition();
        int top = view.getTop();
        int itemHeight = view.getHeight();

        // This local position shadows the field; only the scroll listener updates the field.
        int position  = index * itemHeight - top;
        int pos = position/itemHeight;
        if(((position)%itemHeight) > (itemHeight/2.0)){
            pos++;
        }
        listView.setSelection(pos);
        return pos;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
