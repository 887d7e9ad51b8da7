/*
 * Feeds a list view with radio entries. Each row shows the radio's name, and only the row at the
 * play position also shows the song attached to that radio. The caller owns the list and the play
 * position, and getView reads both on every call.
 */
package com.quarero.app.vt.qqmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.quarero.app.vt.qqmusic.bean.Radio;
import com.quarero.lib.main.common.R;

import java.util.List;

public class RadioMusicAdapter extends BaseAdapter {
    private Context context;
    private List<Radio> radioList;

    //当前播放的位置
    private int playPosition = -1;

    public RadioMusicAdapter(Context context, List<Radio> radioList) {
        this.context = context;
        this.radioList = radioList;
    }

    /**
     * The initial value -1 matches no position, so no row shows its song until this is set. A
     * change shows on the next getView call.
     */
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list as well as an empty one, so an absent list yields no rows.
        if (radioList != null && radioList.size() > 0) {
            return radioList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for a null or empty list. Otherwise List.get throws for an index
        // outside 0..size-1.
        if (radioList != null && radioList.size() > 0) {
            return radioList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates the shared top_item layout once per new row and caches its four views in a
        // tag-stored holder, so reused rows skip the view lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.top_item, null);
            viewHolder = new ViewHolder();
            viewHolder.songNameTx = view.findViewById(R.id.songNameTx);
            viewHolder.singerNameTx = view.findViewById(R.id.singerNameTx);
            viewHolder.cateGoryTx = view.findViewById(R.id.categoryTx);
            viewHolder.musicRl = view.findViewById(R.id.music_info_rl);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (getItem(i) != null) {
            Radio radio = (Radio) getItem(i);
            viewHolder.cateGoryTx.setText(radio.Name);
            QPlayAutoSongListItem audioInfo = radio.qPlayAutoSongListItem;
            // A radio with no attached song keeps whatever song text the reused view held. That
            // text stays hidden unless this row is the playing one.
            if (audioInfo != null) {
                viewHolder.songNameTx.setText(audioInfo.Name);
                viewHolder.singerNameTx.setText(audioInfo.Artist);
            }
        }

        // Both branches must run on every call because views are recycled. With playPosition 1,
        // row 1 gets yellow category text and a visible song block. Every other row gets white
        // text, and GONE collapses its song block so the row shrinks.
        if (playPosition == i) {
            viewHolder.cateGoryTx.setTextColor(context.getResources().getColor(R.color.yellow));
            viewHolder.musicRl.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cateGoryTx.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.musicRl.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        TextView songNameTx;
        TextView singerNameTx;
        TextView cateGoryTx;
        RelativeLayout musicRl;
    }
}
