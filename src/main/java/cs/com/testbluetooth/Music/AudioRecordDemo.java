package cs.com.testbluetooth.Music;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cs.com.testbluetooth.Device.present.DevicePresent;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.tools.ColorUtils;

/**
 * 麦克风录音：按声音的音量给灯发颜色
 */
public class AudioRecordDemo {

    private static final int SAMPLE_RATE_IN_HZ = 8000;
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * At most one colour frame per 100 ms, the rate MusicFragment1's visualizer sends at.
     */
    private static final long SEND_INTERVAL = 100;

    private Activity activity;
    private Thread recordThread;
    private volatile boolean isRecording = false;
    private volatile boolean isSend = false;

    public AudioRecordDemo(Activity activity) {
        this.activity = activity;
    }

    /**
     * 开始录音并发送；已经在录音时只恢复发送
     */
    public void startRecord() {
        isSend = true;
        if (isRecording) {
            return;
        }
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        // Without the microphone permission the recorder does not initialize; a later call tries again.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return;
        }
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                audioRecord.startRecording();
                short[] buffer = new short[BUFFER_SIZE];
                while (isRecording) {
                    int r = audioRecord.read(buffer, 0, BUFFER_SIZE);
                    if (r < 0) {
                        break;
                    }
                    if (isSend && r > 0) {
                        sendVolume(buffer, r);
                    }
                    try {
                        Thread.sleep(SEND_INTERVAL);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                audioRecord.stop();
                audioRecord.release();
            }
        });
        recordThread.start();
    }

    /**
     * 停止发送，录音继续
     */
    public void stopsend() {
        isSend = false;
    }

    /**
     * 停止录音并释放录音机
     */
    public void stopRecord() {
        isSend = false;
        if (!isRecording) {
            return;
        }
        isRecording = false;
        recordThread.interrupt();
        try {
            // The recorder is released when this returns, so a new one can take the microphone.
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recordThread = null;
    }

    /**
     * 音量决定亮度和颜色
     */
    private void sendVolume(short[] buffer, int length) {
        long total_power = 0;
        for (int i = 0; i < length; i++) {
            total_power += buffer[i] * buffer[i];
        }
        // Mean square of the 16-bit samples in decibels, at least 0 (a mean square below 1 is
        // silence): quiet rooms about 30 to 40, loud sound up to about 90.
        int volume = (int) Math.max(0, 10 * Math.log10(total_power / (double) length));
        int sample = ColorUtils.COLOR_LIST_140[volume % ColorUtils.COLOR_LIST_140.length];
        int color = ColorUtils.argb((volume - 30) * 0.02F, Color.red(sample), Color.green(sample), Color.blue(sample));
        byte[] data = Constant.getMusicColor((byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color));
        DevicePresent.getInstance(activity).writeAll(data, true);
    }
}
