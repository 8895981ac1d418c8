/*
 * Shows the Bluetooth devices as an expandable list of groups and handles the screen's all-on/off,
 * add-group and refresh actions. Groups and the scan list live in the LocalData singleton;
 * MyHandler message 0 rebuilds the scan list from the service's connected and scanned maps, and
 * message 1 swaps in a new expandable adapter over the group list. Group menu choices arrive from
 * MainActivity as an int callback (0 delete, 1 move devices in, 2 rename), and all of them act on
 * the group last stored in SelectGroupPosition. A refresh queues message 1 (when a scan list
 * existed), then message 0, then message 100 four seconds later to restore the refresh button. A
 * broadcast receiver registered in onActivityCreated and unregistered in onDestroyView redraws the
 * list when device data changes.
 */
package cs.com.testbluetooth.Device.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.Device.adapter.DeviceListAdapter;
import cs.com.testbluetooth.Device.adapter.DeviceListExpandAdapter;
import cs.com.testbluetooth.Device.model.Device;
import cs.com.testbluetooth.Device.model.DeviceGroup;
import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.ble.MyBluetoothGatt;
import cs.com.testbluetooth.common.Interface.NoParameterCallBack;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.MToast;
import cs.com.testbluetooth.common.tools.ObjectUtils;
import cs.com.testbluetooth.common.tools.StringUtils;
import cs.com.testbluetooth.common.view.TabBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The host activity must be a MainActivity, since nearly every lifecycle and listener method casts
 * getActivity() to it.
 */
public class DeviceListFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout fragmentDeviceList;
    private RelativeLayout deviceListNav;
    private ExpandableListView deviceListGroupLv;
    private TabBar allOpen, addGroup;
    private ImageView refreshDevice;
    private GlobalApplication mApplication;
    private RelativeLayout layoutSelectDevice,layoutSelectDevice1;
    private Button cancelSelectDevice, confirmSelectDevice;
    private ListView selectDeviceLv;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Static, so every instance and callback reads whichever adapter was built last; message 1 and
     * the delete dialog replace it, and code holding the old reference would stop driving the
     * list.
     */
    private static DeviceListExpandAdapter adapter;
    /**
     * Written only by the group click listener, which never stores 0, and read by rename, delete
     * and the device picker's confirm button to pick the target group.
     */
    private int SelectGroupPosition;
    private ProgressBar progress_bar2;
    /**
     * Static and shared across instances; refresh is the only shown place that empties it.
     */
    private static List<BluetoothDevice> bluetoothDeviceArrayList = new ArrayList<>();
    private RelativeLayout refreshLayout;
    /**
     * Rebuilt on each message 0: connected devices first, then scanned ones not yet connected,
     * keyed by the same keys the service maps use, so each key appears once.
     */
    private Hashtable<String, BluetoothDevice> cachedDevices = new Hashtable<String, BluetoothDevice>();
    public MyHandler handler;
    private static final String TAG="DeviceFresh";
    private static final long disconnect = 10000;
    /**
     * Only its pending callbacks and messages are cleared, when the refresh UI is restored.
     */
    private Handler disconnectHandler = new Handler();
    /**
     * Message 100 ends a refresh: it drops anything pending on disconnectHandler, hides the
     * spinner and shows the refresh icon again. Built without a looper, so it runs on the thread
     * that constructed the fragment.
     */
    private Handler showRefreshUi = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                disconnectHandler.removeCallbacksAndMessages(null);
                progress_bar2.setVisibility(View.GONE);
                refreshDevice.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(true);
                Log.i(TAG,"完成UI的展示");
            }

        }
    };


    public DeviceListFragment() {
        super(R.layout.fragment_device_list);
    }

    /**
     * Works on a copy of the stored scan list, clears each device's first-seen flag and removes
     * its name from the adapter on the UI thread, then ends the refresh UI.
     */
    private void connectDevice() {
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        deviceInfoList.addAll(LocalData.getInstance().getScanDevice());
        // Both branches do the same thing, so isFirst ends false for every device whether it is
        // connected or not.
        for(DeviceInfo deviceInfo:deviceInfoList){
            if(!deviceInfo.isConnect()){
                if(deviceInfo.isFirst){
                    deviceInfo.isFirst = false;
                }
            }else {
                if(deviceInfo.isFirst){
                    deviceInfo.isFirst = false;
                }
            }
            // The lambda-style capture of deviceInfo works because the loop variable is
            // effectively final in each iteration.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.removeName(deviceInfo.getDeviceName());
                }
            });
        }
        showRefreshUi.sendEmptyMessage(100);

    }

    /**
     * Only ends the refresh UI; the copied scan list is not read.
     */
    private void disconnect() {
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        deviceInfoList.addAll(LocalData.getInstance().getScanDevice());
        showRefreshUi.sendEmptyMessage(100);

    }

    @Override
    public void initData() {

        // The activity is held weakly, so message 0 is skipped once it has been collected; the
        // cast fails if the host is not a MainActivity.
        handler = new MyHandler((MainActivity)getActivity());

    }

    @Override
    public void findViewById() {
        mApplication = (GlobalApplication) getActivity().getApplication();
        fragmentDeviceList = (RelativeLayout) getContentView().findViewById(R.id.fragmentDeviceList);
        deviceListNav = (RelativeLayout) getContentView().findViewById(R.id.deviceListNav);
        deviceListGroupLv = (ExpandableListView) getContentView().findViewById(R.id.deviceListGroupLv);
        refreshLayout = (RelativeLayout) getContentView().findViewById(R.id.refreshLayout);
        refreshDevice = (ImageView) getContentView().findViewById(R.id.refreshDevice);
        allOpen = (TabBar) getContentView().findViewById(R.id.allOpen);
        addGroup = (TabBar) getContentView().findViewById(R.id.addGroup);
        layoutSelectDevice = (RelativeLayout) getContentView().findViewById(R.id.layoutSelectDevice);
        layoutSelectDevice1 = (RelativeLayout) getContentView().findViewById(R.id.layoutSelectDevice1);
        cancelSelectDevice = (Button) getContentView().findViewById(R.id.cancelSelectDevice);
        confirmSelectDevice = (Button) getContentView().findViewById(R.id.confirmSelectDevice);
        selectDeviceLv = (ListView) getContentView().findViewById(R.id.selectDeviceLv);
        progress_bar2 = (ProgressBar) getContentView().findViewById(R.id.progress_bar2);

        // setViews attaches this adapter, so findViewById has to run before setViews or the list
        // gets a null adapter.
        adapter = new DeviceListExpandAdapter(LocalData.getInstance().getDeviceGroupList(), getActivity(),deviceListGroupLv);
    }

    @Override
    public void setViews() {
        // Pushes the navigation bar below the status bar by the height MainActivity reports.
        deviceListNav.setPadding(0, ((MainActivity) getActivity()).getStatusHeight(), 0, 0);
        deviceListGroupLv.setAdapter(adapter);
        deviceListGroupLv.setGroupIndicator(null);
        // Returning true consumes every group click, so tapping never expands or collapses a
        // group; the first group opens the menu for nothing and is never selected.
        deviceListGroupLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (groupPosition == 0) {
                    return true;
                }
                ((MainActivity) getActivity()).showGroupMenu();
                SelectGroupPosition = groupPosition;
                return true;
            }
        });
        // With clicks consumed, this call is what keeps the first group open from the start.
        deviceListGroupLv.expandGroup(0);
        allOpen.setTabBarIcon(R.drawable.selector_main_switch);
        allOpen.setTabBarText(getResources().getString(R.string.allOpen));
        allOpen.setTabBarTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        addGroup.setTabBarIcon(R.drawable.device_add);
        addGroup.setTabBarText(getResources().getString(R.string.addGroup));
        addGroup.setTabBarTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        initBlueTooth();
    }

    @Override
    public void setListener() {
        // A tap on the empty area of the fragment asks MainActivity to show its device layout.
        fragmentDeviceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setDeviceLayoutVisible();
            }
        });

        ((MainActivity)getActivity()).setDeviceChangeCallBack(new NoParameterCallBack() {
            @Override
            public void callBack() {
                // runOnUiThread makes the redraw happen on the main thread whichever thread the
                // activity calls back on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        ((MainActivity) getActivity()).setDeviceGroupCallBack(new OneParameterCallBack() {
            @Override
            public void callBack(Object data) {
                // Unboxing throws ClassCastException if the activity passes anything but an
                // Integer, and NullPointerException on null.
                int type = (int) data;
                switch (type) {
                    case 0:
                        showNormalMoreButtonDialog();
                        break;
                    case 1:
                        showSelectDevice();
                        break;
                    case 2:
                        final EditText edit = new EditText(getActivity());
                        AlertDialog.Builder builder = new AlertDialog.Builder
                                (getActivity());
                        builder.setTitle(DeviceListFragment.this.getResources().
                                getString(R.string.rename));
                        builder.setView(edit);
                        builder.setPositiveButton(DeviceListFragment.this.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // The dialog is closed first, so an empty name closes it
                                        // with only a toast and leaves the group unchanged.
                                        dialog.dismiss();
                                        if (StringUtils.isNullString(edit.getText().toString())) {
                                            MToast.toast(getActivity(), getResources().getString(R.string
                                                    .groupNameNotNull));
                                            return;
                                        }
                                        // Renames whichever group was tapped last; the group is
                                        // saved before the list is redrawn so the adapter shows
                                        // the stored name.
                                        DeviceGroup deviceGroup = LocalData.getInstance().getDeviceGroupList().get
                                                (SelectGroupPosition);
                                        deviceGroup.setGroupName(edit.getText().toString());
                                        LocalData.getInstance().putDeviceGroup(deviceGroup);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        builder.create().show();
                        break;
                    default:
                        break;
                }
            }
        });

        refreshLayout.setOnClickListener(this);
        allOpen.setOnClickListener(this);
        addGroup.setOnClickListener(this);

        // The all-on state lives in the application object, so the button text and the activity's
        // switch are restored from it each time listeners are set.
        allOpen.setSelect(mApplication.allOpenStatus);
        allOpen.setTabBarText(getString(mApplication.allOpenStatus ? R.string.allOpen : R.string.allClose));
        ((MainActivity) getActivity()).setSwitch(mApplication.allOpenStatus);

        cancelSelectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectDevice();
            }
        });
        confirmSelectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectDevice();
                // deviceListAdapter is assigned only in showSelectDevice, and this handler reads
                // it, so the picker has to have been opened first.
                List<DeviceInfo> selectDeviceList = deviceListAdapter.getSelectDevice();
                // Target group is the one tapped last; it is fetched once, before the loop, and
                // every selected device is added to it.
                DeviceGroup group = LocalData.getInstance().getDeviceGroupList().get(SelectGroupPosition);
                for (DeviceInfo device : selectDeviceList) {
                    // 先从原分组中移除该设备
                    if (!StringUtils.isNullString(device.getGroupID())) {
                        List<DeviceGroup> deviceGroupList = LocalData.getInstance().getDeviceGroupList();
                        int position = 0;
                        // If no group ID matches, position stays 0 and the device is removed from
                        // the first group; with groups A, B and a device tagged with an unknown
                        // ID, A is the one changed.
                        for (int i = 0; i < deviceGroupList.size(); i++) {
                            if (deviceGroupList.get(i).getGroupID().equals(device.getGroupID())) {
                                position = i;
                                break;
                            }
                        }
                        deviceGroupList.get(position).removeDevice(device);
                        LocalData.getInstance().putDeviceGroup(deviceGroupList.get(position));
                    }
                    // A device already in the target group is removed from it above and added back
                    // here; the group, the device record and the scan entry are all saved each
                    // time.
                    device.setGroupID(group.getGroupID());
                    group.addDevice(device);
                    LocalData.getInstance().putDeviceGroup(group);
                    LocalData.getInstance().putDeviceInfo(device);
                    LocalData.getInstance().putScanDevice(device);
                    LocalData.getInstance().getDeviceGroupList();
                    Log.d("", "");
                }
                adapter.notifyDataSetChanged();
            }
        });
        // An empty listener makes the overlay clickable, so taps on it stop there instead of
        // reaching the list beneath.
        layoutSelectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 删除分组的确认对话框
     */
    private void showNormalMoreButtonDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.deleteTip));
        builder.setPositiveButton(StringUtils.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("onClick", "shanc");
                try {
                    DeviceGroup deviceGroup = LocalData.getInstance().getDeviceGroupList().get
                            (SelectGroupPosition);
                    // removeGroup reports whether the group could go; on false only a different
                    // toast is shown and the adapter is still rebuilt.
                    if (LocalData.getInstance().removeGroup(deviceGroup)) {
                        MToast.toast(getActivity(), StringUtils.getString(R
                                .string.deleteSuccess));
                    } else {
                        MToast.toast(GlobalApplication.getInstance().getApplicationContext(), StringUtils.getString(R
                                .string.notAllowDelete));
                    }
                    // A new adapter is built over the reloaded group list, given the service's
                    // gatt map and attached in place of the old one.
                    adapter = new DeviceListExpandAdapter(LocalData.getInstance().getDeviceGroupList(),
                    getActivity(),deviceListGroupLv);
                    // Any exception in this block is caught and ignored, so the dialog below is
                    // dismissed either way.
                    adapter.setData(mApplication.mBluetoothLeService.MyBluetoothGatts);
                    deviceListGroupLv.setAdapter(adapter);
                } catch (Exception e) {

                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Starts or stops a BLE scan through the presenter singleton; enable is passed on unchanged.
     */
    public void scanDevice(final boolean enable) {
        DevicePresent.getInstance(getActivity()).scanLeDevice(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allOpen:
                // Pages 3 and 4 send the command three times, others once; with currentPage 4, num
                // is 3 and writeAll runs three times.
                int num = LocalData.getInstance().currentPage == 3 || LocalData.getInstance().currentPage == 4 ? 3 : 1;
                // The flag is flipped before the loop, so every repeated write carries the same
                // new state, and it stays flipped even when no write succeeds.
                mApplication.allOpenStatus = !mApplication.allOpenStatus;
                for (int i = 0; i < num; i++) {
                    byte[] mData = mApplication.allOpenStatus ? Constant.openLight(true) : Constant
                            .openLight(false);
                    // The button changes only when writeAll returns true, but the activity's
                    // switch below is updated on every pass.
                    if (DevicePresent.getInstance(getActivity()).writeAll(mData, true)) {
                        allOpen.setSelect(mApplication.allOpenStatus);
                        allOpen.setTabBarText(getString(mApplication.allOpenStatus ? R.string.allOpen :
                                R.string.allClose));
                    }
                    ((MainActivity) getActivity()).setSwitch(mApplication.allOpenStatus);
                }
                break;
            case R.id.addGroup:
                final EditText edit = new EditText(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.addGroup));
                builder.setView(edit);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (StringUtils.isNullString(edit.getText().toString())) {
                            MToast.toast(getActivity(), getString(R.string.groupNameNotNull));
                            return;
                        }
                        DeviceGroup group = new DeviceGroup();
                        group.setGroupName(edit.getText().toString());
                        // 分组ID：当前时间戳 + 两位计数
                        String time = String.valueOf(System.currentTimeMillis()) + String.format("%02d", LocalData
                                .getInstance().count);
                        group.setGroupID(time);
                        LocalData.getInstance().count++;
                        LocalData.getInstance().putDeviceGroup(group);
                        // Message 1 rebuilds the adapter so the new group appears.
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMyMessage(message);
                    }
                });
                builder.create().show();
                break;
            case R.id.refreshLayout:
                Log.i(TAG,"点击刷新事件");
                progress_bar2.setVisibility(View.VISIBLE);
                refreshDevice.setVisibility(View.GONE);
                // Both service maps are emptied so message 0 starts from what is connected and
                // rescanned.
                if(mApplication.mBluetoothLeService!=null){
                    mApplication.mBluetoothLeService.mDevices.clear();
                    mApplication.mBluetoothLeService.unlinkBleDevices.clear();
                }
                if(!LocalData.getInstance().getScanDevice().isEmpty()){
                    // Groups are cleared and reloaded only when there were scanned devices to
                    // clear out of them.
                    LocalData.getInstance().clearGroup();
                    LocalData.getInstance().getDeviceGroupList();
                    // The reloaded groups are new objects: what 1 hands them to a new adapter, which
                    // the scan list below then fills.
                    Message rebuild = new Message();
                    rebuild.what = 1;
                    handler.sendMyMessage(rebuild);
                }
                // Emptied after message 1 is queued but before either message runs; a handler runs
                // its messages in order, so 1 rebuilds the adapter before 0 refills the scan list.
                LocalData.getInstance().clearScanDevice();
                bluetoothDeviceArrayList.clear();
                if(mApplication.mBluetoothLeService!=null){
                    mApplication.mBluetoothLeService.mDevices.clear();
                }
                Message message = new Message();
                message.what = 0;
                handler.sendMyMessage(message);
                Log.i(TAG,"UI设备清空");

                // The spinner stays up for four seconds however many devices arrive, then message
                // 100 restores the icon.
                refresh();
                break;
        }
    }


    private void refresh() {
        // A fixed 4000 ms delay, not tied to the scan finishing.
        showRefreshUi.sendEmptyMessageDelayed(100, 4000);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView; each time the activity is created a new
        // receiver replaces the field.
        receiver = new DeviceDataChangeBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.DEVICE_DATA_CHANGE);
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver made in onActivityCreated.
        getActivity().unregisterReceiver(receiver);
    }

    public void hideSelectDevice() {
        layoutSelectDevice.setVisibility(View.GONE);
    }

    public void showSelectDevice() {
        layoutSelectDevice.setVisibility(View.VISIBLE);
        // A fresh adapter over the current scan list each time, so the picker shows the latest
        // scan and starts with nothing selected.
        deviceListAdapter = new DeviceListAdapter(LocalData.getInstance().getScanDevice(), getActivity());
        selectDeviceLv.setAdapter(deviceListAdapter);
    }

    /**
     * Lets the activity update the button after it changes the all-on state elsewhere; the
     * application flag is not touched.
     */
    public void setSwitch(boolean select) {
        allOpen.setSelect(select);
        allOpen.setTabBarText(getString(select ? R.string.allOpen : R.string.allClose));
    }

    @Override
    public void onDetach() {
        // Only pending message 0 is dropped; a queued message 1 or a delayed message 100 can still
        // run after detach.
        handler.removeMessages(0);
        super.onDetach();
    }

    DeviceDataChangeBroadCast receiver;

    private void initBlueTooth() {
    }


    /**
     * Created in initData on the calling thread's looper; message 0 rebuilds the scan list and
     * message 1 rebuilds the adapter.
     */
    public class MyHandler extends Handler {
        private WeakReference<MainActivity> activityWeakReference;

        public MyHandler(MainActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }


        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        /**
         * Sends at once, with no delay, through the normal Handler queue.
         */
        public boolean sendMyMessage(Message msg) {
            return super.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e(TAG,"接收到handler消息");
            // Null once the activity has been collected, which skips message 0 only.
            final MainActivity activity = activityWeakReference.get();
            // Rebuilding the scan list needs a live activity and the bound service; message 1 below
            // runs either way.
            if (activity != null) {
                // Without the bound service there are no maps to read, so message 0 does nothing.
                if (msg.what == 0 && mApplication.mBluetoothLeService != null) {
                    cachedDevices.clear();
                    List<BluetoothDevice> bluetoothDevices = new ArrayList<BluetoothDevice>();
                    BluetoothDevice device = null;
                    MyBluetoothGatt myGatt = null;
                    // 已连接的设备
                    for (String key : mApplication.mBluetoothLeService.MyBluetoothGatts.keySet()) {
                        myGatt = mApplication.mBluetoothLeService.MyBluetoothGatts.get(key);
                        if (myGatt != null) {
                            if (myGatt.mLEdevice != null) {
                                cachedDevices.put(key, myGatt.getmLEdevice());
                            }
                        }
                    }
                    // 扫描到但未连接的设备
                    for (String key : mApplication.mBluetoothLeService.mDevices.keySet()) {
                        // Scanned devices already in the connected map are skipped, so a device is
                        // never listed twice.
                        if (!mApplication.mBluetoothLeService.MyBluetoothGatts.containsKey(key)) {
                            device = mApplication.mBluetoothLeService.mDevices.get(key);
                            cachedDevices.put(key, device);
                        }
                    }
                    Log.e(TAG, "cachedDevices = " + cachedDevices.size());

                    for (String key : cachedDevices.keySet()) {
                        BluetoothDevice device1 = null;
                        if (cachedDevices.containsKey(key)) {
                            device1 = cachedDevices.get(key);
                            bluetoothDevices.add(device1);
                        }
                    }
                    Log.e(TAG,"处理设备数量："+bluetoothDevices.size());
                    // The stored scan list is emptied before being rebuilt from cachedDevices, so
                    // devices no longer seen drop out.
                    LocalData.getInstance().clearScanDevice();
                    for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                        Device storedDevice = LocalData.getInstance().getDeviceInfo(bluetoothDevice.getAddress());
                        // An address never stored before gets a new record with an empty group ID,
                        // its scanned name and -1 for the numeric fields, so it lands in the first
                        // group below.
                        if (ObjectUtils.isNullObject(storedDevice)) {
                            storedDevice = new Device("", bluetoothDevice.getAddress(), bluetoothDevice.getName(), true,
                                    "", -1,
                                    -1, -1, -1, true, true);
                        }
                        DeviceInfo deviceInfo = new DeviceInfo(storedDevice, bluetoothDevice);
                        // 未分组的设备放入第一个分组
                        if (StringUtils.isNullString(deviceInfo.getGroupID())) {
                            // Assumes the group list has at least one group; ungrouped devices
                            // always go to the first one, which is then saved.
                            DeviceGroup deviceGroup = LocalData.getInstance().getDeviceGroupList().get(0);
                            deviceInfo.setGroupID(deviceGroup.getGroupID());
                            deviceGroup.addDevice(deviceInfo);
                            LocalData.getInstance().putDeviceGroup(deviceGroup);
                        } else {
                            // Devices that already carry a group ID are placed back through
                            // LocalData.
                            LocalData.getInstance().addDevice2Group(deviceInfo);
                        }
                        LocalData.getInstance().putScanDevice(deviceInfo);
                    }
                    Log.e("---", "size=" + mApplication.mBluetoothLeService.MyBluetoothGatts.size());
                    // The adapter is given the service's gatt map, then redrawn.
                    adapter.setData(mApplication.mBluetoothLeService.MyBluetoothGatts);
                    adapter.notifyDataSetChanged();
                }
            }
            // Runs even when the activity reference is gone, and reads the service's gatt map
            // without checking that the service is bound.
            if (msg.what == 1) {
                adapter = new DeviceListExpandAdapter(LocalData.getInstance().getDeviceGroupList(),
                        getActivity(),deviceListGroupLv);
                adapter.setData(mApplication.mBluetoothLeService.MyBluetoothGatts);
                deviceListGroupLv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }


    public class DeviceDataChangeBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.DEVICE_DATA_CHANGE.equals(intent.getAction())) {
                // A missing extra reads as -1.
                int position = intent.getIntExtra("deviceIndex", -1);
                // Any index except -1 redraws the list, including -5.
                if (position != -1) {
                    adapter.notifyDataSetChanged();
                }
                // -5 only refreshes, and a missing index has no entry: both stop before the scan
                // list lookup.
                if (position == -5 || position == -1) {
                    return;
                }
                // A non-negative index is used straight into the scan list, so one past its size
                // throws IndexOutOfBoundsException.
                DeviceInfo deviceInfo = LocalData.getInstance().getScanDevice().get(position);
                boolean isFirst = deviceInfo.isFirstInputPw;
            }
        }
    }
}
