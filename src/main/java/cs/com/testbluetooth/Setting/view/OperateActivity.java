/*
 * Shows the guide images in a swipeable ViewPager that wraps around, with one dot per real image.
 * getData builds 16 pages: a copy of the last guide image at index 0, the 14 real images at 1..14,
 * and a copy of the first at 15. When a page is selected, the listener jumps from either copy to
 * the real page it duplicates, without animation. setSelect then moves the highlight to dot page -
 * 1, and selectIndex remembers the lit dot between calls.
 */
package cs.com.testbluetooth.Setting.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cs.com.testbluetooth.BaseActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.Setting.adapter.OperateAdapter;
import cs.com.testbluetooth.common.tools.DisplayTools;

import java.util.ArrayList;
import java.util.List;

public class OperateActivity extends BaseActivity {

    private RelativeLayout lightingSettingNav, layoutBack;
    private ImageView lightingSettingBg;
    private ViewPager operaterVp;
    private List<Integer> dataSource;
    private OperateAdapter operateAdapter;
    private LinearLayout operatePointLayout;
    /**
     * -1 means no dot is lit yet, so the first setSelect has no old dot to clear.
     */
    private int selectIndex = -1;

    public OperateActivity() {
        super(R.layout.activity_operate);
    }

    @Override
    public void initData() {
        dataSource = new ArrayList<>();
        // The adapter holds dataSource itself, so getData's additions reach the pager once
        // notifyDataSetChanged runs.
        operateAdapter = new OperateAdapter(this, dataSource);
    }

    @Override
    public void findViewById() {
        lightingSettingNav = (RelativeLayout) findViewById(R.id.lightingSettingNav);
        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        lightingSettingBg = (ImageView) findViewById(R.id.lightingSettingBg);
        operaterVp = (ViewPager) findViewById(R.id.operaterVp);
        operatePointLayout = (LinearLayout) findViewById(R.id.operatePointLayout);
    }

    @Override
    public void setViews() {
        lightingSettingNav.setPadding(0, getStatusHeight(), 0, 0);
        operaterVp.setAdapter(operateAdapter);
        // The adapter is attached while the list is still empty; getData fills it and then moves
        // the pager to the first real page.
        getData();
    }

    private void getData() {
        // Index 0 repeats the image at index 14 and index 15 repeats the one at index 1. These
        // wrap copies let a swipe past either end land on a page that looks the same.
        dataSource.add(R.drawable.guide_image_14);
        dataSource.add(R.drawable.guide_image_1);
        dataSource.add(R.drawable.guide_image_2);
        dataSource.add(R.drawable.guide_image_3);
        dataSource.add(R.drawable.guide_image_4);
        dataSource.add(R.drawable.guide_image_5);
        dataSource.add(R.drawable.guide_image_6);
        dataSource.add(R.drawable.guide_image_7);
        dataSource.add(R.drawable.guide_image_8);
        dataSource.add(R.drawable.guide_image_9);
        dataSource.add(R.drawable.guide_image_10);
        dataSource.add(R.drawable.guide_image_11);
        dataSource.add(R.drawable.guide_image_12);
        dataSource.add(R.drawable.guide_image_13);
        dataSource.add(R.drawable.guide_image_14);
        dataSource.add(R.drawable.guide_image_1);
        operateAdapter.notifyDataSetChanged();
        // One dot per real page: 16 - 2 = 14 dots, leaving out both wrap copies.
        for (int i = 0; i < dataSource.size() - 2; i++){
            ImageView pointImageView = new ImageView(this);
            pointImageView.setImageResource(R.drawable.point_unselect);
            operatePointLayout.addView(pointImageView);
            // getLayoutParams is read after addView, which gives the child LinearLayout params;
            // read before it, it would return null.
            LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) pointImageView.getLayoutParams();
            paramsTwo.setMargins(DisplayTools.dip2px(this, 5), 0, DisplayTools.dip2px(this, 3), 0);
            paramsTwo.height = DisplayTools.dip2px(this, 10);
            paramsTwo.width = DisplayTools.dip2px(this, 10);
            pointImageView.setLayoutParams(paramsTwo);
        }
        // Dot 0 and pager page 1 both stand for the first real image.
        setSelect(0);
        operaterVp.setCurrentItem(1);
    }

    private void setSelect(int position){
        ImageView newImageView = null;
        // A position with no matching dot returns early and leaves selectIndex and the current
        // highlight unchanged.
        if (operatePointLayout.getChildCount() > position){
            newImageView = (ImageView) operatePointLayout.getChildAt(position);
        }
        if (newImageView == null){
            return;
        }
        ImageView oldImageView = null;
        if (selectIndex != -1 && operatePointLayout.getChildCount() > selectIndex){
            oldImageView = (ImageView) operatePointLayout.getChildAt(selectIndex);
        }
        if (oldImageView != null){
            oldImageView.setImageResource(R.drawable.point_unselect);
        }
        newImageView.setImageResource(R.drawable.point_select);
        selectIndex = position;
    }

    @Override
    public void setListener() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        operaterVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentIndex = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0){
                    currentIndex = operateAdapter.getCount() - 2;
                }else if (position == operateAdapter.getCount() - 1){
                    currentIndex = 1;
                }else {
                    currentIndex = position;
                }
                setSelect(currentIndex - 1);
                // The jump runs with smooth scrolling off, so moving from a wrap copy to its real
                // page is not animated.
                operaterVp.setCurrentItem(currentIndex, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
