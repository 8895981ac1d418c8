/*
 * Reads the phone's music tracks from the external media store into a fresh list of Music, one for
 * each row whose IS_MUSIC is non-zero, in the store's default sort order. The singleton keeps only
 * the application context, so passing an activity does not hold that activity; the first caller's
 * context is the one kept. A query refused for lack of permission, or a null cursor, yields an
 * empty list rather than an error.
 */
package cs.com.testbluetooth.Music.present;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cs.com.testbluetooth.Music.model.Music;
import cs.com.testbluetooth.common.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机里的本地音乐
 */
public class LocalMusicUtils {

    private static LocalMusicUtils INSTANCE;

    private Context context;

    private LocalMusicUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocalMusicUtils getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LocalMusicUtils(context);
        }
        return INSTANCE;
    }

    /**
     * 获取所有本地音乐；没有读取权限或没有音乐时返回空列表
     */
    public List<Music> getmusic() {
        List<Music> musicList = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        } catch (SecurityException e) {
            // The storage permission is asked for at the same time the list is read.
            e.printStackTrace();
            return musicList;
        }
        if (cursor == null) {
            return musicList;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // A track without a title is shown by its file name.
                if (StringUtils.isNullString(name)) {
                    name = cursor.getString(1);
                }
                // Columns are read by index in projection order (0 TITLE, 1 DISPLAY_NAME, 2 DATA),
                // so reordering the projection changes what these reads return.
                musicList.add(new Music(name, cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return musicList;
    }
}
