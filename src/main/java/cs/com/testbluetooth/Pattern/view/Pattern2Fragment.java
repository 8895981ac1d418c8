/*
 * Shows a color page that sends colors to a connected light through DevicePresent and mirrors each
 * pick in MainActivity via changeColor. Colors come from six fixed swatches, a color wheel, six
 * user-defined slots saved in LocalData, and a broadcast that picks a random color. currentR,
 * currentG and currentB hold the last chosen color and are shared by every path, so the brightness
 * slider re-sends whichever color was picked last. findViewById must run before setViews and
 * setListener because both use the views it stores. Tapping an empty slot opens DIYColorActivity,
 * and onActivityResult fills the slot recorded in currentIndex.
 */
package cs.com.testbluetooth.Pattern.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.DisplayTools;
import cs.com.testbluetooth.common.tools.MToast;

/**
 * Fragment built on the fragment_pattern2 layout passed to BaseFragment in the constructor.
 */
public class Pattern2Fragment extends BaseFragment {


    /**
     * Created and registered in onActivityCreated and unregistered in onDestroyView, so it must be
     * set before onDestroyView runs.
     */
    DeviceDataChangeBroadCast receiver;

    private ColorSelectView2 selectColorView;
    private View diyColor1, diyColor2, diyColor3, diyColor4, diyColor5, diyColor6;
    /**
     * select points to the marker now shown, so setSelect can hide it when another swatch or slot
     * is picked.
     */
    private ImageView select, select1;

    /**
     * Slot views at indexes 0 to 5; the same index is the key for the slot's color in LocalData
     * and the value stored in currentIndex.
     */
    private View diyData[] = new View[6];

    /**
     * Last chosen color, one 0 to 255 value per channel. It starts as red, is overwritten by every
     * color source, and is scaled by brightness when re-sent.
     */
    private int currentR = 255;
    private int currentG = 0;
    private int currentB = 0;
    private TextView showRGB;
    /**
     * Slot waiting for a DIYColorActivity result; only gotoDIYColorActivity sets it, just before
     * the launch.
     */
    private int currentIndex = 0;

    private View patternWhite;
    private ImageView whiteSelect;
    private View patternYellow;
    private ImageView yellowSelect;
    private View patternBlue;
    private ImageView blueSelect;
    private View patternRed;
    private ImageView redSelect;
    private View patternGreen;
    private ImageView greenSelect;
    private View patternBlue1;
    private ImageView blue1Select;

    /**
     * Brightness slider; its progress is always one less than the brightness stored in LocalData.
     */
    private SeekBar progress3;
    private TextView progressTx3;
    private ImageView select2, select3, select4, select5, select6;


    public Pattern2Fragment() {
        super(R.layout.fragment_pattern2);
    }


    @Override
    public void findViewById() {

        // Looks up and sizes every view. The later setup methods rely on the fields assigned here.
        selectColorView = (ColorSelectView2) getContentView().findViewById(R.id.selectColorView);

        View standardColorLayout = getContentView().findViewById(R.id.standardColorLayout);

        // Both swatch rows get the same (375, 40) height that setDivView and setStandardView give
        // each swatch box, so one swatch fills a row's height.
        ViewGroup.LayoutParams lp1 = standardColorLayout.getLayoutParams();
        lp1.height = DisplayTools.getHeightWithScale(getActivity(), 375, 40);

        View diyColorLayout = getContentView().findViewById(R.id.diyColorLayout);

        ViewGroup.LayoutParams lp2 = diyColorLayout.getLayoutParams();
        lp2.height = DisplayTools.getHeightWithScale(getActivity(), 375, 40);


        // Every slot starts with the add icon; setViews then replaces it with a saved color
        // wherever LocalData has one.
        diyColor1 = setDivView(R.id.diyColor1);
        diyColor1.findViewById(R.id.colorView).setBackgroundResource(R.drawable.light_add);
        select1 = (ImageView) diyColor1.findViewById(R.id.colorSelect);

        diyColor2 = setDivView(R.id.diyColor2);
        diyColor2.findViewById(R.id.colorView).setBackgroundResource(R.drawable.light_add);
        select2 = (ImageView) diyColor2.findViewById(R.id.colorSelect);

        diyColor3 = setDivView(R.id.diyColor3);
        diyColor3.findViewById(R.id.colorView).setBackgroundResource(R.drawable.light_add);
        select3 = (ImageView) diyColor3.findViewById(R.id.colorSelect);

        diyColor4 = setDivView(R.id.diyColor4);
        diyColor4.findViewById(R.id.colorView).setBackgroundResource(R.drawable.light_add);
        select4 = (ImageView) diyColor4.findViewById(R.id.colorSelect);

        diyColor5 = setDivView(R.id.diyColor5);
        diyColor5.findViewById(R.id.colorView).setBackgroundResource(R.drawable.light_add);
        select5 = (ImageView) diyColor5.findViewById(R.id.colorSelect);

        diyColor6 = setDivView(R.id.diyColor6);
        diyColor6.findViewById(R.id.colorView).setBackgroundResource(R.drawable.light_add);
        select6 = (ImageView) diyColor6.findViewById(R.id.colorSelect);

        // The array order must match the slot indexes used in setListener and in LocalData.
        diyData[0] = diyColor1;
        diyData[1] = diyColor2;
        diyData[2] = diyColor3;
        diyData[3] = diyColor4;
        diyData[4] = diyColor5;
        diyData[5] = diyColor6;

        progress3 = (SeekBar) getContentView().findViewById(R.id.progress3);
        progressTx3 = (TextView) getContentView().findViewById(R.id.progressTx3);

        // Each fixed swatch is painted with its shape drawable and sized like the slots.
        patternWhite = setStandardView(R.id.patternWhite, R.id.colorView, R.drawable.shape_color_white);
        whiteSelect = (ImageView) patternWhite.findViewById(R.id.colorSelect);
        patternYellow = setStandardView(R.id.patternYellow, R.id.colorView, R.drawable.shape_color_yellow);
        yellowSelect = (ImageView) patternYellow.findViewById(R.id.colorSelect);
        patternBlue = setStandardView(R.id.patternBlue, R.id.colorView, R.drawable.shape_color_blue);
        blueSelect = (ImageView) patternBlue.findViewById(R.id.colorSelect);
        patternRed = setStandardView(R.id.patternRed, R.id.colorView, R.drawable.shape_color_red);
        redSelect = (ImageView) patternRed.findViewById(R.id.colorSelect);
        patternGreen = setStandardView(R.id.patternGreen, R.id.colorView, R.drawable.shape_color_green);
        greenSelect = (ImageView) patternGreen.findViewById(R.id.colorSelect);
        patternBlue1 = setStandardView(R.id.patternBlue1, R.id.colorView, R.drawable.shape_color_blue1);
        blue1Select = (ImageView) patternBlue1.findViewById(R.id.colorSelect);
        showRGB = (TextView) getContentView().findViewById(R.id.showRGB);

    }


    /**
     * Sizes a slot's frame, its color view and its selection marker with design values 40, 35 and
     * 13. The background is left to the caller.
     */
    private View setDivView(int layoutId) {
        View divView = getContentView().findViewById(layoutId);
        divView.getLayoutParams().width = DisplayTools.getHeightWithScale(getActivity(), 375, 40);
        divView.getLayoutParams().height = DisplayTools.getHeightWithScale(getActivity(), 375, 40);

        divView.findViewById(R.id.colorView).getLayoutParams().width = DisplayTools.getHeightWithScale(getActivity(), 375, 35);
        divView.findViewById(R.id.colorView).getLayoutParams().height = DisplayTools.getHeightWithScale(getActivity(), 375, 35);

        divView.findViewById(R.id.colorSelect).getLayoutParams().width = DisplayTools.getHeightWithScale(getActivity(), 375, 13);
        divView.findViewById(R.id.colorSelect).getLayoutParams().height = DisplayTools.getHeightWithScale(getActivity(), 375, 13);

        return divView;
    }

    /**
     * Sizes the view the same way as setDivView. It also sets the background of the child found by
     * colorViewId to res.
     */
    private View setStandardView(int layoutId, int colorViewId, int res) {
        View divView = getContentView().findViewById(layoutId);
        divView.findViewById(colorViewId).setBackgroundResource(res);
        divView.getLayoutParams().width = DisplayTools.getHeightWithScale(getActivity(), 375, 40);
        divView.getLayoutParams().height = DisplayTools.getHeightWithScale(getActivity(), 375, 40);
        divView.findViewById(R.id.colorView).getLayoutParams().width = DisplayTools.getHeightWithScale(getActivity(), 375, 35);
        divView.findViewById(R.id.colorView).getLayoutParams().height = DisplayTools.getHeightWithScale(getActivity(), 375, 35);

        divView.findViewById(R.id.colorSelect).getLayoutParams().width = DisplayTools.getHeightWithScale(getActivity(), 375, 13);
        divView.findViewById(R.id.colorSelect).getLayoutParams().height = DisplayTools.getHeightWithScale(getActivity(), 375, 13);

        return divView;
    }


    @Override
    public void setViews() {
        // The cast requires the wheel's parent to be a RelativeLayout; the wheel is made square at
        // design size 180.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectColorView.getLayoutParams();
        params.width = DisplayTools.getHeightWithScale(getActivity(), 375, 180);
        params.height = DisplayTools.getHeightWithScale(getActivity(), 375, 180);
        selectColorView.setLayoutParams(params);
        // Paints saved colors into the slots; empty slots keep the add icon set in findViewById.
        for (int i = 0; i < diyData.length; i++) {
            setDIYColor(i);
        }
        // Restores the slider and label from the stored brightness each time the views are set up;
        // the slider is zero-based, the stored brightness one-based.
        progress3.setProgress(LocalData.getInstance().getColorBrightness() - 1);
        progressTx3.setText(getString(R.string.brightness1, LocalData.getInstance().getColorBrightness()));
    }

    @Override
    public void setListener() {

        // A tap sends a saved slot color or opens the editor for an empty slot, and a long press
        // clears the slot. The index passed is the slot's position in diyData.
        diyColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDIYColorActivity(0);
            }
        });
        diyColor1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearColor(0);
                return true;
            }
        });
        diyColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDIYColorActivity(1);
            }
        });
        diyColor2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearColor(1);
                return true;
            }
        });
        diyColor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDIYColorActivity(2);
            }
        });
        diyColor3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearColor(2);
                return true;
            }
        });
        diyColor4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDIYColorActivity(3);
            }
        });
        diyColor4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearColor(3);
                return true;
            }
        });
        diyColor5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDIYColorActivity(4);
            }
        });
        diyColor5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearColor(4);
                return true;
            }
        });
        diyColor6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDIYColorActivity(5);
            }
        });
        diyColor6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearColor(5);
                return true;
            }
        });

        // Each fixed swatch stores its color, moves the marker, sends the color with the slider's
        // one-based brightness through writeColor, and updates MainActivity. Unlike the wheel and
        // slot paths, the channels go out unscaled, with brightness as a separate argument.
        patternWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(255, 255, 255);
                setSelect(whiteSelect);
                // Progress 0 gives brightness 1, and progress 99 gives 100.
                int currentBrightness = (progress3.getProgress() + 1);   //当前亮度
                DevicePresent.getInstance(getActivity()).writeColor(currentR, currentG, currentB, true, currentBrightness);
                ((MainActivity) getActivity()).changeColor(Color.rgb(currentR, currentG, currentB));
            }
        });

        patternYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(255, 255, 0);
                setSelect(yellowSelect);
                int currentBrightness = (progress3.getProgress() + 1);   //当前亮度
                DevicePresent.getInstance(getActivity()).writeColor(currentR, currentG, currentB, true, currentBrightness);
                ((MainActivity) getActivity()).changeColor(Color.rgb(currentR, currentG, currentB));
            }
        });

        patternBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(0, 255, 255);
                setSelect(blueSelect);
                int currentBrightness = (progress3.getProgress() + 1);   //当前亮度
                DevicePresent.getInstance(getActivity()).writeColor(currentR, currentG, currentB, true, currentBrightness);
                ((MainActivity) getActivity()).changeColor(Color.rgb(currentR, currentG, currentB));
            }
        });

        patternRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(255, 0, 0);
                setSelect(redSelect);
                int currentBrightness = (progress3.getProgress() + 1);   //当前亮度
                DevicePresent.getInstance(getActivity()).writeColor(currentR, currentG, currentB, true, currentBrightness);
                ((MainActivity) getActivity()).changeColor(Color.rgb(currentR, currentG, currentB));
            }
        });

        patternGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(0, 255, 0);
                setSelect(greenSelect);
                int currentBrightness = (progress3.getProgress() + 1);   //当前亮度
                DevicePresent.getInstance(getActivity()).writeColor(currentR, currentG, currentB, true, currentBrightness);
                ((MainActivity) getActivity()).changeColor(Color.rgb(currentR, currentG, currentB));
            }
        });

        patternBlue1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(0, 0, 255);
                setSelect(blue1Select);
                int currentBrightness = (progress3.getProgress() + 1);   //当前亮度
                DevicePresent.getInstance(getActivity()).writeColor(currentR, currentG, currentB, true, currentBrightness);
                ((MainActivity) getActivity()).changeColor(Color.rgb(currentR, currentG, currentB));
            }
        });


        // For a wheel color, the extracted channels update the label and are each multiplied by
        // stored brightness / 100 before the byte cast. Example: brightness 50 and red 255 give
        // 127.5, which casts to 127.
        selectColorView.setColorCallBack(new OneParameterCallBack() {
            @Override
            public void callBack(Object color) {
                int colorInt = (Integer) color;
                ((MainActivity) getActivity()).changeColor(colorInt);
                float currentBrightness = (float) (LocalData.getInstance().getColorBrightness() / 100.0);   //当前亮度
                currentR = Color.red(colorInt);
                currentG = Color.green(colorInt);
                currentB = Color.blue(colorInt);
                showRGB.setText("R : " + currentR + " G : " + currentG + " B : " + currentB);
                // The float is narrowed through int, and a byte keeps only the low 8 bits, so 255
                // becomes -1, the same 0xFF bit pattern.
                byte[] cmd = Constant.getColor((byte) (currentR * currentBrightness), (byte) (currentG * currentBrightness), (byte) (currentB * currentBrightness));
                DevicePresent.getInstance(getActivity()).writeAll(cmd, true);
            }
        });


        progress3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; nothing is stored or sent until the touch ends.
                progressTx3.setText(getString(R.string.brightness1, progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stores the one-based value first, then reads it back to scale the last chosen
                // color and re-send it, so the light takes the new brightness without a new pick.
                // Example: progress 74 stores 75 and scales a channel of 200 to 150.
                LocalData.getInstance().setColorBrightness(seekBar.getProgress() + 1);
                float currentBrightness = (float) (LocalData.getInstance().getColorBrightness() / 100.0);   //当前亮度
                // Brightness above 100 is clamped to full, so a sent channel never exceeds its
                // chosen value.
                if (currentBrightness > 1) {
                    currentBrightness = 1;
                }
                byte[] cmd = Constant.getColor((byte) (currentR * currentBrightness), (byte) (currentG * currentBrightness), (byte) (currentB * currentBrightness));

                DevicePresent.getInstance(getActivity()).writeAll(cmd, true);
            }
        });
    }

    /**
     * Only stores the channels; each caller does its own sending.
     */
    private void setColor(int r, int g, int b) {
        currentR = r;
        currentG = g;
        currentB = b;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and cancelled results, only reach super.
        if (requestCode == Constant.DIYREQUESTID && resultCode == Activity.RESULT_OK) {
            // If the extra is missing, the -1 default gives 255 in each channel.
            int rgb = data.getIntExtra("DIYCOLOR", -1);
            ((MainActivity) getActivity()).changeColor(rgb);
            int r = Color.red(rgb);
            int g = Color.green(rgb);
            int b = Color.blue(rgb);
            // currentIndex was set by gotoDIYColorActivity before the launch, so the result fills
            // the slot that was tapped.
            View colorView = diyData[currentIndex].findViewById(R.id.colorView);
            // Switches to the plain shape first; mutate gives this view its own drawable state, so
            // setColor does not recolor other views that use shape_color_default.
            colorView.setBackgroundResource(R.drawable.shape_color_default);

            ((GradientDrawable) colorView.getBackground().mutate()).setColor(Color.rgb(r, g, b));

            // Saved per slot; setDIYColor and gotoDIYColorActivity read it back by the same index.
            LocalData.getInstance().putDIYColorData(currentIndex, rgb);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * For a saved slot, loads its color into the current channels, sends it scaled by clamped
     * brightness, updates MainActivity and moves the marker there. For an empty slot, records the
     * index and opens DIYColorActivity with DIYREQUESTID so onActivityResult can match the result.
     */
    private void gotoDIYColorActivity(int index) {
        if (LocalData.getInstance().containDIYColor(index)) {
            int rgb = LocalData.getInstance().getDIYColorData(index);
            int r = Color.red(rgb);
            int g = Color.green(rgb);
            int b = Color.blue(rgb);
            currentR = r;
            currentG = g;
            currentB = b;
            float currentBrightness = (float) (LocalData.getInstance().getColorBrightness() / 100.0);   //当前亮度
            if (currentBrightness > 1) {
                currentBrightness = 1;
            }
            byte[] cmd = Constant.getColor((byte) (currentR * currentBrightness), (byte) (currentG * currentBrightness), (byte) (currentB * currentBrightness));
            DevicePresent.getInstance(getActivity()).writeAll(cmd, true);
            ((MainActivity) getActivity()).changeColor(rgb);
            setSelect((ImageView) diyData[index].findViewById(R.id.colorSelect));
        } else {
            currentIndex = index;
            Intent intent = new Intent(getActivity(), DIYColorActivity.class);
            startActivityForResult(intent, Constant.DIYREQUESTID);
        }
    }

    /**
     * Paints a saved slot with the same mutate-then-setColor steps as onActivityResult; does
     * nothing for an empty slot.
     */
    private void setDIYColor(int index) {
        if (LocalData.getInstance().containDIYColor(index)) {
            int rgb = LocalData.getInstance().getDIYColorData(index);
            int r = Color.red(rgb);
            int g = Color.green(rgb);
            int b = Color.blue(rgb);
            View colorView = diyData[index].findViewById(R.id.colorView);
            colorView.setBackgroundResource(R.drawable.shape_color_default);
            ((GradientDrawable) colorView.getBackground().mutate()).setColor(Color.rgb(r, g, b));
        }
    }


    /**
     * Removes the saved color and restores the add icon, so the next tap on this slot opens the
     * editor again.
     */
    private void clearColor(int index) {
        LocalData.getInstance().removeDIYColorData(index);
        View colorView = diyData[index].findViewById(R.id.colorView);
        colorView.setBackgroundResource(R.drawable.light_add);
        MToast.toast(getActivity(), getResources().getString(R.string.clearcolor));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered on the activity, so it only hears COLOR_CHANGE_CALLBACK and stays active
        // until onDestroyView unregisters it.
        receiver = new DeviceDataChangeBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.COLOR_CHANGE_CALLBACK);
        getActivity().registerReceiver(receiver, intentFilter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        getActivity().unregisterReceiver(receiver);
    }


    /**
     * On COLOR_CHANGE_CALLBACK, replaces the current color with a random one and sends it scaled
     * by clamped brightness. The label and MainActivity are not updated on this path.
     */
    public class DeviceDataChangeBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.COLOR_CHANGE_CALLBACK.equals(intent.getAction())) {
                // Math.random() is below 1, so each channel falls between 0 and 255 inclusive.
                currentR = (int) (Math.random() * 256);
                currentG = (int) (Math.random() * 256);
                currentB = (int) (Math.random() * 256);
                Log.i("shark", " currentR = " + currentR + " currentG = " + currentG + " currentB = " + currentB);
                float brightness = (float) (LocalData.getInstance().getColorBrightness() / 100.0);   //当前亮度
                if (brightness > 1) {
                    brightness = 1;
                }
                byte[] cmd = Constant.getColor((byte) (currentR * brightness), (byte) (currentG * brightness), (byte) (currentB * brightness));
                DevicePresent.getInstance(getActivity()).writeAll(cmd, true);
            }
        }
    }

    /**
     * Keeps one marker visible: hides the previous marker, shows the new one and remembers it. A
     * null argument changes nothing.
     */
    private void setSelect(ImageView select2) {

        if (select2 == null) {
            return;
        }


        // The null check covers the first call, when no marker has been shown yet.
        if (select != null && (select.getVisibility() != View.GONE)) {
            select.setVisibility(View.GONE);
        }

        select2.setVisibility(View.VISIBLE);

        select = select2;

    }

    /**
     * Nothing is loaded here; saved slot colors and brightness are read in setViews.
     */
    @Override
    public void initData() {

    }
}
