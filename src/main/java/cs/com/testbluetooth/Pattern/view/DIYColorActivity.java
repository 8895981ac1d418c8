/*
 * Lets the user pick an RGB color from a picker view or six preset swatches, dim it with a
 * brightness slider, and send it to the devices. Every selection stores the unscaled color in
 * currentR/G/B. Unless the screen was opened with the "notNormal" extra, it also writes the
 * brightness-scaled bytes through DevicePresent.writeAll and broadcasts the unscaled color under
 * Constant.COLOR_DATA_CHANGE. The confirm button returns the stored color as the "DIYCOLOR"
 * result. findViewById must run before setViews, setListener and onResume, because all three use
 * the views it fills in.
 */
package cs.com.testbluetooth.Pattern.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cs.com.testbluetooth.BaseActivity;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.DisplayTools;
import cs.com.testbluetooth.common.tools.ImageUtils;
import cs.com.testbluetooth.common.tools.MToast;

/**
 * @Description: 自定义颜色选择界面
 */
public class DIYColorActivity extends BaseActivity {

    private RelativeLayout lightingSettingNav, layoutBack;
    private RelativeLayout layoutSwitch;
    private ColorSelectView diySelectColorView;
    private TextView colorValue;
    private View patternWhite, patternYellow, patternBlue, patternRed, patternGreen, patternBlue1;
    private Button lightingSetting;
    private ImageView lightingSettingBg;
    private SeekBar progress3;//亮度
    private TextView progressTx3;//亮度
    private View selectColor;//选择的颜色
    /**
     * Tracks the last all-on/all-off command the devices accepted. It starts false, so the first
     * switch tap sends "on".
     */
    private boolean allOpenStatus = false;
    /**
     * The unscaled color of the last selection. It defaults to red (255,0,0), so moving the slider
     * before any selection sends scaled red. cachecolor is not read anywhere in this class.
     */
    private int currentR = 255, currentG = 0, currentB = 0, cachecolor=-1;
    /**
     * Set by every preset and picker selection. The confirm button returns a result only when this
     * is true.
     */
    private boolean isSelect = false;
    /**
     * Brightness as a percentage. Each channel is multiplied by brightness / 100f before it is
     * sent, so 100 sends the color unchanged.
     */
    private int brightness = 100;
    /**
     * When true, preset and picker selections only update state and return early, with no device
     * write or broadcast. The slider listener does not check this flag.
     */
    private boolean notNormal = false;
    private RelativeLayout brightnessSeekbar;
    /**
     * Hands the layout resource to BaseActivity, which inflates it.
     */
    public DIYColorActivity() {
        super(R.layout.activity_diy_color);
    }

    @Override
    public void initData() {
        // A missing intent or missing extra leaves notNormal false, so selections are written and
        // broadcast.
        Intent intent = getIntent();
        if (intent != null) {
            notNormal = intent.getBooleanExtra("notNormal", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the row reflects the current page each time the screen
        // returns. When currentPage is 7, the brightness row is made INVISIBLE rather than GONE,
        // so it keeps its space in the layout.
        if(LocalData.getInstance().currentPage == 7){
            brightnessSeekbar.setVisibility(View.INVISIBLE);
        }else{
            brightnessSeekbar.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void findViewById() {
        lightingSettingNav = (RelativeLayout)findViewById(R.id.lightingSettingNav);
        layoutBack = (RelativeLayout)findViewById(R.id.layoutBack);
        layoutSwitch = (RelativeLayout)findViewById(R.id.layoutSwitch);
        diySelectColorView = (ColorSelectView)findViewById(R.id.diySelectColorView);
        colorValue = (TextView)findViewById(R.id.colorValue);
        patternWhite = findViewById(R.id.patternWhite);
        patternYellow = findViewById(R.id.patternYellow);
        patternBlue = findViewById(R.id.patternBlue);
        patternRed = findViewById(R.id.patternRed);
        patternGreen = findViewById(R.id.patternGreen);
        patternBlue1 = findViewById(R.id.patternBlue1);
        lightingSetting = (Button)findViewById(R.id.lightingSetting);
        lightingSettingBg = (ImageView)findViewById(R.id.lightingSettingBg);
        progress3 = (SeekBar)findViewById(R.id.progress3);
        progressTx3 = (TextView)findViewById(R.id.progressTx3);
        selectColor = findViewById(R.id.selectColor);
        brightnessSeekbar = (RelativeLayout)findViewById(R.id.brightnessSeekbar);
    }

    @Override
    public void setViews() {
        // The picker's width and height are computed with the same DisplayTools helper and the
        // same base of 375, from 375 and 235 respectively.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) diySelectColorView.getLayoutParams();
        params.width = DisplayTools.getHeightWithScale(this, 375, 375);
        params.height = DisplayTools.getHeightWithScale(this, 375, 235);
        diySelectColorView.setLayoutParams(params);
        // Top padding equal to the status bar height keeps the navigation bar below the system
        // status bar.
        lightingSettingNav.setPadding(0, getStatusHeight(), 0, 0);
        // The stored user background replaces the layout's default image only when it is not an
        // empty string.
        if (!"".equals(LocalData.getInstance().getUserBg())) {
            ImageUtils.setImage2Iv(LocalData.getInstance().getUserBg(), this, lightingSettingBg);
        }
        // The slider maps progress i to brightness i + 1, so the default brightness of 100 sits at
        // progress 99.
        progress3.setProgress(brightness - 1);
        progressTx3.setText(getString(R.string.brightness1,brightness));
    }

    @Override
    public void setListener() {
        // The six preset handlers share one body and differ only in the RGB triple: patternBlue is
        // 0,255,255 and patternBlue1 is 0,0,255. Unlike the picker, they do not update the
        // colorValue text or the selectColor swatch.
        patternWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preset buttons, like the picker, store the raw color and scale only what is
                // sent. At brightness 50, white goes out as 127,127,127, since 255 * 0.5f = 127.5
                // truncates.
                float current = brightness / 100f;
                currentR = 255;
                currentG =255;
                currentB = 255;
                isSelect = true;
                // The return comes after the color and isSelect are stored, so in notNormal mode
                // the confirm button still returns the preset.
                if (notNormal) {
                    return;
                }
                // The float-to-byte cast keeps the low eight bits: 255 * 1.0f becomes the byte -1,
                // which has the bit pattern 0xFF that Constant.getColor receives.
                byte[] colorBytes = Constant.getColor((byte) (currentR * current), (byte) (currentG * current),
                        (byte) (currentB * current));
                DevicePresent.getInstance(DIYColorActivity.this).writeAll(colorBytes,true);

                // The broadcast carries the unscaled color; only the device write is dimmed.
                int colorCode = Color.rgb(currentR, currentG, currentB);
                Intent intentColor = new Intent();
                intentColor.setAction(Constant.COLOR_DATA_CHANGE);
                intentColor.putExtra("color", colorCode);
                sendBroadcast(intentColor);
            }
        });
        patternYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float current = brightness / 100f;
                currentR = 255;
                currentG =  255;
                currentB = 0;
                isSelect = true;
                if (notNormal) {
                    return;
                }
                byte[] colorBytes = Constant.getColor((byte) (currentR * current), (byte) (currentG * current),
                        (byte) (currentB * current));
                DevicePresent.getInstance(DIYColorActivity.this).writeAll(colorBytes,true);

                int colorCode = Color.rgb(currentR, currentG, currentB);
                Intent intentColor = new Intent();
                intentColor.setAction(Constant.COLOR_DATA_CHANGE);
                intentColor.putExtra("color", colorCode);
                sendBroadcast(intentColor);
            }
        });
        patternBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float current = brightness / 100f;
                currentR = 0;
                currentG = 255;
                currentB = 255;
                isSelect = true;
                if (notNormal) {
                    return;
                }
                byte[] colorBytes = Constant.getColor((byte) (currentR * current), (byte) (currentG * current),
                        (byte) (currentB * current));
                DevicePresent.getInstance(DIYColorActivity.this).writeAll(colorBytes,true);

                int colorCode = Color.rgb(currentR, currentG, currentB);
                Intent intentColor = new Intent();
                intentColor.setAction(Constant.COLOR_DATA_CHANGE);
                intentColor.putExtra("color", colorCode);
                sendBroadcast(intentColor);
            }
        });
        patternRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float current = brightness / 100f;
                currentR = 255;
                currentG = 0;
                currentB = 0;
                isSelect = true;
                if (notNormal) {
                    return;
                }
                byte[] colorBytes = Constant.getColor((byte) (currentR * current), (byte) (currentG * current),
                        (byte) (currentB * current));
                DevicePresent.getInstance(DIYColorActivity.this).writeAll(colorBytes,true);

                int colorCode = Color.rgb(currentR, currentG, currentB);
                Intent intentColor = new Intent();
                intentColor.setAction(Constant.COLOR_DATA_CHANGE);
                intentColor.putExtra("color", colorCode);
                sendBroadcast(intentColor);
            }
        });
        patternGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float current = brightness / 100f;
                currentR = 0;
                currentG = 255;
                currentB = 0;
                isSelect = true;
                if (notNormal) {
                    return;
                }
                byte[] colorBytes = Constant.getColor((byte) (currentR * current), (byte) (currentG * current),
                        (byte) (currentB * current));
                DevicePresent.getInstance(DIYColorActivity.this).writeAll(colorBytes,true);

                int colorCode = Color.rgb(currentR, currentG, currentB);
                Intent intentColor = new Intent();
                intentColor.setAction(Constant.COLOR_DATA_CHANGE);
                intentColor.putExtra("color", colorCode);
                sendBroadcast(intentColor);
            }
        });
        patternBlue1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float current = brightness / 100f;
                currentR = 0;
                currentG = 0;
                currentB = 255;
                isSelect = true;
                if (notNormal) {
                    return;
                }
                byte[] colorBytes = Constant.getColor((byte) (currentR * current), (byte) (currentG * current),
                        (byte) (currentB * current));
                DevicePresent.getInstance(DIYColorActivity.this).writeAll(colorBytes,true);

                int colorCode = Color.rgb(currentR, currentG, currentB);
                Intent intentColor = new Intent();
                intentColor.setAction(Constant.COLOR_DATA_CHANGE);
                intentColor.putExtra("color", colorCode);
                sendBroadcast(intentColor);
            }
        });
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without calling setResult leaves the caller with RESULT_CANCELED.
                DIYColorActivity.this.finish();
            }
        });

        // The picker passes the chosen color as a boxed int. The scaled outputs are computed from
        // it, and the raw components are stored. For example, picking 200,100,50 at brightness 40
        // stores 200,100,50, shows those values in the text, and sends 80,40,20.
        diySelectColorView.setColorCallBack(new OneParameterCallBack() {
            @Override
            public void callBack(Object o) {
                float current = brightness / 100f;
                int color = (int) o;
                currentR = Color.red(color);
                currentG = Color.green(color);
                currentB = Color.blue(color);
                int redOut = (int) (Color.red(color) * current);
                int greenOut = (int) (Color.green(color) * current);
                int blueOut = (int) (Color.blue(color) * current);
                colorValue.setText("R：" + currentR + " G：" + currentG + " B：" + currentB);
                // The swatch is shown on the first pick and stays visible after that.
                if(selectColor.getVisibility()==View.GONE){
                    selectColor.setVisibility(View.VISIBLE);
                }
                // The cast requires selectColor's background to be a GradientDrawable, otherwise
                // it throws ClassCastException. The fill is set to the unscaled color.
                GradientDrawable myGrad = (GradientDrawable)selectColor.getBackground();
                myGrad.setColor(Color.rgb(currentR,currentG,currentB));

                isSelect = true;
                if (notNormal) {
                    return;
                }
                byte[] colorByte = Constant.getColor((byte) redOut, (byte) greenOut, (byte) blueOut);
                DevicePresent.getInstance(DIYColorActivity.this).writeAll(colorByte,true);

                Intent intentColor = new Intent();
                intentColor.setAction(Constant.COLOR_DATA_CHANGE);
                // The picker's int is broadcast as received, while the presets rebuild theirs with
                // Color.rgb.
                intentColor.putExtra("color", color);
                sendBroadcast(intentColor);
            }
        });
        layoutSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] byteArray;
                // Sends "off" when the lights are recorded as on, and "on" otherwise.
                if (allOpenStatus) {
                    //发送指令，全关灯
                    byteArray = Constant.openLight(false);
                } else {
                    //发送指令，全开
                    byteArray = Constant.openLight(true);
                }
                // The flag flips only when writeAll reports success, so a failed write leaves the
                // next tap sending the same command again.
                if (DevicePresent.getInstance(DIYColorActivity.this).writeAll(byteArray,true)) {
                    allOpenStatus = !allOpenStatus;
                }
            }
        });
        lightingSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is whatever is stored in currentR/G/B: the raw color picked, by
                // preset or picker. Without any selection, only a toast is shown and the screen stays open.
                if (isSelect) {
                    Intent intent = new Intent();
                    intent.putExtra("DIYCOLOR", Color.rgb(currentR, currentG, currentB));
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    MToast.toast(DIYColorActivity.this, getString(R.string.selectColor));
            }
        });
        // Runs on every progress change, whether it comes from the user or from code, because the
        // fromUser flag is ignored.
        progress3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 maps to brightness 1, so the slider never sends a full zero.
                progressTx3.setText(getString(R.string.brightness1, (i + 1)));
                brightness = i + 1;
                float current = brightness / 100f;
                // Rescales the stored unscaled color. For example, stored 255,0,0 at progress 49
                // gives brightness 50 and sends 127,0,0, because 127.5 truncates.
                int redOut = (int) (currentR * current);
                int greenOut = (int) (currentG * current);
                int blueOut = (int) (currentB * current);
                byte[] colorByte = Constant.getColor((byte) redOut, (byte) greenOut, (byte) blueOut);
                DevicePresent.getInstance(DIYColorActivity.this).writeAll(colorByte,true);

                // Logs the scaled values actually sent, at error level.
                Log.e("--", "cachecurrentR=" + redOut + " cachecurrentG=" + greenOut + " cachecurrentB=" + blueOut);

                // As with the selections, the broadcast carries the unscaled color, not the dimmed
                // bytes.
                int colorCode = Color.rgb(currentR, currentG , currentB);
                Intent intentColor = new Intent();
                intentColor.setAction(Constant.COLOR_DATA_CHANGE);
                intentColor.putExtra("color", colorCode);
                sendBroadcast(intentColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
