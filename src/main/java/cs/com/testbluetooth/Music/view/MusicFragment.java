/*
 * Hosts two tabs, local music and microphone, each a child fragment that is added once and then
 * hidden or shown. The selected tab's page number is written to LocalData.currentPage on a tab
 * click and in setSelect() when the music page is entered. A tab click then fires MainActivity's
 * two page-change callbacks so the children can react. setViews adds the fragments that initData
 * creates, so initData has to run first.
 */
package cs.com.testbluetooth.Music.view;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ObjectUtils;

/**
 * 音乐页面：本地音乐（页面 3）和麦克风（页面 4）两个标签
 */
public class MusicFragment extends BaseFragment {

    private TextView musicTabBar1, musicTabBar2;

    private Fragment music1Fragment;
    private Fragment music2Fragment;

    private TextView selectTab;
    private Fragment selectFragment;

    /**
     * The page of the selected tab: 3 local music, 4 microphone.
     */
    private int selectPage = 3;

    public MusicFragment() {
        super(R.layout.fragment_music);
    }

    @Override
    public void initData() {
        music1Fragment = new MusicFragment1();
        music2Fragment = new MusicFragment2();
    }

    @Override
    public void findViewById() {
        musicTabBar1 = (TextView) getContentView().findViewById(R.id.musicTabBar1);
        musicTabBar2 = (TextView) getContentView().findViewById(R.id.musicTabBar2);
    }

    @Override
    public void setViews() {
        // Both children are added hidden, so switching tabs only hides and shows them.
        getFragmentManager().beginTransaction()
                .add(R.id.musicContent, music1Fragment)
                .hide(music1Fragment)

                .add(R.id.musicContent, music2Fragment)
                .hide(music2Fragment)

                .commit();

        // Shows the first tab at start without touching currentPage or firing the callbacks;
        // selectPage stays 3 until a tab is clicked.
        setSelect(musicTabBar1, music1Fragment);
    }

    @Override
    public void setListener() {
        musicTabBar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(3, musicTabBar1, music1Fragment);
            }
        });

        musicTabBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(4, musicTabBar2, music2Fragment);
            }
        });
    }

    /**
     * A tab click: the page becomes the current one, its fragment shows, and the music children
     * hear of the change.
     */
    private void selectPage(int page, TextView tab, Fragment fragment) {
        selectPage = page;
        // Stored before pageChange, so the callbacks run with the new page already in place.
        LocalData.getInstance().currentPage = selectPage;
        setSelect(tab, fragment);
        pageChange();
    }

    /**
     * 进入音乐页面时调用（视图可能还未创建）：当前页面设为选中标签的页面
     */
    public void setSelect() {
        // Only stores the page and neither switches fragments nor fires callbacks, so it is fine
        // before the views exist; if the microphone tab was the last one chosen, this stores 4.
        LocalData.getInstance().currentPage = selectPage;
    }

    /**
     * Tells the music children that the page changed: MusicFragment2 starts or stops the
     * microphone, MusicFragment1 stops the music.
     */
    private void pageChange() {
        MainActivity activity = (MainActivity) getActivity();
        // Either callback may be unset, in which case it is skipped.
        if (!ObjectUtils.isNullObject(activity.getPageChange())) {
            activity.getPageChange().callBack();
        }
        if (!ObjectUtils.isNullObject(activity.getPageChangeMusic())) {
            activity.getPageChangeMusic().callBack();
        }
    }

    private void setSelect(TextView txV, Fragment showFragment) {
        // 取消之前的
        if (selectFragment != null) {
            // Hide and show go in separate commits; clicking the tab that is already selected
            // hides its fragment and then shows it again.
            getFragmentManager().beginTransaction().hide(selectFragment).commit();
        }
        // 显示新选中
        getFragmentManager().beginTransaction().show(showFragment).commit();
        selectFragment = showFragment;

        if (selectTab != null) {
            selectTab.setSelected(false);
        }
        txV.setSelected(true);
        selectTab = txV;
    }

}
