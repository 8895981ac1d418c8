/*
 * Edits a 16-cell custom light pattern and sends it to the connected device. initData loads the
 * mode, each cell's color and each cell's enabled flag from mApplication.settings into dataSource,
 * which ImageAdapter shows in a 4-by-4 grid. findViewById then restores the seek bars and selects
 * the tab for the stored mode, so it relies on initData having run first. Tapping a cell opens
 * DIYColorActivity, and onActivityResult writes the chosen RGB back into the cell at currentIndex;
 * a long press turns a cell off. lightingSetting saves everything to settings and writes the frame
 * from generateCommand, while releasing either seek bar sends only a speed and brightness command.
 */
package cs.com.testbluetooth.Pattern.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.Pattern.Adapter.ImageAdapter;
import cs.com.testbluetooth.Pattern.model.DivColor;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.DisplayTools;

import java.util.ArrayList;
import java.util.List;

public class Pattern3Fragment extends BaseFragment implements View.OnClickListener {
	private GridView diyColorGv;
	private TextView patternTabBar1, patternTabBar3, patternTabBar4;
	private Button lightingSetting;
	private TextView speedValue, brightnessValue;
	private SeekBar speedProgress, brightnessProgress;
	/**
	 * Both hold seek bar progress plus one, so they are never below 1; speed is sent inverted as
	 * 100 - speed.
	 */
	private int speed = 1, brightness = 1;
	/**
	 * Holds MODE1, MODE2 or MODE3; tab clicks change it only in memory, and it reaches settings
	 * and the device when lightingSetting is clicked.
	 */
	public byte currentMode = MODE1;
	private TextView selectTab;
	private List<DivColor> dataSource;
	private ImageAdapter adapter;
	/**
	 * Grid position of the last tapped cell; onActivityResult reads it to know which cell receives
	 * the returned color.
	 */
	private int currentIndex;
	/**
	 * Mode values stored under "colormod" and written to byte 49 of the frame; patternTabBar1, 3
	 * and 4 select them in that order.
	 */
	private final static byte MODE1 = 2, MODE2 = 3, MODE3 = 4;
	public GlobalApplication mApplication;

	public Pattern3Fragment() {
		super(R.layout.fragment_pattern3);
	}

	@Override
	public void initData() {
		Log.e("333", "initData");
		mApplication = (GlobalApplication) getActivity().getApplication();
		// Falls back to MODE1 when nothing is stored; a stored value other than 2, 3 or 4 leaves
		// no tab selected in findViewById.
		currentMode = (byte) mApplication.settings.getInt("colormod",
				MODE1);
		Log.e("mDivColor", "currentMode  " + currentMode);
		dataSource = new ArrayList<>();
		// Always builds exactly 16 cells, matching the 48 color bytes generateCommand fills; a
		// cell with nothing saved defaults to black and disabled.
		for (int i = 0; i < 16; i++) {
			int color = mApplication.settings.getInt("color" + i, Color.BLACK);
			boolean isC = mApplication.settings.getBoolean("iscolor" + i, false);
			Log.e("isC", "isC =" +isC+" color="+color);
			dataSource.add(new DivColor(isC, color));
		}
		adapter = new ImageAdapter(getActivity(), dataSource);
		
	}

	@Override
	public void findViewById() {
		Log.e("333", "findViewById");
		Log.e("333", "currentMode  " + currentMode);
		diyColorGv = (GridView) getContentView().findViewById(R.id.diyColorGv);

		patternTabBar1 = (TextView) getContentView().findViewById(
				R.id.patternTabBar1);
		patternTabBar3 = (TextView) getContentView().findViewById(
				R.id.patternTabBar3);
		patternTabBar4 = (TextView) getContentView().findViewById(
				R.id.patternTabBar4);
		lightingSetting = (Button) getContentView().findViewById(
				R.id.lightingSetting);
		speedValue = (TextView) getContentView().findViewById(R.id.speedValue);
		speedProgress = (SeekBar) getContentView().findViewById(
				R.id.speedProgress);
		brightnessValue = (TextView) getContentView()
				.findViewById(R.id.brightnessValue);
		brightnessProgress = (SeekBar) getContentView().findViewById(
				R.id.brightnessProgress);

		// Settings keep the raw progress while the labels show progress plus one, e.g. stored 4
		// shows 5. speed and brightness are set directly here because the seek bar listeners
		// ignore changes made outside a touch.
		speedProgress.setProgress(mApplication.settings.getInt(
				"speedProgress", 1));
		brightnessProgress.setProgress(mApplication.settings.getInt(
				"brightnessProgress", 1));
		speed = speedProgress.getProgress() + 1;
		brightness = brightnessProgress.getProgress() + 1;
		speedValue.setText("" + (speedProgress.getProgress() + 1));
		brightnessValue.setText("" + (brightnessProgress.getProgress() + 1));
		if (currentMode == MODE1) {
			Log.e("333", "currentMode2  -" + currentMode);
			setSelect(patternTabBar1);
		} else if (currentMode == MODE2) {
			Log.e("333", "currentMode3  -" + currentMode);
			setSelect(patternTabBar3);
		} else if (currentMode == MODE3) {
			Log.e("333", "currentMode4  -" + currentMode);
			setSelect(patternTabBar4);
		}
	}

	@Override
	public void setViews() {

		diyColorGv.setAdapter(adapter);
		// space is a third of the scaled cell size under integer division, e.g. 31 gives 10; each
		// side fits four cells and five gaps, so 31*4 + 10*5 = 174. The cast requires the grid's
		// parent to be a RelativeLayout.
		int space = DisplayTools.getHeightWithScale(getActivity(), 10, 1) / 3;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) diyColorGv
				.getLayoutParams();
		params.width = DisplayTools.getHeightWithScale(getActivity(), 10, 1)
				* 4 + space * 5;
		params.height = DisplayTools.getHeightWithScale(getActivity(), 10, 1)
				* 4 + space * 5;
		params.setMargins(space * 2, space, 0, 0);
		diyColorGv.setLayoutParams(params);
		diyColorGv.setHorizontalSpacing(space);
		diyColorGv.setVerticalSpacing(space);
	}

	@Override
	public void setListener() {
		patternTabBar1.setOnClickListener(this);
		patternTabBar3.setOnClickListener(this);
		patternTabBar4.setOnClickListener(this);
		lightingSetting.setOnClickListener(this);

		diyColorGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The result arrives later in onActivityResult, so recording currentIndex after
				// starting the activity is still in time.
				Intent in = new Intent(getActivity(), DIYColorActivity.class);
				in.putExtra("notNormal", true);
				startActivityForResult(in, Constant.DIYREQUESTID);
				currentIndex = position;
				LocalData.getInstance().currentPage = 7;
			}
		});

		/**
		 * 长按事件，使单个灯失效
		 */

		diyColorGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the flag is cleared and the stored color stays; generateCommand sends zeros
				// for a disabled cell.
				dataSource.get(position).setColor(false);
				adapter.notifyDataSetChanged();
				LocalData.getInstance().currentPage = 7;
				return true;
			}
		});
		speedProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// True only between the start and stop of a touch, so progress changes made by code do
			// not alter speed or the label.
			private boolean canChange = false;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				canChange = false;
				// The command is built from speed and brightness only, with speed inverted:
				// progress 0 gives speed 1 and a byte of 99.
				DevicePresent
						.getInstance(getActivity())
						.writeAll(
								Constant.getFantasy((byte) (100 - speed),
										(byte) brightness), true, 1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				canChange = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!canChange) {
					return;
				}
				speed = progress + 1;
				speedValue.setText("" + speed);
			}
		});

		brightnessProgress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					private boolean canChange = false;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						canChange = false;
						// Sends the same command as the speed bar, so releasing either bar sends
						// both current values.
						DevicePresent
								.getInstance(getActivity())
								.writeAll(
										Constant.getFantasy((byte) (100 - speed),
												(byte) brightness), true, 1);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						canChange = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (!canChange) {
							return;
						}
						brightness = progress + 1;
						brightnessValue.setText("" + brightness);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.patternTabBar1) {
			Log.e("333", "11");
			currentMode = MODE1;
			setSelect(patternTabBar1);
		} else if (v.getId() == R.id.patternTabBar3) {
			Log.e("333", "22");
			currentMode = MODE2;
			setSelect(patternTabBar3);
		} else if (v.getId() == R.id.patternTabBar4) {
			Log.e("333", "33");
			currentMode = MODE3;
			setSelect(patternTabBar4);
		} else if (v.getId() == R.id.lightingSetting) {
			// The key layout matches initData: "color"+i and "iscolor"+i for each cell, and raw
			// progress for both bars. commit writes synchronously before the frame is sent.
			SharedPreferences.Editor edit = mApplication.settings.edit();
			edit.putInt("colormod", currentMode);
			Log.e("mDivColor", "currentMode  " + currentMode);
			for (int i = 0; i < dataSource.size(); i++) {
				DivColor data = dataSource.get(i);
				edit.putInt("color" + i, data.getColor());
				edit.putBoolean("iscolor" + i, data.isColor());
			}
			edit.putInt("speedProgress", speedProgress.getProgress());
			edit.putInt("brightnessProgress", brightnessProgress.getProgress());
			edit.commit();
			Log.e("--","onClick run");
			DevicePresent.getInstance(getActivity()).writeAll(generateCommand(),
					true,1);
		}
	}
	
	
	/**
	 * Builds a fixed frame with the same trailer as generateCommand, but with byte 1 at 0xff, the
	 * mode fixed to MODE2 and no per-cell colors, and logs each byte.
	 */
	private byte[] test(){
		byte[] test = new byte[55];
		for(int i=0;i<test.length;i++){
			test[i] = 0;
		}
		test[0] = (byte)0x80;
		test[1] = (byte)0xff;
		test[49] = MODE2;
		test[50] = (byte)0x11;
		test[51] = (byte)0;
		test[52] = (byte)0;
		test[53] = (byte)0;
		test[54] = (byte)0x08;
		for(int i:test){
			Log.i("数据：", i+"");
		}
		return test;
	}

	/**
	 * The frame is 55 bytes: header 0x80, cell i's red, green and blue at 1+3i to 3+3i (cell 15
	 * ends at byte 48), the mode at 49, then the constant bytes 17, 0, 0, 0, 8.
	 */
	private byte[] generateCommand() {
		byte[] tmp = new byte[55];

		tmp[0] = (byte) 0x80;
		//2Byte to 49Byte,16 colors to 48 Bytes.
		
		tmp[49] = currentMode;
		tmp[50] = (byte) 17;
		tmp[51] = (byte) 0;
		tmp[52] = (byte) 0;
		tmp[53] = (byte) 0;
		tmp[54] = (byte) 8;
		int k;
		for (int i = 0; i < dataSource.size(); i++) {
			DivColor color = dataSource.get(i);
			if (color.isColor()) {
				k = 3 * i;
				tmp[1 + k] = (byte) color.getR();
				tmp[2 + k] = (byte) color.getG();
				tmp[3 + k] = (byte) color.getB();
			} else {
				k = 3 * i;
				tmp[1 + k] = (byte) 0x00;
				tmp[2 + k] = (byte) 0x00;
				tmp[3 + k] = (byte) 0x00;
			}
		}
		for(int i:tmp){
			Log.i("数据：", i+"");
		}
		return tmp;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constant.DIYREQUESTID && resultCode == Activity.RESULT_OK) {
			// A missing extra gives -1, whose channels are all 255, so the cell becomes white. A
			// pure black result leaves the cell's flag and color unchanged.
			int col = data.getIntExtra("DIYCOLOR", -1);
			//返回的颜色
			int r = Color.red(col);
			int g = Color.green(col);
			int b = Color.blue(col);
			DivColor currentColor = dataSource.get(currentIndex);
			if (r != 0 || g != 0 || b != 0) {
				currentColor.setColor(true);
				//选择后进行赋值
				currentColor.setR(r);
				currentColor.setG(g);
				currentColor.setB(b);
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Moves the selected state from the previously selected tab to txV; a null txV keeps the
	 * current selection.
	 */
	private void setSelect(TextView txV) {
		if (txV == null) {
			Log.e("333", "txV==null");
			return;
		}

		if (selectTab != null) {
			selectTab.setSelected(false);
		}
		// 选中新选中
		txV.setSelected(true);

		selectTab = txV;
	}

}
