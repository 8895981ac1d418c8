/*
 * Backs a list view with DeviceInfo rows, each showing the device name and a selection mark. The
 * list passed in is kept by reference, so getView reads and flips selection flags directly on the
 * caller's items. A row tap flips the item's flag and its mark together. getSelectDevice then
 * collects the flagged items and clears their flags, so each selection is handed out only once.
 */
package cs.com.testbluetooth.Device.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private List<DeviceInfo> dataSource;

    private LayoutInflater inflater;

    private Activity context;

    public DeviceListAdapter(List<DeviceInfo> dataSource,Activity context){
        this.dataSource = dataSource;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // Rows are recycled. A view is inflated and its ViewHolder stored as the tag only when the
        // list supplies none; otherwise the holder from the earlier inflation is reused, so the
        // widget lookups run once per view.
        if (view == null) {
            view = inflater.inflate(R.layout.view_device_list1, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final DeviceInfo item = dataSource.get(i);
        viewHolder.name.setText(item.getDeviceName());
        viewHolder.deviceSelect.setSelected(item.isSelectDevice());

        final ViewHolder finalViewHolder = viewHolder;
        // The listener is reattached on every bind, so a recycled view toggles the item it shows
        // now, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setSelectDevice(!item.isSelectDevice());
                finalViewHolder.deviceSelect.setSelected(item.isSelectDevice());
            }
        });
        return view;
    }

    public List<DeviceInfo> getSelectDevice(){
        List<DeviceInfo> result = new ArrayList<>();
        for (DeviceInfo deviceInfo:dataSource){
            if (deviceInfo.isSelectDevice()){
                result.add(deviceInfo);
                // Clearing the flag means a second call with no taps in between returns an empty
                // list. Rows on screen keep their old mark until they are redrawn.
                deviceInfo.setSelectDevice(false);
            }
        }
        return result;
    }

    private class ViewHolder {

        //选中状态
        public ImageView deviceSelect;

        // 文本
        public TextView name;

        public ViewHolder(View view) {
            deviceSelect = (ImageView) view.findViewById(R.id.deviceSelect);
            name = (TextView) view.findViewById(R.id.text);
        }
    }
}
