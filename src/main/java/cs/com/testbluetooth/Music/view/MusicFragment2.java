/*
 * Shows one tappable image that cycles through microphone-mode pictures and sends the selected
 * mode to the device through DevicePresent.writeAll. initData creates the AudioRecordDemo,
 * findViewById finds the image, and setViews makes the image square. setListener relies on both of
 * these having run first. It sends the current mode once, then wires the image's click handler and
 * a page-change callback that starts or stops recording.
 */
package cs.com.testbluetooth.Music.view;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.Music.AudioRecordDemo;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.Interface.NoParameterCallBack;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.DisplayTools;

public class MusicFragment2 extends BaseFragment {
    private ImageView musicModel;
    /**
     * Static, so the chosen mode is shared by every instance and survives the fragment being
     * recreated. The device gets currentModel + 1, so indexes 0 and 1 are sent as modes 1 and 2.
     */
    private static int currentModel = 0;
    private int[] dataSource = {
            R.drawable.micr_mode_3, R.drawable.micr_mode_2
    };
    private AudioRecordDemo audioRecordDemo;
    private Handler mHandler = new Handler();

    public MusicFragment2() {
        super(R.layout.fragment_music2);
    }

    @Override
    public void initData() {
        audioRecordDemo = new AudioRecordDemo(getActivity());
    }

    @Override
    public void findViewById() {
        musicModel = (ImageView) getContentView().findViewById(R.id.musicModel);
    }

    @Override
    public void setViews() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) musicModel.getLayoutParams();
        // Width and height use the same computation, so the image stays square.
        layoutParams.width = DisplayTools.getHeightWithScale(getActivity(), 375, 235);
        layoutParams.height = DisplayTools.getHeightWithScale(getActivity(), 375, 235);
        musicModel.setLayoutParams(layoutParams);
    }

    @Override
    public void setListener() {
        DevicePresent.getInstance(getActivity()).writeAll(Constant.musicSetting(1, 0, 0, 0, currentModel + 1), true);
        musicModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentModel++;
                // Wraps the index back to 0. With two pictures, taps go 0 → 1 → 0.
                if (currentModel >= dataSource.length) {
                    currentModel = 0;
                }
                musicModel.setImageResource(dataSource[currentModel]);
                // Sending stops before the new mode is written and restarts after the second write.
                audioRecordDemo.stopsend();//模式改变后关闭
                // Both runnables read currentModel when they run, not when they are posted. After
                // quick taps they therefore send the latest mode. The 100 ms and 200 ms delays
                // keep the two writes and the restart in order on the main thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DevicePresent.getInstance(getActivity()).writeAll(Constant.musicSetting(1, 0, 0, 0, currentModel + 1), true);
                    }
                }, 100);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DevicePresent.getInstance(getActivity()).writeAll(Constant.musicSetting(1, 0, 0, 0, currentModel + 1), true);
                        audioRecordDemo.startRecord();
                    }
                }, 200);
            }
        });
        ((MainActivity) getActivity()).setPageChange(new NoParameterCallBack() {
            @Override
            public void callBack() {
                try {
                    // Records only while the shared current page is 4 and stops on any other page.
                    // Exceptions from the recorder are printed and swallowed, so the page change
                    // still completes.
                    if (LocalData.getInstance().currentPage == 4) {
                        audioRecordDemo.startRecord();
                    } else {
                        audioRecordDemo.stopRecord();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
