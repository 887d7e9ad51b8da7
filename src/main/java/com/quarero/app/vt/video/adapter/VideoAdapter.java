/*
 * Turns a list of VideoInfo records into rows for a list view, reusing inflated rows through a
 * ViewHolder kept in each row's tag. getView fetches the record with getVideo, fills in the name,
 * the duration from TimeFormatter and the size from SizeFormatter, then has Flide load the
 * thumbnail from the video file's URI, showing the same placeholder drawable while loading and on
 * error. The adapter keeps the list passed to its constructor rather than a copy.
 */
package com.quarero.app.vt.video.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.vt.video.R;
import com.quarero.app.vt.video.data.VideoInfo;
import com.quarero.app.vt.video.util.SizeFormatter;
import com.quarero.app.vt.video.util.TimeFormatter;
import com.quarero.lib.ffmpeg.Flide;

import java.io.File;
import java.util.List;

public class VideoAdapter extends BaseAdapter{
    private String tag = "VideoAdapter";

    Context context;
    List<VideoInfo> videos;

    public VideoAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return videos == null ? 0 : videos.size();
    }

    public VideoInfo getVideo(int position) {
        // Returns null when the list is null or empty, or when the position is at or past its end.
        return videos == null || videos.size() == 0 || videos.size() <= position ? null : videos.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items shift in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated and their children looked up only when there is no recycled view;
        // recycled rows get their holder back from the tag.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_video_list_item, null);
            holder = new ViewHolder();

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail_img);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.time = (TextView) convertView.findViewById(R.id.time_tv);
            holder.size = (TextView) convertView.findViewById(R.id.size_tv);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        VideoInfo video = getVideo(position);
        if (video != null){
            holder.name.setText(video.getName());
            TimeFormatter.formatDuration(video.getDuration());
            holder.time.setText(TimeFormatter.formatDuration(video.getDuration()));
            holder.size.setText(SizeFormatter.formatSize(video.getSize()));

            // Turns the stored filesystem path into a file URI string for Flide to load.
            String url = Uri.fromFile(new File(video.getPath())).toString();
            Flide.with(context)
                    .load(url)
                    .placeHolder(R.drawable.video_no_thumbnail_shape)
                    .error(R.drawable.video_no_thumbnail_shape)
                    .into(holder.thumbnail);
        }
        return convertView;
    }

    /**
     * Holds the four child views of one row so findViewById runs once per inflated row.
     */
    private class ViewHolder{
        ImageView thumbnail;

        TextView name;

        TextView time;
        TextView size;
    }
}
