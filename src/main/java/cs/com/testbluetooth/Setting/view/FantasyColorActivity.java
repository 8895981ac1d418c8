/*
 * Lets the user pick a scanned device, set its pixel count and choose an entry from
 * Constant.RGBModelData, then sends both to the device. initData keeps only scanned devices whose
 * application-side name contains a fixed marker string. deviceList works as a scroll picker: when
 * scrolling stops, getScrollY snaps it and sets position, and that row's stored pixel count and
 * RGB index fill the form. lightSettinglv is a drop-down over the form that sets rgbPosition. The
 * lightingSetting button checks the pixel range, writes the command, stores the updated DeviceInfo
 * and closes the screen.
 */
package cs.com.testbluetooth.Setting.view;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cs.com.testbluetooth.BaseActivity;
import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.LightingSetting.adapter.DeviceNameAdapter;
import cs.com.testbluetooth.LightingSetting.adapter.DeviceNameAdapter1;
import cs.com.testbluetooth.Pattern.model.PatternData;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ImageUtils;
import cs.com.testbluetooth.common.tools.MToast;

import java.util.ArrayList;
import java.util.List;

public class FantasyColorActivity extends BaseActivity {
    private RelativeLayout lightingSettingNav, layoutBack, fantasyLayout;
    private ImageView lightingSettingBg;
    private ListView deviceList, lightSettinglv;
    /**
     * Filled once in initData; the picker handler and the apply button both index it with position
     * - 1.
     */
    private List<DeviceInfo> deviceDataSource;
    private DeviceNameAdapter adapter;
    private DeviceNameAdapter1 lightSettingAdapter1;
    /**
     * position is the picker row last snapped by getScrollY, and stays 0 until the list has been
     * scrolled. rgbPosition indexes dataSource and picks the entry that the apply button sends.
     */
    private int position, rgbPosition;
    private TextView lightingSetting, rgbSelectTx;
    private EditText pixelEt;
    private List<PatternData> dataSource;
    public GlobalApplication mApplication;

    public FantasyColorActivity() {
        super(R.layout.activity_fantasy_color);
    }

    @Override
    public void initData() {
        mApplication = (GlobalApplication) getApplication();
        deviceDataSource = new ArrayList<>();
        // A null scan list leaves the picker without devices. An entry is kept only if its device
        // key resolves through mApplication to an object with a non-null name, and that name
        // contains the marker.
        if (LocalData.getInstance().getScanDevice() != null) {
            List<DeviceInfo> scanDevice = LocalData.getInstance().getScanDevice();
            for (int i = 0; i < scanDevice.size(); i++) {
                DeviceInfo deviceInfo = scanDevice.get(i);
                if (deviceInfo != null && deviceInfo.getDevice() != null && mApplication.getDevice(deviceInfo.getDevice()) != null
                        && mApplication.getDevice(deviceInfo.getDevice()).getName() != null) {
                    if (mApplication.getDevice(deviceInfo.getDevice()).getName().contains("SorLit")) {
                        deviceDataSource.add(deviceInfo);
                    }
                }
            }
        }
        adapter = new DeviceNameAdapter(deviceDataSource, this);

        // dataSource refers to the same list as Constant.RGBModelData. Its entries give both the
        // names shown in the drop-down and the byte sent to the device.
        dataSource = Constant.RGBModelData;

        lightSettingAdapter1 = new DeviceNameAdapter1(dataSource, this);
    }

    @Override
    public void findViewById() {
        fantasyLayout = (RelativeLayout) findViewById(R.id.fantasyLayout);
        lightingSettingNav = (RelativeLayout) findViewById(R.id.lightingSettingNav);
        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        deviceList = (ListView) findViewById(R.id.deviceList);
        lightingSettingBg = (ImageView) findViewById(R.id.lightingSettingBg);
        lightingSetting = (TextView) findViewById(R.id.lightingSetting);
        pixelEt = (EditText) findViewById(R.id.pixelEt);
        lightSettinglv = (ListView) findViewById(R.id.lightSettinglv);
        rgbSelectTx = (TextView) findViewById(R.id.rgbSelectTx);
    }

    @Override
    public void setViews() {
        lightingSettingNav.setPadding(0, getStatusHeight(), 0, 0);
        deviceList.setAdapter(adapter);
        if (!"".equals(LocalData.getInstance().getUserBg())) {
            ImageUtils.setImage2Iv(LocalData.getInstance().getUserBg(), this, lightingSettingBg);
        }

        lightSettinglv.setAdapter(lightSettingAdapter1);
    }

    @Override
    public void setListener() {
        // Tapping the background hides the RGB list and tapping rgbSelectTx shows it, so the list
        // behaves as a drop-down overlay.
        fantasyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightSettinglv.setVisibility(View.GONE);
            }
        });
        rgbSelectTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightSettinglv.setVisibility(View.VISIBLE);
            }
        });
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the idle state is handled, so the device is read once a drag or fling has come to
        // rest and getScrollY has snapped the list to a row.
        deviceList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: {
                        position = getScrollY(view);
                        // Row 0 means no device is chosen and clears both fields; row n maps to
                        // deviceDataSource index n - 1.
                        if (position <= 0) {
                            pixelEt.setText("");
                            rgbSelectTx.setText("");
                        } else {
                            DeviceInfo deviceInfo = deviceDataSource.get(position - 1);
                            if (deviceInfo != null && deviceInfo.getDevice() != null) {
                                // Calls mApplication.getData for this device with 20, then reads
                                // the stored pixel and RGB values below.
                                mApplication.getData(deviceInfo.getDevice(), 20);
                                Log.e("--", "mac=" + deviceInfo.getDevice());
                                int getxiangsu = mApplication.getxiangsu(deviceInfo.getDevice());

                                // A negative value means no pixel count is stored for the device,
                                // and the field then shows the default of 140.
                                if (getxiangsu >= 0) {
                                    pixelEt.setText(getxiangsu + "");
                                } else {
                                    pixelEt.setText("140");
                                }

                                int getrgb = mApplication.getrgb(deviceInfo.getDevice());

                                // A negative RGB index likewise falls back to entry 0. The index
                                // is kept in rgbPosition so that the apply button sends the entry
                                // being shown.
                                if (getrgb >= 0) {
                                    rgbPosition = getrgb;
                                    rgbSelectTx.setText
                                            (dataSource.get(getrgb).getName());
                                } else {
                                    rgbPosition = 0;
                                    rgbSelectTx.setText
                                            (dataSource.get(rgbPosition).getName());
                                }
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        lightSettinglv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.e("--", "rgbPosition=" + rgbPosition);
                Log.e("--", "position=" + position);

                // The tapped row replaces rgbPosition before the range check, and the list closes
                // in either case.
                rgbPosition = position;
                lightSettinglv.setVisibility(View.GONE);
                // An index outside 0..size-1 shows the selectDevice toast and leaves the label
                // unchanged.
                if (dataSource.size() > rgbPosition) {
                    if (rgbPosition >= 0) {
                        rgbSelectTx.setText(dataSource.get(rgbPosition).getName());
                        Log.e("666", dataSource.get(rgbPosition).getName() + "");
                    } else {
                        MToast.toast(getApplicationContext(), getResources().getString(R.string.selectDevice));
                    }
                } else {
                    MToast.toast(getApplicationContext(), getResources().getString(R.string.selectDevice));
                }
            }
        });

        lightingSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pixelStr = pixelEt.getText().toString();
                int pixel = 0;
                // Empty or non-numeric input leaves pixel at 0, which the range check below refuses
                // like any value outside 30..1024.
                if (!TextUtils.isEmpty(pixelStr)) {
                    try {
                        pixel = Integer.valueOf(pixelStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // position 0 means no device row is picked, so the button only shows the
                // selectDevice toast.
                if (position != 0) {
                    // The range is inclusive: 30 and 1024 pass, while 29 or 1025 show the xiangsu
                    // message and keep the screen open.
                    if (pixel < 30 || pixel > 1024) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.xiangsu), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    DeviceInfo deviceInfo = deviceDataSource.get(position - 1);
                    deviceInfo.setPixel(pixel);
                    deviceInfo.setRgbPosition(rgbPosition);
                    // The pixel count is split into a high and a low byte. For 300 that gives 300
                    // / 256 = 1 and 300 % 256 = 44, and 1024 gives 4 and 0. The first byte is the
                    // data value of the chosen RGB entry.
                    DevicePresent.getInstance(FantasyColorActivity.this).writePointDevice(mApplication.getDevice(deviceInfo.getDevice()),
                            Constant.fantasySetting(
                                    (byte) dataSource.get(rgbPosition).getData(), (byte) (pixel / 256),
                                    (byte) (pixel % 256)), 1);
                    // The pixel count and rgbPosition set above are saved both as device info and
                    // into the scan list, so a later visit reads them back.
                    LocalData.getInstance().putDeviceInfo(deviceInfo);
                    LocalData.getInstance().putScanDevice(deviceInfo);
                    // After the write, getData is called three more times for the device, with
                    // 300, 3000 and 4000, before the screen closes.
                    mApplication.getData(deviceInfo.getDevice(), 300);
                    mApplication.getData(deviceInfo.getDevice(), 3000);
                    mApplication.getData(deviceInfo.getDevice(), 4000);
                    finish();
                } else {
                    MToast.toast(getApplicationContext(), getResources().getString(R.string.selectDevice));
                }
            }
        });
    }

    //listview当前滑动位置
    public int getScrollY(AbsListView v) {
        // Finds the row nearest the top from the first visible child, using offset =
        // firstVisiblePosition * child height - child top. This assumes every row is as tall as
        // the first child. An empty list returns 0, which the idle handler treats as no device.
        View c = v.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = v.getFirstVisiblePosition();
        int top = c.getTop();
        // position * 高度 - top
        int firstHeight = firstVisiblePosition * c.getHeight();
        int next = firstHeight - top;
        Log.i("LightingSettingActivity", "高度 : " + next + " item高 ：" + c.getHeight());
        // 超过半个item高度时算作下一条
        int next1 = next / c.getHeight();
        double xiaoshu = next % c.getHeight();
        if (xiaoshu > c.getHeight() / 2.0) {
            next1 += 1;
        }
        // Besides measuring, this snaps the list to the computed row, so the row on screen matches
        // the returned position.
        v.setSelection(next1);
        return next1;

    }

}
