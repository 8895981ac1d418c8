/*
 * Feeds a list of DivColor entries to an AdapterView, drawing each as a small square image.
 * Entries flagged as colors get a shape background tinted with their RGB values, and other entries
 * get an add icon. Recycled rows keep a ViewHolder in their tag, and the item id is simply the
 * position.
 */
package cs.com.testbluetooth.Pattern.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cs.com.testbluetooth.Pattern.model.DivColor;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.tools.DisplayTools;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DivColor> dataSource;
    private Activity activity;

    public ImageAdapter(Activity activity, List<DivColor> dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row is inflated and resized only when there is no view to recycle. Otherwise
            // the holder stored in the tag is reused and findViewById is skipped.
            convertView = inflater.inflate(R.layout.view_image, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DivColor divColor = dataSource.get(position);
        if(divColor.isColor()) {
            viewHolder.iv.setBackgroundResource(R.drawable.shape_color_default);
            // mutate() gives this view its own drawable state. Without it, tinting one row could
            // recolor every view that shares the same shape resource.
            GradientDrawable background = (GradientDrawable)viewHolder.iv.getBackground().mutate();
            background.setColor(Color.rgb(divColor.getR(),divColor.getG(),divColor.getB()));
        }else{
            // Both branches always reset the background, so a recycled row that was colored before
            // cannot keep a stale tint.
            viewHolder.iv.setBackgroundResource(R.drawable.light_add);
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv;

        private ViewHolder(View v) {
            iv = (ImageView) v.findViewById(R.id.image);
            // Sizing happens once per inflated view, when its holder is created.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            layoutParams.width = DisplayTools.getHeightWithScale(activity, 10, 1);
            layoutParams.height = DisplayTools.getHeightWithScale(activity, 10, 1);
            iv.setLayoutParams(layoutParams);
        }
    }
}
