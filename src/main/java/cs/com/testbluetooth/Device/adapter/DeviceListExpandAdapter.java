/*
 * Feeds an ExpandableListView in which each group is a DeviceGroup and each child is a DeviceInfo
 * from that group's device data. Group rows show a title, a device/online count and an arrow, and
 * on every bind they expand or collapse the list to match the group's isSelect flag. Child rows
 * pick their connection icon from the MyBluetoothGatt stored under the device's mac in myDevices,
 * which setData refreshes. Tapping a child's icon asks GlobalApplication to connect or disconnect,
 * and tapping the row toggles the device's selection and passes it to LocalData. The group list is
 * copied at construction, so later additions to or removals from the caller's list are not seen.
 */
package cs.com.testbluetooth.Device.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cs.com.testbluetooth.Device.model.DeviceGroup;
import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.ble.MyBluetoothGatt;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ImageUtils;
import cs.com.testbluetooth.common.tools.ObjectUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Description:设备管理页面的Adapter
 */
public class DeviceListExpandAdapter extends BaseExpandableListAdapter {

    private ArrayList<DeviceGroup> dataSource = new ArrayList<DeviceGroup>();

    private LayoutInflater inflater;

    private Activity context;

    /**
     * Held so group rows can expand or collapse their own group directly.
     */
    private ExpandableListView deviceListGroupLv;

    /**
     * Keyed by device mac; getChildView looks up each child's mac here to choose its icon. setData
     * replaces the whole content.
     */
    public Hashtable<String, MyBluetoothGatt> myDevices = new Hashtable<>();

    private GlobalApplication mApplication;

    /**
     * 是否显示连接动画
     */
    private boolean showConnect = false;

    /**
     * 正在连接的设备名，用于显示连接动画
     */
    private Set<String> showConnecting = new HashSet<String>();

    public DeviceListExpandAdapter(List<DeviceGroup> dataSource, Activity context, ExpandableListView deviceListGroupLv) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.deviceListGroupLv = deviceListGroupLv;
        mApplication = (GlobalApplication) context.getApplication();
        this.dataSource.clear();
        this.dataSource.addAll(dataSource);
    }

    /**
     * The entries are copied rather than the table kept, so later changes to the passed table do
     * not reach myDevices. No redraw is requested here; rows change only on the next
     * notifyDataSetChanged.
     */
    public void setData(Hashtable<String, MyBluetoothGatt> dataSource) {
        Log.e("setData","setData "+dataSource.size());
        this.myDevices.clear();
        this.myDevices.putAll(dataSource);
    }


    @Override
    public int getGroupCount() {
        return dataSource.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A group with null device data counts as having no children, and getChild returns null
        // for it likewise.
        if (ObjectUtils.isNullObject(dataSource.get(i).getDeviceData())) {
            return 0;
        }
        return dataSource.get(i).getDeviceData().size();
    }

    @Override
    public Object getGroup(int i) {
        // Returns the position itself, not the DeviceGroup.
        return i;
    }

    @Override
    public Object getChild(int i, int i2) {
        if (!ObjectUtils.isNullObject(dataSource.get(i).getDeviceData())) {
            return dataSource.get(i).getDeviceData().get(i2);
        }
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i2) {
        return i2;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.view_device_group, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A position past the end gets the view back with nothing bound.
        if (groupPosition >= dataSource.size()) {
            return view;
        }
        DeviceGroup deviceGroup = dataSource.get(groupPosition);
        if (groupPosition == 0) { //第0个组名称为“灯”，其它组名称为分组名称
            viewHolder.deviceListMyBulbLabel.setText(context.getResources().getString(R.string.deviceListMyBulb));
        } else {
            viewHolder.deviceListMyBulbLabel.setText(deviceGroup.getGroupName());
        }
        // Both counts stay 0 for a group with null device data. The online count is the
        // application-wide getConnNum, so every non-empty group shows the same figure. For
        // example, groups of 3 and 5 devices with 2 connections pass (3, 2) and (5, 2) to label2.
        int onlineNumber = 0, devicesNumber = 0;
        if (!ObjectUtils.isNullObject(deviceGroup.getDeviceData())) {
            devicesNumber = deviceGroup.getDeviceData().size();
            onlineNumber = mApplication.getConnNum();
        }
        viewHolder.deviceListConnectionStatus.setText(GlobalApplication.getInstance().getApplicationContext().getString(R.string.label2, devicesNumber, onlineNumber));
        // The stored isSelect flag decides the state on each bind: the group is expanded or
        // collapsed to match it, so a redraw restores the saved state.
        if (deviceGroup.isSelect()) {
            viewHolder.deviceListArrow.setImageResource(R.drawable.arrow_down);
            deviceListGroupLv.expandGroup(groupPosition);
        } else {
            viewHolder.deviceListArrow.setImageResource(R.drawable.arrow_right);
            deviceListGroupLv.collapseGroup(groupPosition);
        }

        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.deviceListArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    boolean select;
                    // Toggles from the list's actual expanded state, then records the result in
                    // the group at the same position in LocalData's group list. Any exception,
                    // such as that position being absent there, is swallowed after the expand or
                    // collapse has already happened, which leaves the arrow image unchanged.
                    if (deviceListGroupLv.isGroupExpanded(groupPosition)) {
                        deviceListGroupLv.collapseGroup(groupPosition);
                        select = false;
                    } else {
                        deviceListGroupLv.expandGroup(groupPosition);
                        select = true;
                    }
                    LocalData.getInstance().getDeviceGroupList().get(groupPosition).setSelect(select);
                    if (select) {
                        finalViewHolder.deviceListArrow.setImageResource(R.drawable.arrow_down);
                    } else {
                        finalViewHolder.deviceListArrow.setImageResource(R.drawable.arrow_right);
                    }
                } catch (Exception e) {

                }
            }
        });
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ViewHolderC viewHolder = null;

        // Unlike the group row, the holder is attached as the tag only at the end of this method,
        // after binding. Recycled views get it back from that tag.
        if (view == null) {
            view = inflater.inflate(R.layout.view_device_list, null);
            viewHolder = new ViewHolderC(view);
        } else {
            viewHolder = (ViewHolderC) view.getTag();
        }

        // No null check is needed on device data here, because the list asks only for children
        // below getChildrenCount, which is 0 when the data is null.
        final DeviceInfo item = dataSource.get(i).getDeviceData().get(i1);

        //设置头像
        ImageUtils.setImage2Iv(R.drawable.device_icon, context, viewHolder.icon);

        //设置蓝牙连接状态
        if (item.getDevice() != null) {
            String mac = item.getDevice();
            Log.e("mac","mac="+mac);
            // Three cases come from mConnectionState: connecting shows the spinner in place of the
            // icon, connected shows device_connect, and any other state shows device_disconnect. A
            // mac missing from myDevices is drawn as disconnected. When the item has no mac, the
            // icon and spinner keep whatever this view showed before.
            if (myDevices.containsKey(mac)) {
                final MyBluetoothGatt mMyBluetoothGatt = myDevices.get(mac);
                if (mMyBluetoothGatt != null) {
                    if (mMyBluetoothGatt.mConnectionState == BluetoothProfile.STATE_CONNECTING) {
                        viewHolder.progress_bar2.setVisibility(View.VISIBLE);
                        viewHolder.connectIcon.setVisibility(View.GONE);
                    } else if (mMyBluetoothGatt.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        viewHolder.progress_bar2.setVisibility(View.GONE);
                        viewHolder.connectIcon.setVisibility(View.VISIBLE);
                        viewHolder.connectIcon.setImageResource(R.drawable.device_connect);
                    } else {
                        viewHolder.progress_bar2.setVisibility(View.GONE);
                        viewHolder.connectIcon.setVisibility(View.VISIBLE);
                        viewHolder.connectIcon.setImageResource(R.drawable.device_disconnect);
                    }
                }else{
                    Log.e("mac","mMyBluetoothGatt==null"+mac);
                }
            } else {
                Log.e("mac","!myDevices.containsKey="+mac);
                viewHolder.progress_bar2.setVisibility(View.GONE);
                viewHolder.connectIcon.setVisibility(View.VISIBLE);
                viewHolder.connectIcon.setImageResource(R.drawable.device_disconnect);
            }
        }

        // 文本
        viewHolder.name.setText(item.getDeviceName());
        viewHolder.deviceSelect.setSelected(item.isSelect());
        // 点击事件
        viewHolder.rightIconLayout.setTag(item);
        viewHolder.rightIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceInfo deviceInfo = (DeviceInfo) view.getTag();
                if (deviceInfo != null && deviceInfo.getDevice() != null) {
                    String mac = deviceInfo.getDevice();
                    if (mApplication.isconn(mac)) {
                        mApplication.disconn(mac);
                    } else {
                        mApplication.conn(mac);
                    }
                }
            }
        });

        final ViewHolderC finalViewHolder = viewHolder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the selection, updates the mark at once, and hands the item to both
                // putScanDevice and putDeviceInfo so LocalData receives the new flag.
                item.setSelect(!item.isSelect());
                finalViewHolder.deviceSelect.setSelected(item.isSelect());
                LocalData.getInstance().putScanDevice(item);
                LocalData.getInstance().putDeviceInfo(item);
            }
        });
        view.setTag(viewHolder);
        return view;
    }

    /**
     * 是否显示连接动画
     *
     * @param show 是否显示
     * @param name 显示连接动画的名字
     */
    public void showConnect(boolean show, String name) {
        // Hiding clears every name. Showing adds one name to a set, so several devices can be
        // listed at once; they stay until removeName or a hide, and adding a duplicate changes
        // nothing. Both paths ask the list to redraw.
        this.showConnect = show;
        if (!show) {
            showConnecting.clear();
        } else {
            showConnecting.add(name);
            Log.i("DeviceFresh", "展示连接的设备名：" + name);
        }
        notifyDataSetChanged();
    }

    /**
     * 去除显示名称
     */
    public void removeName(String name) {
        // Removing a name that is not present changes nothing but still triggers a redraw.
        showConnecting.remove(name);
        Log.i("DeviceFresh", "去除连接的设备名：" + name);
        notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child reports itself as selectable.
        return true;
    }

    private class ViewHolder {

        //我的灯 标签
        public TextView deviceListMyBulbLabel;
        //连接状态
        public TextView deviceListConnectionStatus;

        public RelativeLayout deviceListArrowLayout;

        public RelativeLayout deviceListConnectionLayout;

        public ImageView deviceListArrow;

        public ViewHolder(View view) {
            deviceListMyBulbLabel = (TextView) view.findViewById(R.id.deviceListMyBulbLabel);
            deviceListConnectionStatus = (TextView) view.findViewById(R.id.deviceListConnectionStatus);
            deviceListArrowLayout = (RelativeLayout) view.findViewById(R.id.deviceListArrowLayout);
            deviceListConnectionLayout = (RelativeLayout) view.findViewById(R.id.deviceListConnectionLayout);
            deviceListArrow = (ImageView) view.findViewById(R.id.deviceListArrow);
        }
    }

    private class ViewHolderC {
        public ImageView icon;
        //选中状态
        public ImageView deviceSelect;
        //连接状态
        public ImageView connectIcon;
        //文本
        public TextView name;
        //加载
        public ProgressBar progress_bar2;

        public RelativeLayout rightIconLayout;

        /**
         * Maps the child layout's widgets; connectIcon is the layout's rightIcon and icon is its
         * leftIcon.
         */
        public ViewHolderC(View view) {
            icon = (ImageView) view.findViewById(R.id.leftIcon);
            deviceSelect = (ImageView) view.findViewById(R.id.deviceSelect);
            connectIcon = (ImageView) view.findViewById(R.id.rightIcon);
            name = (TextView) view.findViewById(R.id.text);
            progress_bar2 = (ProgressBar) view.findViewById(R.id.progress_bar2);
            rightIconLayout = (RelativeLayout) view.findViewById(R.id.rightIconLayout);
        }
    }
}
