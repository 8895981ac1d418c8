package cs.com.testbluetooth.LightingSetting.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cs.com.testbluetooth.Device.model.DeviceInfo;
import cs.com.testbluetooth.common.tools.DisplayTools;

import java.util.List;

/**
 * Rows of the device picker: the screens take the row scrolled to the top of the list as the
 * chosen one. Row 0 is empty (nothing chosen) and row n shows the name of device n - 1. All rows
 * have the same height, ROW_HEIGHT dp, as the screens' scroll arithmetic assumes, so the picker
 * list is meant to be one row high. The caller's list is kept by reference.
 */
public class DeviceNameAdapter extends BaseAdapter {

    /**
     * Row height in dp; the screens give their picker lists this height, one row.
     */
    public static final int ROW_HEIGHT = 48;

    private List<DeviceInfo> dataSource;

    private Activity context;

    public DeviceNameAdapter(List<DeviceInfo> dataSource, Activity context) {
        this.dataSource = dataSource;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataSource.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Row 0 carries no device.
        if (i == 0) {
            return null;
        }
        return dataSource.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return row(context, view, i == 0 ? "" : dataSource.get(i - 1).getDeviceName());
    }

    /**
     * A picker row, ROW_HEIGHT dp high with white text, for the dark panels the pickers sit on;
     * view is reused when given.
     */
    static TextView row(Activity context, View view, String text) {
        TextView name = (TextView) view;
        if (name == null) {
            name = new TextView(context);
            name.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayTools.dip2px(context, ROW_HEIGHT)));
            name.setGravity(Gravity.CENTER);
            name.setSingleLine(true);
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        name.setText(text);
        return name;
    }
}
