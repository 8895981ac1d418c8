/*
 * Plays the phone's local music files with MediaPlayer and turns the playing audio into colour
 * commands sent to connected devices through DevicePresent. initData requests permissions and
 * loads the song list, findViewById and setViews bind the views, and setListener wires the
 * buttons, the song list and the page-change callback. playMusic builds one MediaPlayer together
 * with a Visualizer on its audio session and a 50 ms Timer that moves the progress bar.
 * releaseResource tears all three down, and every track change goes through it first. The waveform
 * callback stores a volume in currentVolume, and the FFT callback combines that volume with the
 * loudest frequency into a colour whenever isSendPlay is true.
 */
package cs.com.testbluetooth.Music.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.Music.adapter.MusicNameAdapter;
import cs.com.testbluetooth.Music.model.Music;
import cs.com.testbluetooth.Music.present.LocalMusicUtils;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.Interface.NoParameterCallBack;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ColorUtils;
import cs.com.testbluetooth.common.tools.DisplayTools;
import cs.com.testbluetooth.common.tools.NoDoubleClick;
import cs.com.testbluetooth.common.tools.ObjectUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐节奏Fragment
 */
public class MusicFragment1 extends BaseFragment {

    /**
     * playMusicSB counts milliseconds: its max is set to the track duration once the player is
     * prepared, and the timer sets its progress to the current position.
     */
    private SeekBar speedProgress,playMusicSB;
    private TextView speedValue ,playStartTime ,playEndTime;
    private ImageView musicModel ,playModel ,playPre ,playBtn ,playNext ,playMore;
    /**
     * The overlay that holds the song list; playMore shows it and a tap on the overlay itself
     * hides it.
     */
    private RelativeLayout layoutMusicList ;
    private ImageView fragmentMusic ;
    private ListView selectMusicLv ;


    /**
     * The layout id goes to BaseFragment; every view below is looked up from getContentView().
     */
    public MusicFragment1() {
        super(R.layout.fragment_music1);
    }

    @Override
    public void initData() {


        /**
         * 动态获取权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestPermissions returns at once, so the music list below is loaded without
            // waiting for the user's answer. RECORD_AUDIO is needed by the Visualizer built in
            // initVisualizer.
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
        }

        /**
         * 获取所有本地音乐列表
         */
        musicList = LocalMusicUtils.getInstance(getActivity()).getmusic();
        // The adapter shares musicList with this fragment; its selection callback is set in
        // setListener.
        musicAdapter = new MusicNameAdapter(musicList ,getActivity());
    }


    @Override
    public void findViewById() {
        speedValue = getContentView().findViewById(R.id.speedValue);
        speedProgress = getContentView().findViewById(R.id.speedProgress);
        musicModel = getContentView().findViewById(R.id.musicModel);
        playStartTime = getContentView().findViewById(R.id.playStartTime);
        playMusicSB = getContentView().findViewById(R.id.playMusicSB);
        playEndTime = getContentView().findViewById(R.id.playEndTime);
        playModel = getContentView().findViewById(R.id.playModel);
        playPre = getContentView().findViewById(R.id.playPre);
        playBtn = getContentView().findViewById(R.id.playBtn);
        playNext = getContentView().findViewById(R.id.playNext);
        playMore = getContentView().findViewById(R.id.playMore);
        selectMusicLv = getContentView().findViewById(R.id.selectMusicLv);
        layoutMusicList = getContentView().findViewById(R.id.layoutMusicList);
        fragmentMusic = getContentView().findViewById(R.id.fragmentMusic);

    }

    @Override
    public void setViews() {

        /**
         * 让图片固定正方形状
         */
        RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) musicModel.getLayoutParams();
        params.width = DisplayTools.getHeightWithScale(getActivity() ,375 ,235) ;
        params.height = DisplayTools.getHeightWithScale(getActivity() ,375 ,235) ;
        musicModel.setLayoutParams(params);

        selectMusicLv.setAdapter(musicAdapter);
        // Guarded because get(selectMusicIndex) throws on an empty list; selectMusicIndex starts
        // at 0 here.
        if(null != musicList && !musicList.isEmpty()){
            musicAdapter.setSelect(musicList.get(selectMusicIndex));
            selectMusicLv.smoothScrollToPosition(selectMusicIndex);
        }


    }

    @Override
    public void setListener() {

        playMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutMusicList.setVisibility(View.VISIBLE);
            }
        });

        layoutMusicList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutMusicList.setVisibility(View.GONE);
            }
        });

        // releaseResource must come first: it nulls mediaPlayer and resets currentPosition to 0,
        // so playMusic builds a new player for the chosen index. Without it, playMusic would keep
        // playing or resume the old track and only move the highlight.
        musicAdapter.setSelectMusicCallBack(new OneParameterCallBack() {
            @Override
            public void callBack(Object position) {
                //点击列表选择一个音乐，直接播放
                int pos = (int) position ;
                releaseResource();
                selectMusicIndex = pos ;
                playMusic();
                currentPlayStatus = 1 ;
                playBtn.setImageResource(playStatusData[currentPlayStatus]);
            }
        });


        playPre.setOnClickListener(new NoDoubleClick() {
            @Override
            protected void onNoDoubleClick(View v) {

                // The same empty-list guard is in next, play and the page callback, because each
                // path ends in musicList.get(selectMusicIndex).
                if (musicList == null || musicList.isEmpty()) return;
                releaseResource();
                // Turns colour writes back on in case a mode change within the last 400 ms had
                // paused them.
                isSendPlay = true ;
                switch (currentPlayModel){
                    case 0:
                        selectMusicIndex -- ;
                        if(selectMusicIndex < 0){
                            selectMusicIndex = musicList.size() - 1 ;
                        }
                        break;

                    case 1:
                        // Math.random() is in [0, 1), so the cast gives 0 to size - 1. Example:
                        // with 5 songs, 0.99 * 5 = 4.95 becomes 4. The current song can be drawn
                        // again.
                        selectMusicIndex = (int) (Math.random() * musicList.size() + 0) ;
                        break;

                    // For manual skipping, single-track mode moves exactly like order mode; only
                    // onCompletion treats it differently.
                    case 2:
                        //单曲循环
                        selectMusicIndex -- ;
                        if(selectMusicIndex < 0){
                            selectMusicIndex = musicList.size() - 1 ;
                        }
                        break;
                }

                playMusic();
                currentPlayStatus = 1 ;
                playBtn.setImageResource(playStatusData[currentPlayStatus]);
            }
        });

        playNext.setOnClickListener(new NoDoubleClick() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (musicList == null || musicList.isEmpty()) return;
                releaseResource();
                isSendPlay = true ;

                switch (currentPlayModel){
                    case 0:
                        selectMusicIndex ++ ;
                        // Wraps around. Example: with 5 songs, index 4 becomes 5, which is reset
                        // to 0.
                        if(selectMusicIndex >= musicList.size()){
                            selectMusicIndex = 0 ;
                        }
                        break;

                    case 1:
                        //随机
                        selectMusicIndex = (int) (Math.random() * musicList.size() + 0) ;
                        break;

                    case 2:
                        //单曲循环
                        selectMusicIndex ++ ;
                        if(selectMusicIndex >= musicList.size()){
                            selectMusicIndex = 0 ;
                        }
                        break;
                }

                playMusic();
                currentPlayStatus = 1 ;
                playBtn.setImageResource(playStatusData[currentPlayStatus]);
            }
        });

        // currentPlayStatus flips between 0 (paused, play icon) and 1 (playing, stop icon).
        // Resuming reaches playMusic's start() branch on the paused player, which continues from
        // where it stopped. The saved currentPosition is only used when a new player is built.
        playBtn.setOnClickListener(new NoDoubleClick() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (musicList == null || musicList.isEmpty()) return;

                currentPlayStatus ++ ;
                if(currentPlayStatus >= playStatusData.length){
                    currentPlayStatus = 0 ;
                }
                playBtn.setImageResource(playStatusData[currentPlayStatus]);

                if(currentPlayStatus == 0){
                    //音乐暂停
                    if(!ObjectUtils.isNullObject(mediaPlayer)){
                        mediaPlayer.pause();
                        currentPosition = mediaPlayer.getCurrentPosition() ;
                    }

                }else{
                    //音乐播放
                    playMusic();
                }


            }
        });

        // Returning true consumes every touch, so the user cannot drag the bar; it only displays
        // the position that the timer sets.
        playMusicSB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true ;
            }
        });


        playMusicSB.setOnSeekBarChangeListener(new MySeekBar());

        playMusicSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean isTouchReleased = false ;
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //触发操作，拖动
                isTouchReleased = false ;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 触发操作，松开手
                isTouchReleased = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });


        /**
         * 初始化模式
         */
        DevicePresent.getInstance(getActivity()).writeAll(Constant.musicSetting(1 ,0 ,0 ,0 ,currentModel + 1), true);
        // Cycles currentModel through the entries of dataSource and sends currentModel + 1, which
        // is 1 or 2, at 100 ms and again at 200 ms. isSendPlay stays false until 400 ms, which
        // keeps the visualizer's colour packets off the device link in that window. The runnables
        // read currentModel when they run, so a second tap within 200 ms sends the newer value.
        // playMusic, previous and next set isSendPlay back to true and can end the window early.
        musicModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                currentModel ++ ;
                if(currentModel >= dataSource.length){
                    currentModel = 0 ;
                }
                isSendPlay = false ;
                musicModel.setImageResource(dataSource[currentModel]);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DevicePresent.getInstance(getActivity()).writeAll(Constant.musicSetting(1 ,0 ,0 ,0 ,currentModel + 1), true);
                    }
                }, 100);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DevicePresent.getInstance(getActivity()).writeAll(Constant.musicSetting(1 ,0 ,0 ,0 ,currentModel + 1), true);
                    }
                }, 200);


                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSendPlay = true ;
                    }
                }, 400);

            }
        });

        // Cycles through 0 (order), 1 (random) and 2 (single track), and shows the matching icon
        // from playModelData.
        playModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPlayModel ++ ;
                if(currentPlayModel >= playModelData.length){
                    currentPlayModel = 0 ;
                }
                playModel.setImageResource(playModelData[currentPlayModel]);
            }
        });


        ((MainActivity)getActivity()).setPageChangeMusic(new NoParameterCallBack() {
            @Override
            public void callBack() {
                // Playback is torn down whenever a page other than 3 becomes current, and it is
                // not restarted on return: the button shows play again.
                if(LocalData.getInstance().currentPage != 3){

                    if(musicList == null || musicList.isEmpty()) return;
                    // releaseResource resets currentPosition, so when the user returns and presses
                    // play, a new player starts the track from the beginning.
                    releaseResource();
                    currentPlayStatus = 0 ;
                    playBtn.setImageResource(playStatusData[currentPlayStatus]);

                }
            }
        });

    }



    public class MySeekBar implements SeekBar.OnSeekBarChangeListener {

        //开始拖拽时触发的事件
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // 首先我们要将我们的是否拖动的标志设为true
            isSeekBarChanging = true ;

        }

        /**
         * seekBar – 与进度条交互的 SeekBar
         * progress – 更新后的进度
         * fromUser – 如果进度改变是用户引起的，返回true
         */
        //拖拽过程中的事件
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }

        //拖拽松手时触发的事件
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 拖拽完成后我们就应该将标志设为FALSE
            isSeekBarChanging = false;
            // 同时跳到我们拖拽到的位置进行播放
            mediaPlayer.seekTo(seekBar.getProgress());

            playStartTime.setText("" + seekBar.getProgress());

        }

    }



    /**
     * 当前播放模式
     *    0 顺序播放
     *    1 随机
     *    2 单曲循环
     */
    private boolean isSeekBarChanging ;
    /**
     * onCompletion has no case for 2, so in single-track mode the index stays the same and the
     * same track is rebuilt and played from the start.
     */
    private int currentPlayModel = 0 ;
    private int[] playModelData = {R.drawable.music_order ,R.drawable.music_random ,R.drawable.music_single} ;

    /**
     * 当前播放状态
     */
    private int currentPlayStatus = 0 ;
    /**
     * Index 0 shows the play icon (nothing playing), index 1 shows the stop icon (playing).
     * Selecting, skipping and completing a track all force 1.
     */
    private int[] playStatusData = {R.drawable.music_play ,R.drawable.music_stop} ;
    //播放到改音乐的哪个位置了
    private int  currentPosition = 0 ;
    /**
     * Gates only the colour writes in the FFT callback; the mode button clears it for 400 ms.
     */
    public boolean isSendPlay = true ;
    /**
     * 模式选择 Data Source
     */
    private static int currentModel ;
    /**
     * Two light modes; the device is sent the index plus one.
     */
    private int[] dataSource = {R.drawable.disk_mode_3 , R.drawable.disk_mode_2} ;
    /**
     * Handler() binds to the looper of the thread that creates the fragment; the delayed mode
     * writes run there.
     */
    public Handler mHandler = new Handler() ;


    private List<Music> musicList;
    /**
     * Every path keeps this index in 0 to size - 1 before playMusic reads it, by wrapping or by a
     * random draw within the list.
     */
    private int selectMusicIndex = 0 ;
    private MusicNameAdapter musicAdapter ;
     //---------------------------------------------------------------------------------------------
    private static  final  int REQUEST_RECORD_AUDIO = 1;
    private static  final  int REQUEST_READ_STORAGE = 1;
    private MediaPlayer mediaPlayer;
    /**
     * The visualizer is tied to the audio session of the current player, so it is rebuilt and
     * released together with each player.
     */
    private Visualizer visualizer ;
    /**
     * Written by the waveform callback and read by the FFT callback to set brightness; it holds
     * the last value measured, in decibels.
     */
    private int currentVolume ;
    /**
     * The loudest FFT bin converted to milliHertz; its remainder picks the palette colour.
     */
    private int currentFrequency ;

    private TimerTask mTimerTask ;
    private boolean isReleased = false ;
    private Timer timer ;





    /**
     * Has three outcomes. If a player is playing, it only moves the list highlight. If a player
     * exists but is paused, it resumes it. Only when mediaPlayer is null does it build a new
     * player, visualizer and timer for selectMusicIndex. A caller that wants a different track
     * must call releaseResource first.
     */
    private void playMusic() {
        isSendPlay = true ;
        isReleased = false ;
        musicAdapter.setSelect(musicList.get(selectMusicIndex));
        selectMusicLv.smoothScrollToPosition(selectMusicIndex);

        //当mediaPlayer正在播放的时候
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        //当mediaPlayer非空，当时处于不播放的状态
        else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            return;
        }

        // Up to the end of this method, every listener and the timer belong to this one player;
        // releaseResource removes them all together.
        mediaPlayer = new MediaPlayer();
        try {
            //准备资源加载到缓冲区
            mediaPlayer.setDataSource(musicList.get(selectMusicIndex).getMusicPath());

            // The visualizer binds to this player's audio session, which exists as soon as the
            // player is constructed. It comes after setDataSource, so a visualizer that cannot be
            // had (no microphone permission) leaves the music playing without colours.
            initVisualizer() ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //音频的类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //异步准备，放在子线程中，除此可以使用同步准备
        mediaPlayer.prepareAsync();
        //资源准备好后的监听事件
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            //资源准备好后，回调这个方法
            @Override
            public void onPrepared(MediaPlayer player) {

                // currentPosition is set to 0 by releaseResource before each rebuild, so a new
                // player normally starts at the beginning.
                player.seekTo(currentPosition) ;

                //获取歌曲的总时长，并赋值给最大进度
                playMusicSB.setMax(mediaPlayer.getDuration());
                //获取歌曲总时长，赋值给显示的资源
                int duration = mediaPlayer.getDuration();
                //获取自定义的歌曲专程字符串
                String strTime = getStrTime(duration);
                //设置结束时间
                playEndTime.setText(strTime);

                mediaPlayer.start();
            }
        });
        //完成后的监听事件
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                // Releasing first leaves mediaPlayer null, so the playMusic call below builds a
                // fresh player instead of returning early.
                releaseResource();
                switch (currentPlayModel){
                    case 0:
                        selectMusicIndex ++ ;
                        if(selectMusicIndex >= musicList.size()){
                            selectMusicIndex = 0 ;
                        }
                        break;

                    case 1:
                        selectMusicIndex = (int) (Math.random() * musicList.size() + 0) ;
                        break;
                }

                playMusic();
                currentPlayStatus = 1 ;
                playBtn.setImageResource(playStatusData[currentPlayStatus]);
            }
        });

        //让播放器播放资源时，定时器跟着播放
        timer = new Timer();
        // Runs every 50 ms on the Timer's own thread, starting at once; the text update is posted
        // to the UI thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {

                if(isSeekBarChanging){
                    return;
                }

                if(ObjectUtils.isNullObject(mediaPlayer)){
                    return;
                }

                // The main thread can release the player between the null check and these calls;
                // the catch absorbs the exception that follows.
                try {
                    if (!mediaPlayer.isPlaying()) {
                        return;
                    }

                    playMusicSB.setProgress(mediaPlayer.getCurrentPosition());


                    /**
                     * runOnUiThread  在主线程更新播放时间
                     */
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                // Checked again on the UI thread because releaseResource may have
                                // run after the runnable was posted.
                                if(!ObjectUtils.isNullObject(mediaPlayer)){
                                    int currentPosition = mediaPlayer.getCurrentPosition();
                                    playStartTime.setText(getStrTime(currentPosition));

                                    playMusicSB.setProgress(currentPosition);
                                }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        //执行定时器计划
        timer.schedule(mTimerTask, 0, 50);
    }


    //资源的释放
    @Override
    public void onDestroy() {
        // Stops and frees the player, the visualizer and the timer so that nothing keeps playing
        // after the fragment is destroyed.
        releaseResource();
        super.onDestroy();
    }

    //获取我设置的专属的时间格式
    private String getStrTime(long millis) {
        //存储时间的长度
        String time = "";
        //获取分钟
        int minute = (int) (millis / 60000);
        // Example: 125000 ms gives minute 2, shown as "02", and second 125 % 60 = 5, shown as
        // "05", so the result is "02 : 05". Minutes are not capped, so 3600000 ms gives "60 : 00".
        if (minute < 10) {
            time = time + "0" + minute;
        } else {
            time = time + minute;
        }
        time += " : ";
        //获取秒钟 ：0
        int second = (int) ((millis / 1000) % 60);
        if (second < 10) {
            //0：0
            time = time + "0" + second;
        } else {
            time = time + second;
        }
        return time;
    }



    //====================================================================================================




    private void initVisualizer() {
        // Without RECORD_AUDIO this constructor throws, and the try block in playMusic catches it,
        // leaving mediaPlayer without a visualizer. The largest supported capture size is used.
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // Both waveform and FFT capture are on, at half the maximum capture rate; the rate is in
        // milliHertz.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

            //用于测量音量大小
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                Log.i("MusicFragment" ,"waveform" +  bytes.length);
                //bytes是8位PCM编码数据
                long total_power = 0;
                double volume = 0;
                // 累加各采样值的平方
                for (int i = 0; i < bytes.length; i++) {
                    total_power += (Math.pow((bytes[i] & 0xFF) - 128, 2));
                }
                // Mean square of the samples, in decibels. The waveform is unsigned 8-bit PCM, so
                // each sample is read less 128. Example: every sample at 128 ± 64 gives 4096, and
                // 10 * log10(4096) ≈ 36.1, stored as 36. Silence (all 128) gives log10(0) =
                // -Infinity, which casts to Integer.MIN_VALUE; an empty array gives NaN, which
                // casts to 0.
                volume = 10 * Math.log10(total_power / ((double)bytes.length));

                currentVolume  =  (int) volume ;
                Log.i("MusicFragment-" ,"currentVolume : " + currentVolume);

            }

            //用于测量频率
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] dft, int samplingRate) {

                // Skips frames while nothing is playing, so a paused track sends no colours.
                if(mediaPlayer == null || !mediaPlayer.isPlaying()) return;

                // 1. 初始化一个长度为bytes一半的数组
                float[] frequency = new float[dft.length / 2];
                int index = 0;

                // 2. 循环处理
                for (int i = 0; i < frequency.length; i ++){
                    // 3. 计算幅值 sqrt(I^2 + Q^2)
                    frequency[i] = (float)Math.hypot(dft[i * 2], dft[i * 2 + 1]);

                    // 4. 寻找最大值所在的索引
                    if (frequency[index] < frequency[i]){
                        // The comparison is strict, so when two bins tie, the earlier index is
                        // kept.
                        index = i;
                    }
                }

                // samplingRate is in milliHertz, so with N/2 bins each bin spans samplingRate / N
                // and the result is in milliHertz. Example: index 10, 44100000 mHz, dft.length
                // 1024 gives 430664 (about 430 Hz). The product is taken in long, since for 44.1 kHz
                // an index above 48 passes Integer.MAX_VALUE.
                currentFrequency = (int) ((long) index * samplingRate / dft.length) ;
                Log.i("MusicFragment-" ,"currentFrequency : " + currentFrequency);

                if(currentFrequency < 0){
                    return ;
                }


                // Brightness example: volume 36 gives (36 - 30) * 0.02 = 0.12, and volume 80 gives
                // 1.0. The remainder keeps the palette index in range for any non-negative
                // frequency, which the check above ensures.
                if (!isSendPlay) return;


                // 音量决定亮度，频率决定颜色
                // Subtracted in float: silence (Integer.MIN_VALUE) stays dark instead of wrapping round to full.
                int color = ColorUtils.argb((currentVolume - 30F) * 0.02F,
                        Color.red(ColorUtils.COLOR_LIST_140[currentFrequency % ColorUtils.COLOR_LIST_140.length]),
                        Color.green(ColorUtils.COLOR_LIST_140[currentFrequency % ColorUtils.COLOR_LIST_140.length]),
                        Color.blue(ColorUtils.COLOR_LIST_140[currentFrequency % ColorUtils.COLOR_LIST_140.length])
                );
                Log.i("MusicFragment-" ,"color : " + color);


                // Only the red, green and blue of color are packed; its alpha channel is not
                // passed on.
                byte[] data = Constant.getMusicColor((byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color));

                DevicePresent.getInstance(getActivity()).writeAll(data, true);


            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);

        // Enabled only after the listener is set, so no capture is missed.
        visualizer.setEnabled(true);

    }


    //资源的清空释放
    private void releaseResource() {
        // Reset first, so the next new player starts from 0. Each step checks for null and sets it
        // to null, so calling this again, as the page callback and onDestroy may, does nothing.
        currentPosition = 0 ;
        //播放器不为空的时候
        if (mediaPlayer != null) {
            //停止、释放、置空
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }


        if(visualizer != null){
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null ;
        }


        //释放定时器
        if (timer != null) {
            // Cancelling the Timer stops its thread from running the task again; the task is
            // cancelled and dropped as well.
            timer.cancel();
            timer = null;
        }
        //释放定时器任务资源
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        isReleased = true ;
    }

}
