package cs.com.testbluetooth.Music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.Music.view.MusicFragment1;
import cs.com.testbluetooth.Music.view.MusicFragment2;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.ble.FakeLamp;
import cs.com.testbluetooth.common.data.Constant;

/** Jobs 10 (music) and 11 (microphone). */
@RunWith(RobolectricTestRunner.class)
// NoDoubleClick reads System.currentTimeMillis, which follows Robolectric's clock only in instrumented classes.
@Config(shadows = MusicTest.CaptureSizes.class, instrumentedPackages = "cs.com.testbluetooth.common.tools")
public class MusicTest {
    static final String[] PATHS = {"/music/one.mp3", "/music/two.mp3", "/music/three.mp3"};
    static FakeLamp lamp;

    /**
     * The capture sizes a phone's Visualizer offers, which Robolectric leaves out (null); and, as a phone's,
     * the engine refuses an app without the microphone permission.
     */
    @Implements(Visualizer.class)
    public static class CaptureSizes extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected int native_setup(Object visualizer, int session, int[] id, Parcel attribution) {
            return RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED ? Visualizer.SUCCESS : Visualizer.ERROR_NO_INIT;
        }
    }

    /** The phone's music store: three tracks, the second without a title. */
    public static class Tracks extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(MediaStore.Audio.Media.TITLE, "One").add(MediaStore.Audio.Media.DATA, PATHS[0]);
            cursor.newRow().add(MediaStore.Audio.Media.DISPLAY_NAME, "two.mp3").add(MediaStore.Audio.Media.DATA, PATHS[1]);
            cursor.newRow().add(MediaStore.Audio.Media.TITLE, "Three").add(MediaStore.Audio.Media.DATA, PATHS[2]);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Permissions granted, the music store and a connected lamp; then the user opens the music tab. */
    static MainActivity openMusic() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Tracks());
        for (String path : PATHS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        lamp = new FakeLamp("CarLit-01", "00:11:22:33:44:55");
        MainActivity activity = Host.startMain();
        lamp.advertise();
        Host.idle(1000);
        activity.findViewById(R.id.musicTabBar).performClick();
        Host.idle(600);
        return activity;
    }

    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Taps a view and lets 600 ms pass (the player's buttons drop taps within 500 ms). */
    static void tap(View view, int id) {
        view.findViewById(id).performClick();
        Host.idle(600);
    }

    /** The track the page's player plays (it must be playing). */
    static int playing(MusicFragment1 music) {
        MediaPlayer player = ReflectionHelpers.getField(music, "mediaPlayer");
        assertTrue(player.isPlaying());
        for (int i = 0; i < PATHS.length; i++) {
            if (DataSource.toDataSource(PATHS[i]).equals(shadowOf(player).getDataSource())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The page's visualizer captures a square wave of that amplitude (unsigned 8-bit PCM round 128, as
     * Visualizer.getWaveForm gives it) and a spectrum peaking at bin peak; the sampling rate is in mHz.
     */
    static byte[] capture(MusicFragment1 music, int amplitude, int peak, int samplingRate) {
        Visualizer visualizer = ReflectionHelpers.getField(music, "visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getSamplingRate() {
                return samplingRate;
            }

            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (128 + (i % 2 == 0 ? amplitude : -amplitude));
                }
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 0);
                fft[2 * peak] = 100;
                return Visualizer.SUCCESS;
            }
        });
        int before = lamp.frames.size();
        shadowOf(visualizer).triggerDataCapture();
        Host.idle(10);
        return lamp.frames.size() == before ? null : lamp.lastFrame();
    }

    @Test
    public void musicIsListedPlayedSteppedAndColoursTheLamp() {
        MainActivity activity = openMusic();
        MusicFragment1 music = page(activity, MusicFragment1.class);
        View view = music.getView();

        tap(view, R.id.playMore);
        ListView list = view.findViewById(R.id.selectMusicLv);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("two.mp3", ((TextView) row.findViewById(R.id.musicName)).getText().toString());
        row.performClick();
        Host.idle(600);
        assertEquals(1, playing(music));
        tap(view, R.id.playBtn);
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(music, "mediaPlayer")).isPlaying());
        tap(view, R.id.playBtn);
        assertEquals(1, playing(music));

        tap(view, R.id.playNext);
        assertEquals(2, playing(music));
        tap(view, R.id.playNext);
        assertEquals(0, playing(music));
        tap(view, R.id.playPre);
        assertEquals(2, playing(music));
        tap(view, R.id.playModel); // random
        tap(view, R.id.playNext);
        assertTrue(playing(music) >= 0);
        tap(view, R.id.playModel); // repeat one
        int track = playing(music);
        Host.idle(60000); // the track ends
        assertEquals(track, playing(music));

        // Louder music, brighter lamps; at 44.1 kHz the peak at bin 60 is 2.6 kHz.
        assertTrue(brightness(capture(music, 60, 60, 44100000)) < brightness(capture(music, 127, 60, 44100000)));
        modeButtonSwitchesTheLampsMode(view);

        MediaPlayer player = ReflectionHelpers.getField(music, "mediaPlayer");
        activity.findViewById(R.id.lightingTabBar).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Back on the page, play plays, without the microphone permission too (and with no colours).
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.musicTabBar).performClick();
        Host.idle(600);
        tap(view, R.id.playBtn);
        assertEquals(track, playing(music));
    }

    /** The lamp's brightness in a music colour frame (its largest channel). */
    static int brightness(byte[] frame) {
        assertArrayEquals(Constant.getMusicColor(frame[2], frame[3], frame[4]), frame);
        return Math.max(frame[2] & 0xFF, Math.max(frame[3] & 0xFF, frame[4] & 0xFF));
    }

    /** Two taps on the page's mode picture send the music setting of one mode, then of the other. */
    static void modeButtonSwitchesTheLampsMode(View page) {
        tap(page, R.id.musicModel);
        int mode = lamp.lastFrame()[5];
        assertArrayEquals(Constant.musicSetting(1, 0, 0, 0, mode), lamp.lastFrame());
        tap(page, R.id.musicModel);
        assertArrayEquals(Constant.musicSetting(1, 0, 0, 0, 3 - mode), lamp.lastFrame());
    }

    // The microphone: each read of the app's recorder waits for one sound from the test.
    static SynchronousQueue<short[]> sound;
    static Semaphore reading;
    static AudioRecord recorder;

    /** Puts the microphone on the recorder the app makes; a read fills the buffer with sound repeated. */
    static void microphone() {
        SynchronousQueue<short[]> sound = MusicTest.sound = new SynchronousQueue<>();
        Semaphore reading = MusicTest.reading = new Semaphore(0);
        ShadowAudioRecord.setSourceProvider(record -> {
            recorder = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    reading.release();
                    try {
                        short[] pattern = sound.take();
                        for (int i = 0; i < size; i++) {
                            data[offset + i] = pattern[i % pattern.length];
                        }
                        return size;
                    } catch (InterruptedException e) {
                        return AudioRecord.ERROR_INVALID_OPERATION;
                    }
                }
            };
        });
    }

    /** The microphone hears the pattern once; returns the frame the lamp got for it, or null. */
    static byte[] hear(short... pattern) throws InterruptedException {
        int before = lamp.frames.size();
        assertTrue(reading.tryAcquire(5, TimeUnit.SECONDS));
        assertTrue(sound.offer(pattern, 5, TimeUnit.SECONDS));
        // The next read begins once this sound has been sent.
        assertTrue(reading.tryAcquire(5, TimeUnit.SECONDS));
        reading.release();
        Host.idle(10);
        return lamp.frames.size() == before ? null : lamp.lastFrame();
    }

    @Test
    public void microphoneColoursTheLampLouderBrighterAndStopsWhenLeft() throws InterruptedException {
        microphone();
        MainActivity activity = openMusic();
        activity.findViewById(R.id.musicTabBar2).performClick();
        Host.idle(100);

        assertTrue(brightness(hear((short) 300)) < brightness(hear((short) 3000)));
        modeButtonSwitchesTheLampsMode(page(activity, MusicFragment2.class).getView());

        activity.findViewById(R.id.lightingTabBar).performClick();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
    }
}
