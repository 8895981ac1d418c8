/*
 * Shows a car picture with separate light overlays and tints the overlay for each selected,
 * connected scanned device when a colour-change broadcast arrives. The receiver is registered in
 * onActivityCreated and removed in onDestroyView, so tinting only happens while this fragment's
 * view exists. setViews needs initData and findViewById to have run first, because it sizes the
 * views found there and adds the Pattern2Fragment created in initData under lightingContent. The
 * settings button opens LightingSettingActivity for a result. Any return carrying that request
 * code is passed on to MainActivity.
 */
package cs.com.testbluetooth.Lighting.view;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.LightingSetting.view.LightingSettingActivity;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.Pattern.view.Pattern2Fragment;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.DisplayTools;

public class LightingFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mainLightSetting;
    private ImageView mainCar;
    private ImageView mainCarDadeng;
    private ImageView mainCarDingdeng;
    private ImageView mainCarDipandeng;
    private ImageView mainCarLundeng;
    private ImageView mainCarWeideng;
    private ImageView mainCarLundeng1;
    public GlobalApplication mApplication;
    private Fragment pattern2Fragment;
    ColorDataChangeBroadCast receiver;

    /**
     * Reads the colour from the "color" extra, which defaults to 0. That equals Color.TRANSPARENT,
     * so an intent without the extra clears the matched overlays instead of colouring them.
     */
    public class ColorDataChangeBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.COLOR_DATA_CHANGE.equals(intent.getAction())) {
                int color = intent.getIntExtra("color", 0);
                changeColor(color);
            }
        }
    }

    public LightingFragment() {
        super(R.layout.fragment_lighting);
    }

    @Override
    public void initData() {
        mApplication = (GlobalApplication) getActivity().getApplication();
        pattern2Fragment = new Pattern2Fragment();
    }

    @Override
    public void findViewById() {
        mainCar = (ImageView) getContentView().findViewById(R.id.mainCar);
        mainCarDadeng = (ImageView) getContentView()
                .findViewById(R.id.mainCarDadeng);

        mainCarDipandeng = (ImageView) getContentView().findViewById(
                R.id.mainCarDipandeng);
        mainCarDingdeng = (ImageView) getContentView().findViewById(
                R.id.mainCarDingdeng);

        mainCarWeideng = (ImageView) getContentView().findViewById(
                R.id.mainCarWeideng);
        mainCarLundeng = (ImageView) getContentView().findViewById(
                R.id.mainCarLundeng);

        mainCarLundeng1 = (ImageView) getContentView().findViewById(
                R.id.mainCarLundeng1);

        mainLightSetting = (ImageView) getContentView().findViewById(
                R.id.mainLightSetting);
    }

    @Override
    public void setViews() {
        setImageW(mainCar);
        setImageW(mainCarDadeng);
        setImageW(mainCarDipandeng);
        setImageW(mainCarDingdeng);
        setImageW(mainCarWeideng);
        setImageW(mainCarLundeng);
        setImageW(mainCarLundeng1);

        // The transaction goes through getFragmentManager, so the nested fragment is added to the
        // host activity's manager, and R.id.lightingContent must be present in the activity's view
        // hierarchy.
        getFragmentManager().beginTransaction()
                .add(R.id.lightingContent, pattern2Fragment).commit();

    }

    @Override
    public void setListener() {
        mainLightSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mainLightSetting:
                Intent i = new Intent(getActivity(), LightingSettingActivity.class);
                // This request code is the one onActivityResult matches.
                startActivityForResult(i, Constant.DEVICECHANGEREQUESTID);
                break;
        }
    }

    /**
     * Only the width is changed; height and rules stay as the layout set them. All seven images
     * get the same computed width. The view's parent must be a RelativeLayout, otherwise the cast
     * throws ClassCastException.
     */
    private void setImageW(ImageView iv) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv
                .getLayoutParams();
        int width = DisplayTools.getHeightWithScale(getActivity(), 375, 330);
        params.width = width;
        iv.setLayoutParams(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored, so leaving the settings screen by any means, back
        // included, triggers the device-change callback. The cast needs the host activity to be
        // MainActivity.
        switch (requestCode) {
            case Constant.DEVICECHANGEREQUESTID:
                ((MainActivity) getActivity()).callDeviceChangeCallBack();

                break;
        }
    }

    /**
     * Tints by each device's stored position: 0 to 4 map to mainCarDadeng, mainCarDingdeng,
     * mainCarDipandeng, mainCarLundeng and mainCarWeideng. Other values, unselected devices and
     * unconnected devices are skipped, and mainCarLundeng1 is never tinted. For example, one
     * selected, connected device at position 3 tints only mainCarLundeng. setColorFilter(int)
     * draws the colour in SRC_ATOP mode over the image.
     */
    public void changeColor(int color) {
        List<DeviceInfo> list = LocalData.getInstance().getScanDevice();
        for (DeviceInfo di : list) {
            // Connection is checked at broadcast time, so a selected device that has disconnected
            // keeps whatever tint its overlay already had.
            if (di.isSelect() && mApplication.isconn(di.getDevice())) {
                switch (di.getPosition()) {
                    case 0:
                        mainCarDadeng.setColorFilter(color);
                        break;
                    case 1:
                        mainCarDingdeng.setColorFilter(color);
                        break;
                    case 2:
                        mainCarDipandeng.setColorFilter(color);
                        break;
                    case 3:
                        mainCarLundeng.setColorFilter(color);
                        break;
                    case 4:
                        mainCarWeideng.setColorFilter(color);
                        break;
                }
            }

        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This registration and the unregister in onDestroyView must stay paired. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        receiver = new ColorDataChangeBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.COLOR_DATA_CHANGE);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Clears only the five overlays changeColor can colour; mainCarLundeng1 is left as it is.
     */
    public void restoreLightColor() {
        mainCarDadeng.setColorFilter(Color.TRANSPARENT);
        mainCarDipandeng.setColorFilter(Color.TRANSPARENT);
        mainCarDingdeng.setColorFilter(Color.TRANSPARENT);
        mainCarWeideng.setColorFilter(Color.TRANSPARENT);
        mainCarLundeng.setColorFilter(Color.TRANSPARENT);

    }

}
