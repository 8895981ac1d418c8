/*
 * Backs the music list view: getView binds each Music's name to a recycled row and gives it the
 * accent colour when it is the one passed to setSelect. Taps are reported as row positions through
 * the callback rather than as Music objects, so the listener has to index its own list. The
 * adapter keeps the caller's list by reference.
 */
package cs.com.testbluetooth.Music.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cs.com.testbluetooth.Music.model.Music;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;

import java.util.List;

/**
 * 音乐列表：每行一个歌名，正在播放的一行高亮
 */
public class MusicNameAdapter extends BaseAdapter {

    private List<Music> dataSource;

    private LayoutInflater inflater;

    private Activity context;

    private Music selectMusic;

    private OneParameterCallBack selectMusicCallBack;

    public MusicNameAdapter(List<Music> dataSource, Activity context) {
        this.dataSource = dataSource;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 标记正在播放的音乐
     */
    public void setSelect(Music music) {
        selectMusic = music;
        notifyDataSetChanged();
    }

    /**
     * 点击一行时回调，参数是该行的位置
     */
    public void setSelectMusicCallBack(OneParameterCallBack selectMusicCallBack) {
        this.selectMusicCallBack = selectMusicCallBack;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.view_music_name, viewGroup, false);
        }
        TextView musicName = (TextView) view.findViewById(R.id.musicName);
        Music music = dataSource.get(i);
        musicName.setText(music.getName());
        // Compared by reference, so only the very instance given to setSelect is highlighted, not
        // another entry with the same name; passing null to setSelect clears the highlight.
        musicName.setTextColor(context.getResources().getColor(music == selectMusic ? R.color.colorAccent : R.color.colorText));

        // A new listener is set on every bind, so a recycled row always reports its current
        // position i; the callback is read at click time, so one set after binding is still used.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMusicCallBack != null) {
                    selectMusicCallBack.callBack(i);
                }
            }
        });
        return view;
    }
}
