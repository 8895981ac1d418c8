package cs.com.testbluetooth.LightingSetting.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cs.com.testbluetooth.Pattern.model.PatternData;

import java.util.List;

/**
 * Rows of a pick list of PatternData: row i shows the name of item i, so a tapped row indexes the
 * list directly. Rows are DeviceNameAdapter's picker rows. The caller's list is kept by reference.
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
        return DeviceNameAdapter.row(context, view, dataSource.get(i).getName());
    }
}
