/*
 * Feeds a list view with chart entries. Each row shows the chart's name, and only the row at the
 * play position also shows the chart's attached song. The caller owns the list and the play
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
import com.quarero.app.vt.qqmusic.bean.Top;
import com.quarero.lib.main.common.R;

import java.util.List;

public class TopMusicAdapter extends BaseAdapter {
    private Context context;
    private List<Top> topList;

    //当前播放的位置
    private int playPosition = -1;

    public TopMusicAdapter(Context context, List<Top> topList) {
        this.context = context;
        this.topList = topList;
    }

    /**
     * The initial value -1 matches no position, so no chart shows its song until this is set. A
     * change shows on the next getView call.
     */
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list as well as an empty one, so an absent list yields no rows.
        if (topList != null && topList.size() > 0) {
            return topList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for a null or empty list. Otherwise List.get throws for an index
        // outside 0..size-1.
        if (topList != null && topList.size() > 0) {
            return topList.get(i);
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
        // Inflates top_item once per new row and keeps its four views in a holder on the tag, so a
        // reused row skips findViewById.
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
            Top top = (Top) getItem(i);
            viewHolder.cateGoryTx.setText(top.Name);
            QPlayAutoSongListItem audioInfo = top.qPlayAutoSongListItem;
            // If a chart has no attached song, the song fields keep the text of the row this view
            // showed before. It stays hidden unless this row is playing.
            if (audioInfo != null) {
                viewHolder.songNameTx.setText(audioInfo.Name);
                viewHolder.singerNameTx.setText(audioInfo.Artist);
            }
        }

        // Both styles are set each time because a recycled view keeps its old state. With
        // playPosition 0, only row 0 has yellow category text and a visible song block. The other
        // rows get white text, and GONE collapses their song block.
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
