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

import cs.com.testbluetooth.Pattern.model.PatternData;
import cs.com.testbluetooth.common.tools.DisplayTools;

import java.util.List;

/**
 * Rows of a pick list of PatternData: row i shows the name of item i, so a tapped row indexes the
 * list directly. Rows are DeviceNameAdapter.ROW_HEIGHT dp high with white text, for the dark
 * panel the list opens on. The caller's list is kept by reference.
 */
public class DeviceNameAdapter1 extends BaseAdapter {

    private List<PatternData> dataSource;

    private Activity context;

    public DeviceNameAdapter1(List<PatternData> dataSource, Activity context) {
        this.dataSource = dataSource;
        this.context = context;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView name;
        if (view == null) {
            name = new TextView(context);
            name.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayTools.dip2px(context, DeviceNameAdapter.ROW_HEIGHT)));
            name.setGravity(Gravity.CENTER);
            name.setSingleLine(true);
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            name = (TextView) view;
        }
        name.setText(dataSource.get(i).getName());
        return name;
    }
}
