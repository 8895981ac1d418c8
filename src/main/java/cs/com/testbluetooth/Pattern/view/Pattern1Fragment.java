/*
 * Drives a lighting-pattern screen that sends pattern, speed and brightness commands to devices
 * through DevicePresent.writeAll. It works in one of two modes chosen by isNormal: a normal list
 * from Constant.patternData and a fantasy list from Constant.fantasyPatternData. The wheel, the
 * label and the first slider show one shared index, and changeValue keeps them in step. The mode
 * also switches by itself when GlobalApplication reports a device change, through mDeviceChange
 * and mHandler, depending on hasCarLit and hasSorLit. In fantasy mode, five slots stored in the
 * "MYDATA" SharedPreferences hold slider settings: a long-press picks a slot, the OK text saves
 * into it, and a tap replays it.
 */
package cs.com.testbluetooth.Pattern.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.lib.WheelView.OneParameterCallBack;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.GlobalApplication;
import cs.com.testbluetooth.Pattern.model.PatternData;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.ble.Tool;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.MToast;

import java.util.ArrayList;
import java.util.Hashtable;

public class Pattern1Fragment extends BaseFragment {
   public Pattern1Fragment() {
      super(R.layout.fragment_pattern1);
   }

   /**
    * Tags that tell changeValue which widget the new index came from, so it updates only the other
    * two.
    */
   private static final int LABEL = 0, WHEEL = 1, SEEK_BAR = 2;
   private SeekBar seekBar1, seekBar2, seekBar3;
   private TextView seekBarTx1, seekBarTx2, seekBarTx3, patternModel;
   private ImageView normalBtn, fantasyBtn, switchMode;
   private WheelView wheelView;
   private ArrayWheelAdapter adapter1, adapter2;
   private LinearLayout lin_save;
   private RelativeLayout rel_save, rel_savedata_1, rel_savedata_2, rel_savedata_3, rel_savedata_4, rel_savedata_5;
   private GlobalApplication mApplication;
   /**
    * Slot tables for five saved settings, indexed 1..5 with index 0 left out of the slot lookups.
    * mods holds a pattern index, with -1 meaning empty. brs and speeds hold raw 0-based slider
    * progress, so a stored brightness of 49 is reapplied as 50.
    */
   public int[] mods = new int[6];
   public int[] brs = new int[6];
   public int[] speeds = new int[6];

   public Context mContext;

   /**
    * Maps each slot number to the slot's icon and number text; initSaveDataUi and the long-press
    * highlight look them up here.
    */
   public Hashtable<Integer, ImageView> imgs = new Hashtable<Integer, ImageView>();
   public Hashtable<Integer, TextView> txs = new Hashtable<Integer, TextView>();
   /**
    * Used to delay the final seekBar1 update after a drag.
    */
   public Handler uiHandler = new Handler();

   /**
    * Binds the views, wires the five slots to one shared click listener and one long-press
    * listener, loads the slot values and sets up the OK and cancel texts of the save panel. A slot
    * missing from preferences reads as mod -1 with brightness and speed 99. At the end it switches
    * to fantasy mode at start when hasSorLit is true and hasCarLit is false.
    */
   @Override
   public void findViewById() {
      mApplication = ((GlobalApplication) getActivity().getApplication());
      mContext = getActivity();
      seekBar1 = (SeekBar) getContentView().findViewById(R.id.progress1);
      seekBarTx1 = (TextView) getContentView().findViewById(R.id.progressTx1);
      seekBar2 = (SeekBar) getContentView().findViewById(R.id.progress2);
      seekBarTx2 = (TextView) getContentView().findViewById(R.id.progressTx2);
      seekBar3 = (SeekBar) getContentView().findViewById(R.id.progress3);
      seekBarTx3 = (TextView) getContentView().findViewById(R.id.progressTx3);
      patternModel = (TextView) getContentView().findViewById(R.id.patternModel);
      wheelView = (WheelView) getContentView().findViewById(R.id.wheelView);
      normalBtn = (ImageView) getContentView().findViewById(R.id.normalBtn);
      fantasyBtn = (ImageView) getContentView().findViewById(R.id.fantasyBtn);
      switchMode = (ImageView) getContentView().findViewById(R.id.switchMode);
      lin_save = (LinearLayout) getContentView().findViewById(R.id.lin_save);
      rel_save = (RelativeLayout) getContentView().findViewById(R.id.rel_save);

      rel_savedata_1 = (RelativeLayout) getContentView().findViewById(R.id.rel_savedata_1);
      rel_savedata_2 = (RelativeLayout) getContentView().findViewById(R.id.rel_savedata_2);
      rel_savedata_3 = (RelativeLayout) getContentView().findViewById(R.id.rel_savedata_3);
      rel_savedata_4 = (RelativeLayout) getContentView().findViewById(R.id.rel_savedata_4);
      rel_savedata_5 = (RelativeLayout) getContentView().findViewById(R.id.rel_savedata_5);

      rel_savedata_1.setOnClickListener(dataOnClickListener);
      rel_savedata_2.setOnClickListener(dataOnClickListener);
      rel_savedata_3.setOnClickListener(dataOnClickListener);
      rel_savedata_4.setOnClickListener(dataOnClickListener);
      rel_savedata_5.setOnClickListener(dataOnClickListener);

      rel_savedata_1.setOnLongClickListener(dataOnLongClickListener);
      rel_savedata_2.setOnLongClickListener(dataOnLongClickListener);
      rel_savedata_3.setOnLongClickListener(dataOnLongClickListener);
      rel_savedata_4.setOnLongClickListener(dataOnLongClickListener);
      rel_savedata_5.setOnLongClickListener(dataOnLongClickListener);
      tv_edit_ok = (TextView) getContentView().findViewById(R.id.tv_edit_ok);
      tv_edit_c = (TextView) getContentView().findViewById(R.id.tv_edit_c);

      // Starts at 1 because the slot keys run "Hmod1".."Hmod5".
      for (int i = 1; i < mods.length; i++) {
         mods[i] = mySharedPreferences.getInt("Hmod" + i, -1);
         brs[i] = mySharedPreferences.getInt("Hbr" + i, 99);
         speeds[i] = mySharedPreferences.getInt("Hspeed" + i, 99);
      }

      imgs.put(1, (ImageView) getContentView().findViewById(R.id.img_data1));
      imgs.put(2, (ImageView) getContentView().findViewById(R.id.img_data2));
      imgs.put(3, (ImageView) getContentView().findViewById(R.id.img_data3));
      imgs.put(4, (ImageView) getContentView().findViewById(R.id.img_data4));
      imgs.put(5, (ImageView) getContentView().findViewById(R.id.img_data5));

      txs.put(1, (TextView) getContentView().findViewById(R.id.tx1));
      txs.put(2, (TextView) getContentView().findViewById(R.id.tx2));
      txs.put(3, (TextView) getContentView().findViewById(R.id.tx3));
      txs.put(4, (TextView) getContentView().findViewById(R.id.tx4));
      txs.put(5, (TextView) getContentView().findViewById(R.id.tx5));

      initSaveDataUi();

      // Copies the three slider positions into the slot picked by the last long-press (saveid),
      // both in memory and in preferences. It then hides the panel, clears the green tint and
      // redraws the slot icons. Example: slot 2 with the mode slider at 4 writes "Hmod2"=4, and
      // the slot's label becomes "5". commit writes synchronously.
      tv_edit_ok.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            rel_save.setVisibility(View.GONE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            mods[saveid] = seekBar1.getProgress();
            brs[saveid] = seekBar2.getProgress();
            speeds[saveid] = seekBar3.getProgress();
            editor.putInt("Hmod" + saveid, seekBar1.getProgress());
            editor.putInt("Hbr" + saveid, seekBar2.getProgress());
            editor.putInt("Hspeed" + saveid, seekBar3.getProgress());
            editor.commit();
            setBG(cacheimg, Color.WHITE);
            if (cacheTX != null) {
               cacheTX.setTextColor(Color.WHITE);
            }
            initSaveDataUi();
         }
      });

      // Cancel only hides the panel and clears the green highlight; the slot arrays and
      // preferences stay unchanged.
      tv_edit_c.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            rel_save.setVisibility(View.GONE);
            setBG(cacheimg, Color.WHITE);
            if (cacheTX != null) {
               cacheTX.setTextColor(Color.WHITE);
            }
         }
      });
      // Same test that mHandler uses to move to fantasy mode.
      if (!mApplication.hasCarLit() && mApplication.hasSorLit()) {
         PatternFragment.callBack.callBack(View.VISIBLE);
         isNormal = false;
         initChangeValue();
      }
   }

   /**
    * Redraws the slot icons. An empty slot (mod -1) gets light_add and no text; a filled slot gets
    * light_add2 and its one-based pattern number, so mod 0 shows "1". The containsKey checks skip
    * slots that have no bound view.
    */
   public void initSaveDataUi() {
      for (int i = 1; i < mods.length; i++) {
         if (mods[i] == -1) {
            if (imgs.containsKey(i))
               imgs.get(i).setImageResource(R.drawable.light_add);
            if (txs.containsKey(i))
               txs.get(i).setText("");
         } else {
            if (imgs.containsKey(i))
               imgs.get(i).setImageResource(R.drawable.light_add2);
            if (txs.containsKey(i))
               txs.get(i).setText((mods[i] + 1) + "");
         }
      }
   }

   @Override
   public void setViews() {
      wheelView.setTextSize(20);
      wheelView.setCyclic(false);
      initChangeValue();
      // The sliders are zero-based, the stored brightness and speed one-based (progress + 1).
      seekBar2.setProgress(LocalData.getInstance().getmodelBrightness() - 1);
      seekBarTx2.setText(getResources().getString(R.string.brightness1, LocalData.getInstance().getmodelBrightness()));
      seekBar3.setProgress(LocalData.getInstance().getmodelSpeed() - 1);
      seekBarTx3.setText(getResources().getString(R.string.speed1, LocalData.getInstance().getmodelSpeed()));
      // A wheel pick goes through changeValue as WHEEL, so the label and the mode slider follow
      // and the device gets the new pattern.
      wheelView.setSelectCallBack(new OneParameterCallBack() {

         @Override
         public void callBack(Object o) {
            changeValue((Integer) o, WHEEL);
         }
      });
   }

   /**
    * Rebuilds the wheel lists from Constant's lists on each resume. addAll copies references, so
    * the names rewritten by Tool.narrow also change inside Constant.patternData and
    * Constant.fantasyPatternData, which changeLabel reads. After making new adapters and
    * rechecking the mode, it reapplies the stored selection and registers mDeviceChange with the
    * application.
    */
   @Override
   public void onResume() {
      super.onResume();
      patternData.clear();
      fantasyPatternData.clear();
      patternData.addAll(Constant.patternData);
      fantasyPatternData.addAll(Constant.fantasyPatternData);
      for (PatternData data : patternData) {
         if (data.getName() != null) {
            data.setName(Tool.narrow(data.getName(), 20));
         }
      }
      for (PatternData data : fantasyPatternData) {
         if (data.getName() != null) {
            data.setName(Tool.narrow(data.getName(), 20));
         }
      }
      adapter1 = new ArrayWheelAdapter<>(patternData, 12);
      adapter2 = new ArrayWheelAdapter<>(fantasyPatternData, 12);
      // The isNormal guard makes this a one-way check: it only moves from normal to fantasy.
      if (!mApplication.hasCarLit() && mApplication.hasSorLit() && isNormal) {
         PatternFragment.callBack.callBack(View.VISIBLE);
         isNormal = false;
      }
      initChangeValue();
      mApplication.mDeviceChange = mDeviceChange;
   }

   public boolean cache = true;

   /**
    * Runs the mode check for each DeviceChange. A state with only hasSorLit true moves to fantasy,
    * and a state with only hasCarLit true moves back to normal; other combinations keep the
    * current mode. The isAdded guard skips the work once the fragment is detached, because
    * initChangeValue calls getResources.
    */
   public Handler mHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
         if (!isAdded()) {
            return false;
         }
         if (!mApplication.hasCarLit() && mApplication.hasSorLit()) {
            if (isNormal) {
               PatternFragment.callBack.callBack(View.VISIBLE);
               isNormal = false;
               initChangeValue();
            }
         }
         if (mApplication.hasCarLit() && !mApplication.hasSorLit()) {
            if (!isNormal) {
               PatternFragment.callBack.callBack(View.GONE);
               isNormal = true;
               initChangeValue();
            }
         }
         return false;
      }
   });

   /**
    * When run, it performs only the normal-to-fantasy half of mHandler's check.
    */
   public Runnable mRunnable = new Runnable() {

      @Override
      public void run() {
         if (!mApplication.hasCarLit() && mApplication.hasSorLit()) {
            if (isNormal) {
               PatternFragment.callBack.callBack(View.VISIBLE);
               isNormal = false;
               initChangeValue();
            }
         }
      }
   };

   DeviceDataChangeBroadCast receiver;

   ArrayList<PatternData> patternData = new ArrayList<>();
   ArrayList<PatternData> fantasyPatternData = new ArrayList<>();
   /**
    * isPlayMode tracks the play/stop toggle. isNormal picks the pattern list, the command the
    * sliders send and the last writeAll argument (2 in normal mode, 1 in fantasy mode). modelValue
    * is the selected index, and model is the data value of that entry that gets sent to the
    * device.
    */
   private boolean isPlayMode = true, isNormal = true;
   private int modelValue, model;
   private TextView tv_edit_ok, tv_edit_c;

   /**
    * Posting to mHandler moves the work onto the handler's thread, whatever thread calls change().
    */
   GlobalApplication.DeviceChange mDeviceChange = new GlobalApplication.DeviceChange() {
      @Override
      public void change() {
         mHandler.sendEmptyMessage(0);
      }
   };

   /**
    * Moves the wheel, label and mode slider to the stored index of the current mode. It shows the
    * switch and save controls only in fantasy mode, and the save panel is hidden in both modes.
    * seekBar1's max is the list size minus one, so with 20 patterns it runs 0..19. Any exception,
    * such as a stored index past the end of the list, is printed and the remaining steps are
    * skipped.
    */
   private void initChangeValue() {
      try {
         ArrayList<PatternData> patternData;
         if (isNormal) {
            wheelView.setAdapter(adapter1);
            modelValue = LocalData.getInstance().getModelPattern();
            patternData = Constant.patternData;
            switchMode.setVisibility(View.GONE);
            lin_save.setVisibility(View.GONE);
            rel_save.setVisibility(View.GONE);
         } else {
            wheelView.setAdapter(adapter2);
            modelValue = LocalData.getInstance().getFantasyModelPattern();
            patternData = Constant.fantasyPatternData;
            switchMode.setVisibility(View.VISIBLE);
            lin_save.setVisibility(View.VISIBLE);
            rel_save.setVisibility(View.GONE);
         }
         wheelView.setCurrentItem(modelValue);
         patternModel.setText(patternData.get(modelValue).getName());
         seekBar1.setMax(patternData.size() - 1);
         seekBar1.setProgress(modelValue);
         // The label shows the index one-based, so index 0 shows as 1.
         seekBarTx1.setText(getResources().getString(R.string.mode1, modelValue + 1));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Stores the index in LocalData for the active mode, looks up its data value and updates the
    * two widgets the source did not move. It then writes a getColorModel command in both modes.
    * Speed is sent inverted, so a stored speed of 30 is sent as 70.
    */
   private void changeValue(int position, int where) {
      if (isNormal) {
         LocalData.getInstance().setModelPattern(position);
         model = Constant.patternData.get(position).getData();
      } else {
         LocalData.getInstance().setFantasyModelPattern(position);
         model = Constant.fantasyPatternData.get(position).getData();
      }
      this.modelValue = position;
      // Example: a wheel pick (WHEEL) sets the label and seekBar1, while a seekBar1 change
      // (SEEK_BAR) sets the label and the wheel.
      switch (where) {
      case LABEL:
         changeWheel(position);
         changeModelSeekBar(position);
         break;
      case WHEEL:
         changeLabel(position);
         changeModelSeekBar(position);
         break;
      case SEEK_BAR:
         changeLabel(position);
         changeWheel(position);
         break;
      default:
         break;
      }
      seekBarTx1.setText(getResources().getString(R.string.mode1, position + 1));
      DevicePresent.getInstance(getActivity()).writeAll(
            Constant.getColorModel((byte) model, (byte) (100 - LocalData.getInstance().getmodelSpeed()), (byte) LocalData
                  .getInstance().getmodelBrightness()), true, isNormal ? 2 : 1);
      Log.e("112", "mod =" + model + " " + seekBar1.getProgress());
      Log.e("112", "Speed =" + (100 - LocalData.getInstance().getmodelSpeed()));
      Log.e("112", "Brightness =" + LocalData.getInstance().getmodelBrightness());
   }

   private void changeLabel(int position) {
      patternModel.setText(isNormal ? Constant.patternData.get(position).getName() : Constant.fantasyPatternData.get(position).getName());
   }

   private void changeWheel(int position) {
      wheelView.setCurrentItem(position);
   }

   private void changeModelSeekBar(int position) {
      seekBar1.setProgress(position);
   }

   @Override
   public void initData() {

   }

   @Override
   public void setListener() {
      seekBar1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
         // canChange is true only between touch start and the delayed end, so setProgress calls
         // made from code, as in initChangeValue or slot replay, do not reach changeValue.
         private boolean canChange = false;

         @Override
         public void onStopTrackingTouch(final SeekBar seekBar) {
            Log.e("测试1", "end");
            // Sends the final position once more after 200 ms and then clears canChange.
            uiHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  changeValue(seekBar.getProgress(), SEEK_BAR);
                  canChange = false;
               }
            }, 200);
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i("测试1", "start");
            canChange = true;
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!canChange) {
               return;
            }
            // Each step of a drag sends a device command.
            changeValue(progress, SEEK_BAR);
            Log.i("测试1", "process");
         }
      });

      // The brightness label updates on every progress change, including changes made from code.
      // The stored value and the command change only on touch release, stored as progress+1, so
      // progress 49 stores 50.
      seekBar2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            LocalData.getInstance().setModelBrightness(seekBar.getProgress() + 1);
            int speed = 100 - LocalData.getInstance().getmodelSpeed();
            int light = LocalData.getInstance().getmodelBrightness();
            // Fantasy mode sends getFantasy with only speed and brightness; normal mode sends
            // getColorModel with the current model value.
            byte[] data = isNormal ? Constant.getColorModel((byte) model, (byte) speed, (byte) light) : Constant.getFantasy(
                  (byte) speed, (byte) light);
            DevicePresent.getInstance(getActivity()).writeAll(data, true,
                  isNormal ? 2 : 1);
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekBarTx2.setText(getResources().getString(R.string.brightness1, progress + 1));
         }
      });

      // Same flow as brightness: the value is stored as progress+1 and then sent inverted, so
      // progress 0 stores 1 and sends 99.
      seekBar3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            LocalData.getInstance().setModelSpeed(seekBar.getProgress() + 1);
            int speed = 100 - LocalData.getInstance().getmodelSpeed();
            int light = LocalData.getInstance().getmodelBrightness();
            byte[] data = Constant.getColorModel((byte) model, (byte) speed, (byte) light);
            data = isNormal ? data : Constant.getFantasy(
                  (byte) speed, (byte) light);
            DevicePresent.getInstance(getActivity()).writeAll(data, true,
                  isNormal ? 2 : 1);
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekBarTx3.setText(getResources().getString(R.string.speed1, progress + 1));
         }
      });

      // The condition is the negation of the automatic switch to fantasy, so normal cannot be
      // chosen while only hasSorLit is true.
      normalBtn.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (mApplication.hasCarLit() || !mApplication.hasSorLit()) {
               PatternFragment.callBack.callBack(View.GONE);
               isNormal = true;
               initChangeValue();
            }
         }
      });

      // The condition is the negation of the automatic switch to normal, so fantasy is blocked
      // only while hasCarLit alone is true.
      fantasyBtn.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (!mApplication.hasCarLit() || mApplication.hasSorLit()) {
               PatternFragment.callBack.callBack(View.VISIBLE);
               isNormal = false;
               initChangeValue();
            }
         }
      });

      // Flips isPlayMode, shows the other icon and sends stopLight with the inverse of the new
      // play state.
      switchMode.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            isPlayMode = !isPlayMode;
            if (isPlayMode) {
               switchMode.setBackgroundResource(R.drawable.mode_stop);
            } else {
               switchMode.setBackgroundResource(R.drawable.model_play);
            }
            DevicePresent.getInstance(getActivity()).writeAll(Constant.stopLight(!isPlayMode), true,
                  isNormal ? 2 : 1);
         }
      });
   }

   /**
    * Replays a saved slot. The values default to slot 1, and the switch picks the slot by view id.
    * An empty slot (mod -1) shows a toast and closes the panel. Otherwise it moves seekBar1 and
    * the wheel and lets changeValue set and send the pattern. It then restores the speed and
    * brightness sliders, stores them as progress+1, sends getColorModel, and 300 ms later sends
    * again, as getFantasy in fantasy mode.
    */
   public OnClickListener dataOnClickListener = new OnClickListener() {

      @Override
      public void onClick(View v) {
         int model1 = mods[1];
         int br1 = brs[1];
         int speed1 = speeds[1];

         switch (v.getId()) {
         case R.id.rel_savedata_1:
            model1 = mods[1];
            br1 = brs[1];
            speed1 = speeds[1];
            break;
         case R.id.rel_savedata_2:
            model1 = mods[2];
            br1 = brs[2];
            speed1 = speeds[2];
            break;
         case R.id.rel_savedata_3:
            model1 = mods[3];
            br1 = brs[3];
            speed1 = speeds[3];
            break;
         case R.id.rel_savedata_4:
            model1 = mods[4];
            br1 = brs[4];
            speed1 = speeds[4];
            break;
         case R.id.rel_savedata_5:
            model1 = mods[5];
            br1 = brs[5];
            speed1 = speeds[5];
            break;
         default:
            break;
         }

         if (model1 < 0) {
            MToast.toast(mContext, getResources().getString(R.string.edit_data_msg));
            rel_save.setVisibility(View.GONE);
            return;
         }
         // Does not trigger changeValue, because canChange is false outside a touch; the explicit
         // call below does that.
         seekBar1.setProgress(model1);
         wheelView.setCurrentItem(model1);
         changeValue(model1, SEEK_BAR);
         // Fires onProgressChanged, which updates only the labels; the stored values are set just
         // below, since onStopTrackingTouch is not called here.
         seekBar3.setProgress(speed1);
         seekBar2.setProgress(br1);
         LocalData.getInstance().setModelSpeed(seekBar3.getProgress() + 1);
         LocalData.getInstance().setModelBrightness(seekBar2.getProgress() + 1);
         DevicePresent.getInstance(getActivity()).writeAll(
               Constant.getColorModel((byte) model, (byte) (100 - LocalData.getInstance().getmodelSpeed()), (byte) LocalData
                     .getInstance().getmodelBrightness()), true,
               isNormal ? 2 : 1);
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               int speed = 100 - LocalData.getInstance().getmodelSpeed();
               int light = LocalData.getInstance().getmodelBrightness();
               byte[] data1 = Constant.getColorModel((byte) model, (byte) speed, (byte) light);
               data1 = isNormal ? data1 : Constant.getFantasy(
                     (byte) speed, (byte) light);
               DevicePresent.getInstance(getActivity()).writeAll(data1, true,
                     isNormal ? 2 : 1);
            }
         }, 300);
         rel_save.setVisibility(View.GONE);
         setBG(cacheimg, Color.WHITE);
         if (cacheTX != null) {
            cacheTX.setTextColor(Color.WHITE);
         }
         Log.e("112", "mod =" + model + " " + seekBar1.getProgress());
         Log.e("112", "Speed =" + (100 - LocalData.getInstance().getmodelSpeed()));
         Log.e("112", "Brightness =" + LocalData.getInstance().getmodelBrightness());
      }
   };

   /**
    * saveid is the slot picked by the last long-press. cacheimg and cacheTX are that slot's icon
    * and text, kept so the green highlight can be cleared later.
    */
   public int saveid = 0;
   public ImageView cacheimg = null;
   public TextView cacheTX = null;

   /**
    * Opens the save panel for the pressed slot: it clears the old highlight, records the slot and
    * tints the new slot green. An unknown view id keeps the previous saveid. Returning true
    * consumes the press, so the tap listener does not also replay the slot.
    */
   public OnLongClickListener dataOnLongClickListener = new OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
         setBG(cacheimg, Color.WHITE);
         if (cacheTX != null) {
            cacheTX.setTextColor(Color.WHITE);
         }
         rel_save.setVisibility(View.VISIBLE);
         switch (v.getId()) {
         case R.id.rel_savedata_1:
            saveid = 1;
            break;
         case R.id.rel_savedata_2:
            saveid = 2;
            break;
         case R.id.rel_savedata_3:
            saveid = 3;
            break;
         case R.id.rel_savedata_4:
            saveid = 4;
            break;
         case R.id.rel_savedata_5:
            saveid = 5;
            break;
         default:
            break;
         }
         if (imgs.containsKey(saveid)) {
            cacheimg = imgs.get(saveid);
         } else {
            cacheimg = null;
         }
         if (txs.containsKey(saveid)) {
            cacheTX = txs.get(saveid);
         } else {
            cacheTX = null;
         }
         setBG(cacheimg, Color.GREEN);
         if (cacheTX != null) {
            cacheTX.setTextColor(Color.GREEN);
         }
         return true;
      }
   };

   /**
    * Does nothing for a null view, such as when no slot has been picked yet.
    */
   public void setBG(ImageView imageView, int color) {
      if (imageView != null) {
         imageView.setColorFilter(color);
      }
   }

   /**
    * A field initializer, so it is ready at construction, before findViewById reads the slot
    * values.
    */
   public SharedPreferences mySharedPreferences = GlobalApplication.getInstance()
         .getSharedPreferences("MYDATA", Activity.MODE_PRIVATE);

   /**
    * Registered here and unregistered in onDestroyView, so each registration is paired with one
    * removal.
    */
   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      receiver = new DeviceDataChangeBroadCast();
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Constant.MODEL_CHANGE_CALLBACK);
      getActivity().registerReceiver(receiver, intentFilter);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      getActivity().unregisterReceiver(receiver);
   }

   /**
    * 这个广播用来监听设备端点击其它按钮时，界面模式的改变
    */
   public class DeviceDataChangeBroadCast extends BroadcastReceiver {
      /**
       * On the model-change broadcast, sends a randomly chosen entry with the current speed and
       * brightness. LocalData's stored index and the on-screen widgets stay unchanged.
       */
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (Constant.MODEL_CHANGE_CALLBACK.equals(action)) {
            // pick a random pattern and send it to the device
            int i = (int) (Math.random() * 20);
            // The index runs 0..19, so each list needs at least 20 entries. It draws from the list
            // of the current mode, and the chosen value is kept in model, which the speed and
            // brightness sliders send later.
            model = (isNormal ? Constant.patternData : Constant.fantasyPatternData).get(i).getData();
            // Uses getColorModel in both modes, with the last argument chosen by mode as
            // elsewhere.
            DevicePresent.getInstance(getActivity()).writeAll(
                  Constant.getColorModel((byte) model, (byte) (100 - LocalData.getInstance().getmodelSpeed()), (byte) LocalData
                        .getInstance().getmodelBrightness()), true,
                  isNormal ? 2 : 1);
            // Logs the stored normal-mode index, not the randomly chosen entry.
            Log.i("shark", " model : " + LocalData.getInstance().getModelPattern());
         }
      }
   }

}
