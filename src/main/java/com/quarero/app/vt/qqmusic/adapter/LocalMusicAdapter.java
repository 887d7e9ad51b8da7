/*
 * Feeds a list view with songs from a QPlayAuto song list, showing each song's name and artist and
 * marking the row at the play position. The caller owns the list and the play position. getView
 * reads both on every call, so a change to either shows only once the list view redraws its rows.
 */
package com.quarero.app.vt.qqmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.quarero.lib.main.common.R;

import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {
    private Context context;
    private List<QPlayAutoSongListItem> musicInfoList;

    //当前播放的位置
    private int playPosition = -1;

    public LocalMusicAdapter(Context context, List<QPlayAutoSongListItem> musicInfoList) {
        this.context = context;
        this.musicInfoList = musicInfoList;
    }

    /**
     * The initial value -1 matches no row because positions start at 0, so nothing is highlighted
     * until this is set. It takes effect on the next getView call.
     */
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list as well as an empty one, so the list view shows no rows
        // instead of failing.
        if (musicInfoList != null && musicInfoList.size() > 0) {
            return musicInfoList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for a null or empty list. For a non-empty list the index goes straight
        // to List.get, so an index outside 0..size-1 throws.
        if (musicInfoList != null && musicInfoList.size() > 0) {
            return musicInfoList.get(i);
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
        // With no recycled view, the layout is inflated and its three child views are cached in a
        // holder on the view's tag. Reused views take the holder from the tag instead of searching
        // the layout again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.music_info_item, null);
            viewHolder = new ViewHolder();
            viewHolder.songNameTx = view.findViewById(R.id.songNameTx);
            viewHolder.singerNameTx = view.findViewById(R.id.singerNameTx);
            viewHolder.musicIconImg = view.findViewById(R.id.music_icon_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (getItem(i) != null) {
            QPlayAutoSongListItem audioInfo = (QPlayAutoSongListItem) getItem(i);
            viewHolder.songNameTx.setText(audioInfo.Name);
            viewHolder.singerNameTx.setText(audioInfo.Artist);
        }

        // Both branches set colour and icon visibility because a recycled view keeps the styling
        // of the row it showed last. With playPosition 2, row 2 gets yellow text and a visible
        // icon. Every other row gets white and gray text, and its icon is hidden but still takes
        // up space.
        if (playPosition == i) {
            viewHolder.songNameTx.setTextColor(context.getResources().getColor(R.color.yellow));
            viewHolder.singerNameTx.setTextColor(context.getResources().getColor(R.color.yellow));
            viewHolder.musicIconImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.songNameTx.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.singerNameTx.setTextColor(context.getResources().getColor(R.color.gray_text));
            viewHolder.musicIconImg.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private class ViewHolder {
        TextView songNameTx;
        TextView singerNameTx;

        ImageView musicIconImg;
    }
}
