/*
 * Runs the main screen of a Bluetooth LE lighting controller. It swaps the lighting, pattern and
 * music pages in one container, and slides a device list in on the left and a settings panel in on
 * the right. initData binds BluetoothLeService through the application context; once connected,
 * the service is published on GlobalApplication, starts scanning and sends its messages to
 * mOperateHandler. Those messages either open a password dialog or refresh the device list. The
 * activity also turns strong accelerometer shakes into colour or mode broadcasts, based on
 * LocalData's currentPage, and manages the agreement and location-permission panels.
 */
package cs.com.testbluetooth;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.Device.view.DeviceListFragment;
import cs.com.testbluetooth.Lighting.view.LightingFragment;
import cs.com.testbluetooth.Music.view.MusicFragment;
import cs.com.testbluetooth.Pattern.view.MyDialog;
import cs.com.testbluetooth.Pattern.view.PatternFragment;
import cs.com.testbluetooth.Setting.view.SettingFragment;
import cs.com.testbluetooth.ble.BluetoothLeService;
import cs.com.testbluetooth.ble.MyBluetoothGatt;
import cs.com.testbluetooth.common.Interface.NoParameterCallBack;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ImageUtils;
import cs.com.testbluetooth.common.tools.MToast;
import cs.com.testbluetooth.common.tools.ObjectUtils;
import cs.com.testbluetooth.common.tools.StringUtils;
import cs.com.testbluetooth.common.view.TabBar;

/**
 * 主页面
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener ,SensorEventListener{
    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult checks it before
     * starting a device scan.
     */
    private static final int REQUEST_ENABLE_BT = 101;
    /**
     * 菜单
     */
    private RelativeLayout lightingNav;
    private RelativeLayout layoutDeviceList;    //设备
    private RelativeLayout layoutSetting;   //设置
    private RelativeLayout layoutSwitch;    //开关
    private ImageView iconSwitch;           //开关的图
    /**
     * 控制菜单
     */
    private TabBar lightingTabBar;
    private TabBar patternTabBar;
    private TabBar musicTabBar;
    /**
     * Holds the tab that selectItem last marked selected, so the next selection can clear its
     * highlight.
     */
    private TabBar selectedTab;       //记录已经选中的模式
    /**
     * 页面
     */
    private Fragment lightingFragment;
    private Fragment patternFragment;
    private Fragment musicFragment;
    /**
     * Set by selectItem to the fragment it last showed in the main container.
     */
    private Fragment selectPage;
    private Fragment settingFragment;
    /**
     * 界面背景
     */
    private ImageView mainBg;
    private FrameLayout leftContent;
    private FrameLayout rightContent;
    public  Context mContext;
    private GlobalApplication mMyApplication;
    private BluetoothLeService mBluetoothLeService;
    private BluetoothAdapter mBluetoothAdapter;
    private ServiceConnection serviceConnection;
    /**
     * Set by setDeviceChangeCallBack and run by callDeviceChangeCallBack when it is non-null.
     */
    private NoParameterCallBack deviceChangeCallBack;       //设备改变的回调
    /**
     * Receives the action code chosen in the group menu (2, 1 or 0) through selectGroupAction.
     */
    private OneParameterCallBack deviceGroupCallBack;       //设备群组回调
    private RelativeLayout layout_group_menu;
    private Button group_menu_rename,group_menu_add,group_menu_delete,group_menu_cancel;
    /**
     * pageChange and pageChangeMusic both run after every tab switch, once currentPage already
     * holds the new page index.
     */
    private NoParameterCallBack pageChange;      //页面改变回调
    private NoParameterCallBack pageChangeMusic;      //页面改变回调

    public LinearLayout lin1;
    public RelativeLayout rel_ys;
    public TextView tv_yongh;
    public TextView tv_ys;
    public TextView tv_tongy;
    public TextView tv_butongy;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private boolean isOpen = false;
    private DeviceListFragment deviceListFragment;
    public MainActivity() {
        super(R.layout.activity_main);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The settings and device-list fragments are created here so setViews can add them to the
        // side containers. settingFragment must exist before a storage-permission result is
        // forwarded to it.
        settingFragment = new SettingFragment();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Registers this activity for accelerometer events; onDestroy unregisters it. Each event
        // goes through onSensorChanged, which checks getCanShake first.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager.SENSOR_DELAY_NORMAL);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        deviceListFragment = new DeviceListFragment();
        initialize();
    }
    public void initialize(){
        mContext = getApplicationContext();
        mMyApplication = ((GlobalApplication) this.getApplication());

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        boolean isEnabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled(); //判断蓝牙是否开启
        // A device without an adapter also gets the enable request. The answer comes back through
        // onActivityResult with REQUEST_ENABLE_BT.
        if (mBluetoothAdapter == null || !isEnabled) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent,REQUEST_ENABLE_BT);
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Unwraps the service from the binder. A null result is logged, and nothing is
                // published or started.
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
                if (mBluetoothLeService == null) {
                    Log.e("--", "mBluetoothLeService == null");
                    return;
                }
                // Stores the service on the application object, where inputPWD later reads its
                // MyBluetoothGatts map. Scanning then starts, and service events are routed to
                // mOperateHandler.
                mMyApplication.mBluetoothLeService = mBluetoothLeService;
                mBluetoothLeService.scanLeDevice(true);
                mBluetoothLeService.setOperateHandler(mOperateHandler);
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
        // The service is bound through the application context, so any unbind must use the same
        // context and the same serviceConnection.
        getApplicationContext().bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 初始化View
     */
    @Override
    public void findViewById() {
        lightingNav = (RelativeLayout)findViewById(R.id.lightingNav);
        layoutDeviceList = (RelativeLayout)findViewById(R.id.layoutDeviceList);
        layoutSetting = (RelativeLayout)findViewById(R.id.layoutSetting);
        lightingTabBar = (TabBar)findViewById(R.id.lightingTabBar);
        patternTabBar = (TabBar)findViewById(R.id.patternTabBar);
        musicTabBar = (TabBar)findViewById(R.id.musicTabBar);
        leftContent = (FrameLayout)findViewById(R.id.leftContent);
        rightContent = (FrameLayout)findViewById(R.id.rightContent);
        layoutSwitch = (RelativeLayout)findViewById(R.id.layoutSwitch);
        iconSwitch = (ImageView)findViewById(R.id.iconSwitch);
        mainBg = (ImageView) findViewById(R.id.mainBg);
        layout_group_menu = (RelativeLayout) findViewById(R.id.layout_set_sex);
        group_menu_rename = (Button) findViewById(R.id.set_sex_male);
        group_menu_add = (Button) findViewById(R.id.set_sex_female);
        group_menu_delete = (Button) findViewById(R.id.set_sex_secret);
        group_menu_cancel = (Button) findViewById(R.id.set_sex_cancel);
        tv_yongh = (TextView) findViewById(R.id.tv_yongh);
        tv_ys = (TextView) findViewById(R.id.tv_ys);
        tv_tongy = (TextView) findViewById(R.id.tv_tongy);
        rel_ys = (RelativeLayout) findViewById(R.id.rel_ys);
        tv_butongy = (TextView) findViewById(R.id.tv_butongy);
        // isA records acceptance of the agreement; tv_tongy sets it to true. Both branches below
        // hide the agreement panel.
        boolean isA = mMyApplication.settings.getBoolean("isA",false);
        String lang =getResources().getString(R.string.lang);
        if (!isA&&"cn".equals(lang)){
            rel_ys.setVisibility(View.GONE);
        }else {
            rel_ys.setVisibility(View.GONE);
        }

        rel_ys.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_yongh.setOnClickListener(agreementClickListener);

        tv_ys.setOnClickListener(agreementClickListener);

        tv_tongy.setOnClickListener(agreementClickListener);
        tv_butongy.setOnClickListener(agreementClickListener);
    }
    /**
     * Shared by the four agreement text views. The two links open WebActivity with the page
     * address in the "URL" extra. Agree saves acceptance and hides the panel. Disagree sends the
     * user to the home screen without finishing this activity.
     */
    private OnClickListener agreementClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()){
                case R.id.tv_yongh:
                    //跳转到用户协议
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("URL","http://app.example/pro1/prorgbUser.html");
                    startActivity(intent);
                    break;
                case R.id.tv_ys:
                    //跳转到隐私协议
                    Intent intent2 = new Intent(mContext, WebActivity.class);
                    intent2.putExtra("URL","http://app.example/pro1/prorgbPrivacy.html");
                    startActivity(intent2);
                    break;
                case R.id.tv_tongy:
                    // Saves isA=true with commit, which writes synchronously before the panel is
                    // hidden.
                    SharedPreferences.Editor edit = mMyApplication.settings.edit();
                    edit.putBoolean("isA",true);
                    edit.commit();
                    rel_ys.setVisibility(View.GONE);
                    break;
                case R.id.tv_butongy:
                    // A home-category intent with FLAG_ACTIVITY_NEW_TASK shows the launcher and
                    // leaves this activity running in the background.
                    Intent mIntent = new Intent(Intent.ACTION_MAIN);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(mIntent);
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        // Undoes what initData registered: the accelerometer listener and the service binding.
        sensorManager.unregisterListener(this);
        getApplicationContext().unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * 设置view，设置控制菜单内容
     */
    @Override
    public void setViews() {
        // Each control tab gets a selector drawable and a localized label.
        lightingTabBar.setTabBarIcon(R.drawable.selector_main_lighting);
        lightingTabBar.setTabBarText(getResources().getString(R.string.light));
        patternTabBar.setTabBarIcon(R.drawable.selector_main_pattern);
        patternTabBar.setTabBarText(getResources().getString(R.string.mode));
        musicTabBar.setTabBarIcon(R.drawable.selector_main_music);
        musicTabBar.setTabBarText(getResources().getString(R.string.music));

        // 设置默认首页为灯光
        lightingFragment = new LightingFragment();
        // Puts LightingFragment in the main container as the default page. If commit throws
        // IllegalStateException, the same replace is retried with commitAllowingStateLoss, which
        // skips the state-loss check.
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main,lightingFragment);
            fragmentTransaction.commit();
        }catch (IllegalStateException  e){
            //这里需要注意的是要使用 commitAllowingStateLoss() 函数
            Log.e("Exception","IllegalStateException");
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main,lightingFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Settings goes into the right container and the device list into the left. Their
        // visibility is toggled later through the container views, not through the fragments.
        getFragmentManager().beginTransaction().add(R.id.rightContent, settingFragment).show(settingFragment)
                .commit();
        getFragmentManager().beginTransaction().add(R.id.leftContent, deviceListFragment).show(deviceListFragment)
                .commit();
        setBg();

        if(lightingFragment==null){
            lightingFragment = new LightingFragment();
            getFragmentManager().beginTransaction().add(R.id.main, lightingFragment).show(lightingFragment).commit();
        }
        // Page index 0 marks lighting as current before the page-change callbacks run, so they
        // read the new value. selectItem then highlights the lighting tab and shows its fragment.
        LocalData.getInstance().currentPage = 0;
        if(!ObjectUtils.isNullObject(pageChange)){
            pageChange.callBack();
        }
        if(!ObjectUtils.isNullObject(pageChangeMusic)){
            pageChangeMusic.callBack();
        }
        Log.e("00","00");
        selectItem(lightingTabBar,lightingFragment);

    }
    /**
     * Loads the user's saved background image when its path is not the empty string; otherwise it
     * uses the bundled main_background drawable.
     */
    public void setBg(){
        //设置背景
        if(!"".equals(LocalData.getInstance().getUserBg())){
            ImageUtils.setImage2Iv(LocalData.getInstance().getUserBg(), this, mainBg);
        }else{
            ImageUtils.setImage2Iv(R.drawable.main_background, this, mainBg);
        }
    }

    /**
     * 设置监听
     */
    @Override
    public void setListener() {
        // This activity's onClick handles the navigation buttons, the three tabs and the two side
        // containers. Tapping a container toggles it just as its nav button does.
        layoutDeviceList.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);
        layoutSwitch.setOnClickListener(this);
        lightingTabBar.setOnClickListener(this);
        patternTabBar.setOnClickListener(this);
        musicTabBar.setOnClickListener(this);
        rightContent.setOnClickListener(this);
        leftContent.setOnClickListener(this);
        group_menu_rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rename passes 2, add devices 1 and delete 0 to the device group callback. The
                // panel is hidden first in every case.
                selectGroupAction(2);
            }
        });

        group_menu_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroupAction(1);
            }
        });

        group_menu_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroupAction(0);
            }
        });

        group_menu_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGroupMenu();
            }
        });

        layout_group_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGroupMenu();
            }
        });
        // Swallows taps on the permission panel so they do not reach views behind it.
        rel_permission = (RelativeLayout) findViewById(R.id.rel_permission);
        rel_permission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tv_goto = (TextView) findViewById(R.id.tv_goto);
        tv_goto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's details page in system settings, where the location permission
                // can be granted by hand. The intent is sent only on API 9 and later.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        });
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the "cn" locale this stores the current time under "Request" and hides the
                // panel. onResume then skips the permission prompt until two days have passed. In
                // other locales it returns the user to the home screen.
                long mTimeMillis = System.currentTimeMillis();
                String lang =getResources().getString(R.string.lang);
                if ("cn".equals(lang)){
                    SharedPreferences.Editor edit = mMyApplication.settings.edit();
                    edit.putLong("Request",mTimeMillis);
                    edit.commit();
                    rel_permission.setVisibility(View.GONE);
                }else{
                    Intent mIntent = new Intent(Intent.ACTION_MAIN);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(mIntent);
                }


            }
        });
    }


    /**
     * Always hides the group menu first. The action reaches deviceGroupCallBack only if one has
     * been set; otherwise the click just closes the menu.
     */
    private void selectGroupAction(int action) {
        hideGroupMenu();
        if(deviceGroupCallBack!=null){
            deviceGroupCallBack.callBack(action);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回事件
        Log.e("11","KeyEvent.KEYCODE_BACK");
        // Back does not finish the activity; it shows the home screen, so the Bluetooth binding
        // and fragments stay alive. Other keys use the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) { // 如果是返回键,直接返回到桌面
            Intent mIntent = new Intent(Intent.ACTION_MAIN);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(mIntent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Public so other screens can open the group menu. The cancel button and taps on the menu's
     * backdrop close it again.
     */
    public void showGroupMenu() {
        layout_group_menu.setVisibility(View.VISIBLE);
    }
    private void hideGroupMenu() {
        layout_group_menu.setVisibility(View.GONE);
    }


    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //设备列表
            case R.id.layoutDeviceList:
                // Creates and adds the device-list fragment only if it is missing; initData
                // normally creates it. The left container is then toggled between VISIBLE and
                // GONE.
                if(deviceListFragment==null) {
                    deviceListFragment = new DeviceListFragment();
                    getFragmentManager().beginTransaction().add(R.id.leftContent, deviceListFragment).show(deviceListFragment)
                            .commit();
                }
                leftContent.setVisibility(leftContent.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                break;
            case R.id.leftContent:
                leftContent.setVisibility(leftContent.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                break;
            //打开关闭设置界面
            case R.id.layoutSetting:
                showSettingView();
                break;
            case R.id.rightContent:
                showSettingView();
                break;
            //开关全部
            case R.id.layoutSwitch:
            {
                // n is how many times the same on/off packet is sent. It is 1 by default and 3
                // when currentPage is 3 or 4. Example: on page 3 with all lights off, the flag
                // becomes true and openLight(true) is written three times.
                int n=1;
                if(LocalData.getInstance().currentPage==3 || LocalData.getInstance().currentPage==4){
                    n=3;
                }
                // Flips the shared all-lights state once, before the loop, so each pass writes the
                // same command.
                mMyApplication.allOpenStatus = !mMyApplication.allOpenStatus;
                Log.e("--", "" + mMyApplication.allOpenStatus);
               for (int i=0;i<n;i++){
                   if(mMyApplication.allOpenStatus) {
                       byte[] data = Constant.openLight(true);
                       // The switch icon changes only when writeAll reports success, so a failed
                       // write leaves the old icon even though allOpenStatus has already flipped.
                       if (DevicePresent.getInstance(this).writeAll(data, true)) {
                           iconSwitch.setImageResource(R.drawable.main_switch);
                       }

                   }else{
                       byte[] data = Constant.openLight(false);
                       if (DevicePresent.getInstance(this).writeAll(data, true)) {
                           iconSwitch.setImageResource(R.drawable.main_switch_no);
                       }
                   }
                   // Keeps the device list's own switch in step with the shared state. This runs
                   // on every pass, whether or not the write succeeded.
                   if(deviceListFragment!=null){
                       deviceListFragment.setSwitch(mMyApplication.allOpenStatus);
                   }
               }

                break;
            }
            //灯光
            case R.id.lightingTabBar:
                // Each tab creates its fragment the first time it is chosen and adds it to the
                // main container. Later clicks reuse the same instance, so a page's state survives
                // switches.
                if(lightingFragment==null){
                    lightingFragment = new LightingFragment();
                    getFragmentManager().beginTransaction().add(R.id.main, lightingFragment).commit();
                }
                // currentPage is 0 for lighting, 1 for pattern and 2 for music. onSensorChanged
                // reads it to choose between the colour and mode shake broadcasts.
                LocalData.getInstance().currentPage = 0;
                if(!ObjectUtils.isNullObject(pageChange)){
                    pageChange.callBack();
                }
                if(!ObjectUtils.isNullObject(pageChangeMusic)){
                    pageChangeMusic.callBack();
                }
                selectItem(lightingTabBar,lightingFragment);
                break;
            //预置模式
            case R.id.patternTabBar:
                if(patternFragment==null){
                    patternFragment = new PatternFragment();
                    getFragmentManager().beginTransaction().add(R.id.main, patternFragment).commit();
                }
                LocalData.getInstance().currentPage = 1;
                if(!ObjectUtils.isNullObject(pageChange)){
                    pageChange.callBack();
                }
                if(!ObjectUtils.isNullObject(pageChangeMusic)){
                    pageChangeMusic.callBack();
                }
                selectItem(patternTabBar,patternFragment);
                Log.e("==","++");
                break;
            //音乐
            case R.id.musicTabBar:
                // Restores the lighting colour before the music page takes over. The music
                // fragment is also told through setSelect that it is now the selected page.
                if(lightingFragment!=null){
                    ((LightingFragment)lightingFragment).restoreLightColor();
                }
                LocalData.getInstance().currentPage = 2;
                if(musicFragment==null){
                    musicFragment = new MusicFragment();
                    getFragmentManager().beginTransaction().add(R.id.main, musicFragment).commit();
                }
                ((MusicFragment)musicFragment).setSelect();
                if(!ObjectUtils.isNullObject(pageChange)){
                    pageChange.callBack();
                }
                if(!ObjectUtils.isNullObject(pageChangeMusic)){
                    pageChangeMusic.callBack();
                }
                selectItem(musicTabBar,musicFragment);
                break;

        }
    }

    /**
     * Public so other components can sync the icon; main_switch stands for on and main_switch_no
     * for off.
     */
    public void setSwitch(boolean allOpenStatus){
        if(allOpenStatus) {
            iconSwitch.setImageResource(R.drawable.main_switch);
        }else {
            iconSwitch.setImageResource(R.drawable.main_switch_no);
        }
    }


    /**
     * 选中控制菜单，显示对应的Fragment并隐藏其他Fragment
     * @param s
     * @param f
     */
    private void selectItem(TabBar s,Fragment f)
    {
        Log.e("00","0");
        // A null tab returns without any change. A null fragment still moves the highlight to the
        // new tab but leaves the pages as they are.
        if(ObjectUtils.isNullObject(s)){
            return;
        }
        Log.e("00","01");
        if(!ObjectUtils.isNullObject(selectedTab)){
            selectedTab.setSelect(false);
        }
        s.setSelect(true);
        selectedTab = s;
        Log.e("00","02");
        if(ObjectUtils.isNullObject(f)){
            return;
        }
        Log.e("00","03");
        // Each page that exists is hidden in its own transaction, and the chosen one is shown
        // last. Transactions run in commit order, so the chosen fragment ends visible even though
        // it was hidden a moment earlier.
        if(!ObjectUtils.isNullObject(lightingFragment)){
            getFragmentManager().beginTransaction().hide(lightingFragment).commit();
        }
        if(!ObjectUtils.isNullObject(patternFragment)){
            getFragmentManager().beginTransaction().hide(patternFragment).commit();
        }
        if(!ObjectUtils.isNullObject(musicFragment)){
            getFragmentManager().beginTransaction().hide(musicFragment).commit();
        }
        getFragmentManager().beginTransaction().show(f).commit();
        selectPage = f;
    }

    /**
     * 切换设置界面显示
     */
    public void showSettingView() {
        // Toggles the right-hand settings container; the settings button and taps on the container
        // both go through here.
        rightContent.setVisibility(rightContent.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }

    public void showDeviceListView() {
    }

    /**
     * 启动蓝牙回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scans for devices only when the user accepted the enable-Bluetooth request; a refusal or
        // any other request code does nothing here.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
            if(deviceListFragment!=null){
                deviceListFragment.scanDevice(true);
            }
        }
    }

    /**
     * 设备改变回调
     * @param deviceChangeCallBack
     */
    public void setDeviceChangeCallBack(NoParameterCallBack deviceChangeCallBack) {
        this.deviceChangeCallBack = deviceChangeCallBack;
    }

    /**
     * 回调设备改变
     */
    public void callDeviceChangeCallBack(){
        // Runs the registered device-change listener; with no listener this does nothing.
        if(!ObjectUtils.isNullObject(deviceChangeCallBack)){
            deviceChangeCallBack.callBack();
        }
    }
    /**
     * 设备群组回调
     * @param deviceGroupCallBack
     */
    public void setDeviceGroupCallBack(OneParameterCallBack deviceGroupCallBack) {
        // Replaces any earlier listener; only one group callback is held at a time.
        this.deviceGroupCallBack = deviceGroupCallBack;
    }
    /**
     * Pages register here to hear about tab switches. Each setter replaces the previous listener
     * rather than adding one.
     */
    public void setPageChange(NoParameterCallBack pageChange) {
        this.pageChange = pageChange;
    }

    public NoParameterCallBack getPageChange() {
        return pageChange;
    }
    public void setPageChangeMusic(NoParameterCallBack pageChangeMusic) {
        this.pageChangeMusic = pageChangeMusic;
    }

    public NoParameterCallBack getPageChangeMusic() {
        return pageChangeMusic;
    }
    public void changeColor(int color){
        // Forwards a colour to the lighting page; nothing happens before that page exists.
        if(ObjectUtils.isNullObject(lightingFragment)){
            return;
        }
        ((LightingFragment)lightingFragment).changeColor(color);
    }

    /**
     * 页面停止时恢复灯光颜色
     */
    @Override
    protected void onStop() {
        // Casts lightingFragment without a null check, so it relies on setViews having created the
        // lighting page before the activity stops.
        super.onStop();
        ((LightingFragment)lightingFragment).restoreLightColor();
    }

    /**
     * 摇动  变色
     *
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Shake handling is skipped entirely while LocalData's shake setting is off.
        if(!LocalData.getInstance().getCanShake()) return;
        Intent intent;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            //获取三轴加速度
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Only positive readings are compared. Example: values of 16, 2, 9 trigger a shake;
            // -20, 3, 9 do not, because -20 is not above 15.
            if (x > 15 || y > 15 || z > 15) {
                intent = new Intent();
                Log.i("shark"," 震动事件 ");
                // Lighting (page 0) broadcasts COLOR_CHANGE_CALLBACK and pattern (page 1)
                // broadcasts MODEL_CHANGE_CALLBACK. On any other page a shake is ignored.
                switch (LocalData.getInstance().currentPage) {
                    case 0://颜色变化
                        intent.setAction(Constant.COLOR_CHANGE_CALLBACK);
                        sendBroadcast(intent);
                        if (vibrator.hasVibrator()) { // 判断手机硬件是否有振动器
                            vibrator.vibrate(100); // 振动100ms
                        }
                        // Schedules vibrator.cancel 100 ms after the vibration starts. Clearing
                        // pending what=1 messages first means repeated shakes restart the timer
                        // instead of queuing several cancels.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.removeMessages(msg.what);
                        handler.sendMessageDelayed(msg,100);
                        break;
                    case 1:
                        //模式变化
                        intent.setAction(Constant.MODEL_CHANGE_CALLBACK);
                        sendBroadcast(intent);
                        if (vibrator.hasVibrator()) { // 判断手机硬件是否有振动器
                            vibrator.vibrate(100); // 振动100ms
                        }
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 1;
                        handler.removeMessages(msg1.what);
                        handler.sendMessageDelayed(msg1,100);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Message what=1 stops the vibrator after a shake; no other codes are handled.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                vibrator.cancel();
                Log.i("shark"," 震动关闭 ");
            }
        }
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    /**
     * Public so fragments can toggle the device list, just as the nav button does.
     */
    public void setDeviceLayoutVisible(){
        leftContent.setVisibility(leftContent.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }
    private RelativeLayout rel_permission;
    private TextView tv_goto;
    private TextView tv_finish;
    private boolean isopenGPS = false;
    /**
     * Becomes true after the first answer to request code 1. From then on onResume shows the
     * in-app permission panel instead of asking the system again.
     */
    public boolean isRequest = false;
    @Override
    protected void onResume() {
        super.onResume();

        // The panel is looked up again because onResume may run before setListener has set the
        // field.
        rel_permission = (RelativeLayout) findViewById(R.id.rel_permission);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("--","checkSelfPermission  "+checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // With no stored time the default -1 makes the difference exceed the limit, so the
                // first launch always prompts. The limit is 60*60*1000*24*2 = 172,800,000 ms,
                // which is two days.
                long requestDate = mMyApplication.settings.getLong("Request",-1);
                long mTimeMillis = System.currentTimeMillis();
                if(mTimeMillis-requestDate>60*60*1000*24*2){
                    // The system prompt for coarse and fine location is used only before any
                    // answer has been seen. After that the app's own panel appears.
                    if(!isRequest){
                        String[] mPermissionList = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                        requestPermissions(mPermissionList, 1);
                    }else{
                        rel_permission.setVisibility(View.VISIBLE);
                    }
                }
                Log.e("--","-requestPermissions-"+checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
            }else{
                rel_permission.setVisibility(View.GONE);
            }
        }else{
            rel_permission.setVisibility(View.GONE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("--", "requestCode=" + requestCode);
        // Request code 1 matches the location request sent from onResume.
        if(requestCode == 1){
            isRequest = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    String lang =getResources().getString(R.string.lang);
                    // After a refusal the panel appears right away only outside the "cn" locale.
                    // In "cn" it waits for a later onResume once isRequest is true.
                    if (!"cn".equals(lang)){
                        rel_permission.setVisibility(View.VISIBLE);
                    }

                }else{
                    rel_permission.setVisibility(View.GONE);
                }
            }
        }
        // The settings panel asks for storage through this activity; its answer opens the picker there.
        if (requestCode == Constant.CODE_READ_EXTERNAL_STORAGE) {
            // Passes the storage-permission result to the settings fragment, which acts on the
            // grant.
            settingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //输入密码弹框接收
    public Handler mOperateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.e("msg","msg "+msg.what);
            // Code 104 carries a device address in the "deviceAddr" extra and opens the password
            // dialog for it. A message without a data bundle is ignored.
            if(104 == msg.what){
                Bundle b = msg.getData();
                if(b != null){
                    inputPWD(b.getString("deviceAddr"));
                }
                return false;
            }
            // Any other code counts as a device change: the list fragment gets a what=0 message
            // and the application's device-change listener is notified. Returning false lets
            // Handler run its own handleMessage as well.
            if (deviceListFragment != null && deviceListFragment.handler != null) {
                Message msg2 = new Message();
                msg2.what = 0;
                deviceListFragment.handler.sendMyMessage(msg2);
            }
            if(mMyApplication.mDeviceChange!=null){
                mMyApplication.mDeviceChange.change();
            }
            return false;
        }
    });


    /**
     * Shows the password prompt only when the service has a MyBluetoothGatt with a non-null device
     * for this address; otherwise nothing happens. Each call inflates a fresh dialog.
     */
    public void inputPWD(final String mac){
        if (mMyApplication.mBluetoothLeService.MyBluetoothGatts.containsKey(mac)) {
            MyBluetoothGatt mg = mMyApplication.mBluetoothLeService.MyBluetoothGatts.get(mac);
            if (mg != null) {
                BluetoothDevice device = mg.getmLEdevice();
                if (null != device) {
                    View  view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
                    final EditText et_name = (EditText) view.findViewById(R.id.et_name);
                    TextView tv_c = (TextView) view.findViewById(R.id.tv_c);
                    TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                    tv_name.setText(device.getName() + getString(R.string.pwError));
                    et_name.setText("");
                    // The dialog cannot be dismissed with Back or by tapping outside, so the user
                    // must either cancel or submit.
                    final MyDialog inputDialog = new MyDialog(this, 0, 0, view, R.style.DialogTheme);
                    inputDialog.setCancelable(false);
                    inputDialog.show();
                    // Both buttons carry the dialog as their tag, so each listener can close it.
                    tv_c.setTag(inputDialog);
                    tv_ok.setTag(inputDialog);
                    tv_c.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MyDialog)v.getTag()).cancel();
                            // Cancelling the prompt also disconnects the device through the
                            // application object.
                            mMyApplication.disconn(mac);
                        }
                    });
                    tv_ok.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String str = et_name.getText().toString();
                            // An empty entry shows a toast and keeps the dialog open. A non-empty
                            // one goes to the application's inputPWD for this address, and then
                            // the dialog closes.
                            if (StringUtils.isNullString(str)) {
                                MToast.toast(mContext, getString(R.string.pwNotNull));
                                return;
                            }
                            mMyApplication.inputPWD(mac, str);
                            ((MyDialog)v.getTag()).cancel();
                        }
                    });
                }
            }
        }
    }

}
