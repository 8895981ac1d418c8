/*
 * Immutable pair of a track's display name and file path, as LocalMusicUtils reads them from the
 * media store.
 */
package cs.com.testbluetooth.Music.model;

/**
 * 本地音乐：歌名和文件路径
 */
public class Music {

    private String name;
    private String musicPath;

    public Music(String name, String musicPath) {
        this.name = name;
        this.musicPath = musicPath;
    }

    public String getName() {
        return name;
    }

    public String getMusicPath() {
        return musicPath;
    }
}
