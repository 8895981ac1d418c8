/*
 * Lets the user pick a scanned device by scrolling a list, edit its name, light position, turn
 * mode and brake mode, then save the settings and send them to that device. When scrolling comes
 * to rest, the list snaps to a whole row and loads that device's current values from
 * GlobalApplication into the labels and into positionIndex, turnIndex and brakeIndex. The three
 * mode labels share one pop-up list, and selectIndex chooses both its adapter and how a tap is
 * read. Saving validates the fields, stores the DeviceInfo through LocalData, writes a
 * light-setting command with DevicePresent and then calls GlobalApplication.getData three times
 * for the device.
 */
package cs.com.testbluetooth.LightingSetting.view;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cs.com.testbluetooth.BaseActivity;
import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.LightingSetting.adapter.DeviceNameAdapter;
import cs.com.testbluetooth.LightingSetting.adapter.DeviceNameAdapter1;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ImageUtils;
import cs.com.testbluetooth.common.tools.MToast;
import cs.com.testbluetooth.common.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯光设置界面
 */
public class LightingSettingActivity extends BaseActivity {

    private RelativeLayout lightingSettingNav;
    private RelativeLayout layoutBack;
    private ImageView lightingSettingBg;
    private ListView deviceList;
    private Button lightingSetting;

    private List<DeviceInfo> dataSource;
    private DeviceNameAdapter adapter;
    private TextView lightingSettingName, lightingSettingPosition,
            lightingSettingLeftMode, lightingSettingBreakMode;
    private ListView lightSettinglv;
    private DeviceNameAdapter1 positionAdapter, turnModeAdapter,
            brakeModeAdapter;
    /**
     * Row of the device list after snapping. Row 0 stands for no device, and row n stands for
     * dataSource.get(n - 1).
     */
    private int position = 0;
    /**
     * Table the shared pop-up list shows: 0 is position, 1 is turn mode, 3 is brake mode. It stays
     * -1 until a label is tapped, and while it is -1 item taps store nothing.
     */
    private int selectIndex = -1;
    public GlobalApplication mApplication;

    /**
     * positionIndex, turnIndex and brakeIndex hold the chosen position, turn mode and brake mode,
     * and -1 means unset and blocks saving. brakeIndex starts at 0, so the brake check passes
     * unless loading a device's settings sets it to -1.
     */
    int positionIndex = -1;
    int turnIndex = -1;
    int brakeIndex = 0;
    String deviceName;

    public LightingSettingActivity() {
        super(R.layout.activity_lighting_setting);
    }

    @Override
    public void initData() {
        mApplication = (GlobalApplication) this.getApplication();
        // A new list is filled, so adding or removing scanned devices in LocalData later doesn't
        // change these rows, though the DeviceInfo objects themselves are shared. The list stays
        // empty when LocalData has no scanned devices.
        dataSource = new ArrayList<>();
        if (LocalData.getInstance().getScanDevice() != null) {
            dataSource.addAll(LocalData.getInstance().getScanDevice());
        }
        adapter = new DeviceNameAdapter(dataSource, LightingSettingActivity.this);
        positionAdapter = new DeviceNameAdapter1(Constant.positionData,
                LightingSettingActivity.this);
        turnModeAdapter = new DeviceNameAdapter1(Constant.turnModeData,
                LightingSettingActivity.this);

        brakeModeAdapter = new DeviceNameAdapter1(Constant.breakModeData,
                LightingSettingActivity.this);
    }

    @Override
    public void findViewById() {
        lightingSettingNav = (RelativeLayout) findViewById(R.id.lightingSettingNav);
        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        lightingSettingBg = (ImageView) findViewById(R.id.lightingSettingBg);
        deviceList = (ListView) findViewById(R.id.deviceList);
        lightingSetting = (Button) findViewById(R.id.lightingSetting);
        lightingSettingName = (TextView) findViewById(R.id.lightingSettingName);
        lightingSettingPosition = (TextView) findViewById(R.id.lightingSettingPosition);
        lightingSettingLeftMode = (TextView) findViewById(R.id.lightingSettingLeftMode);
        lightingSettingBreakMode = (TextView) findViewById(R.id.lightingSettingBreakMode);
        lightSettinglv = (ListView) findViewById(R.id.lightSettinglv);
    }

    @Override
    public void setViews() {
        // Moves the nav bar's content down by the status bar height.
        lightingSettingNav.setPadding(0, getStatusHeight(), 0, 0);
        deviceList.setAdapter(adapter);
        if (!"".equals(LocalData.getInstance().getUserBg())) {
            ImageUtils.setImage2Iv(LocalData.getInstance().getUserBg(),
                    LightingSettingActivity.this, lightingSettingBg);

        }
    }

    @Override
    public void setListener() {
        lightingSettingPosition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                lightSettinglv.setVisibility(View.VISIBLE);
                selectIndex = 0;
                lightSettinglv.setAdapter(positionAdapter);

            }
        });
        lightingSettingLeftMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                lightSettinglv.setVisibility(View.VISIBLE);
                selectIndex = 1;
                lightSettinglv.setAdapter(turnModeAdapter);

            }
        });
        lightingSettingBreakMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                lightSettinglv.setVisibility(View.VISIBLE);
                selectIndex = 3;
                lightSettinglv.setAdapter(brakeModeAdapter);

            }
        });
        lightSettinglv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                // The tapped row indexes the table that matches selectIndex. The stored value is
                // the entry's data, not the row number, and the entry's name goes into the label.
                // The list hides after every tap, even when selectIndex matches no case.
                switch (selectIndex) {
                    case 0:
                        positionIndex = Constant.positionData.get(index).getData();
                        lightingSettingPosition.setText(Constant.positionData
                                .get(index).getName());
                        break;
                    case 1:
                        turnIndex = Constant.turnModeData.get(index).getData();
                        lightingSettingLeftMode.setText(Constant.turnModeData
                                .get(index).getName());
                        break;
                    case 3:
                        brakeIndex = Constant.breakModeData.get(index).getData();
                        lightingSettingBreakMode.setText(Constant.breakModeData
                                .get(index).getName());
                        break;
                    default:
                        break;
                }
                lightSettinglv.setVisibility(View.GONE);
            }
        });
        lightingSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Guards the first row, which has no device, before dataSource is indexed with
                // position - 1.
                if (position == 0) {
                    MToast.toast(LightingSettingActivity.this,
                            getString(R.string.selectDevice));
                    return;
                }
                final DeviceInfo di = dataSource.get(position - 1);
                deviceName = lightingSettingName.getText().toString();
                // Checks run in order and each one that passes writes into di at once. A later
                // failure therefore returns with the name, and maybe position and turn, already
                // set on the shared DeviceInfo but neither stored by LocalData nor sent.
                if (StringUtils.isNullString(deviceName)) {
                    MToast.toast(LightingSettingActivity.this,
                            getString(R.string.settingData));
                    return;
                } else {
                    di.setDeviceName(deviceName);
                }
                if (positionIndex == -1) {
                    MToast.toast(LightingSettingActivity.this,
                            getString(R.string.settingData));
                    return;
                } else {
                    di.setPosition(positionIndex);
                }
                if (turnIndex == -1) {
                    MToast.toast(LightingSettingActivity.this,
                            getString(R.string.settingData));
                    return;
                } else {
                    di.setTurnLeftIndex(turnIndex);
                    di.setTurnRightIndex(turnIndex);
                }
                if (brakeIndex == -1) {
                    MToast.toast(LightingSettingActivity.this,
                            getString(R.string.settingData));
                    return;
                } else {
                    di.setBrakeIndex(brakeIndex);
                }
                // The device is stored both as device info and in the scanned list before the
                // command is written.
                LocalData.getInstance().putDeviceInfo(di);
                LocalData.getInstance().putScanDevice(di);

                // Position goes out one higher than its list index, so positionIndex = 2 is sent as
                // 3. The turn mode fills both the left and right slots.
                DevicePresent.getInstance(LightingSettingActivity.this)
                        .writePointDevice(
                                mApplication.getDevice(di.getDevice()),
                                Constant.lightSetting((byte) (positionIndex + 1), turnIndex,
                                        turnIndex, brakeIndex));

                MToast.toast(LightingSettingActivity.this,
                        getString(R.string.setSuccess));
                Log.e("--", "--positionIndex =" + (positionIndex + 1));
                Log.e("--", "--turnIndex =" + (turnIndex));
                Log.e("--", "--brakeIndex =" + (brakeIndex));
                mApplication.getData(di.getDevice(), 300);
                mApplication.getData(di.getDevice(), 3000);
                mApplication.getData(di.getDevice(), 4000);

            }
        });
        deviceList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reacts only once scrolling stops, so the form follows the row the list settles
                // on and not every row passed during a fling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 获取是第几个item的Position
                    position = getScrollY(view);
                    if (position > 0) {
                        DeviceInfo di = dataSource.get(position - 1);
                        lightingSettingName.setText(di.getDeviceName());
                        String address = di.getDevice();
                        // Loaded values replace whatever was picked for the previous device. A
                        // negative value blanks the label and, for position and turn, blocks
                        // saving until the user picks again.
                        positionIndex = mApplication.getPos(address);
                        if (positionIndex >= 0) {
                            // Display text comes from lightPosition, turnModeData1 and
                            // breakModeData1, indexed by the stored value. Picking uses
                            // positionData, turnModeData and breakModeData, so a stored value must
                            // also be a valid index in the display list.
                            lightingSettingPosition
                                    .setText(Constant.lightPosition.get(positionIndex));
                        } else {
                            lightingSettingPosition.setText("");
                        }
                        turnIndex = mApplication.getTurn_list(address);
                        if (turnIndex >= 0) {
                            lightingSettingLeftMode.setText(""
                                    + Constant.turnModeData1.get(turnIndex));
                        } else {
                            lightingSettingLeftMode.setText("");
                        }
                        brakeIndex = mApplication.getBreak_list(address);
                        if (brakeIndex >= 0) {
                            lightingSettingBreakMode.setText(""
                                    + Constant.breakModeData1.get(brakeIndex));
                        } else {
                            lightingSettingBreakMode.setText("");
                        }
                    } else {
                        // Row 0 clears the labels but leaves positionIndex, turnIndex and
                        // brakeIndex unchanged. Saving is still blocked because position is 0.
                        lightingSettingName.setText("");
                        lightingSettingPosition.setText("");
                        lightingSettingLeftMode.setText("");
                        lightingSettingBreakMode.setText("");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        layoutBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Finds the row nearest the top edge, assuming every row is as tall as the first visible
     * child. With rows 100 px tall, first visible row 2 and its top at -60, the offset is 2*100+60
     * = 260. That gives row 2 with 60 px left over, and since 60 is more than 50 the result is 3,
     * so setSelection(3) snaps the list to that row. It returns 0 when the list has no visible
     * child.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();
        int itemH = c.getHeight();
        int po = firstVisiblePosition * itemH - top;
        int position = po / itemH;
        int h = po % itemH;
        if (h > (itemH / 2d)) {
            position++;// 四舍五入
        }
        view.setSelection(position);// (保证listview中的item只能显示完整的选项)
        return position;
    }

}
