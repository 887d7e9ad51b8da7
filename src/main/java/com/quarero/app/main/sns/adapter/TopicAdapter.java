/*
 * Binds each topic item into one row layout that shows the author, time, location, text, view and
 * comment counts, and either a video player, a picture grid or no media. onBindViewHolder hands
 * each row to bindItem, which fills the views and then calls bindClickListeners to attach the
 * profile and detail-screen taps. A video tap goes through handleVideoClick, which checks Wi-Fi,
 * the local download cache and two static flags on TopicCacheManager2 before passing the player to
 * the OnVideoClickListener. The fragment and click listener are read when a tap happens, so if
 * either is still null then, the detail screen starts without a result and play taps do nothing.
 */
package com.quarero.app.main.sns.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.activity.OtherShareActivity;
import com.quarero.app.main.sns.activity.ShowPhotoActivity;
import com.quarero.app.main.sns.activity.TopicInfoActivity;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.app.main.sns.dao.cache.TopicDownloadManager;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.carnet.m.main.sns.entity.TopicMediaInfo;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns.view.aspectration.AspectRatioLayout;
import com.quarero.app.main.sns.view.ninegrid.NineGridRealView;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.TimaUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Fragment fragment;
    private OnVideoClickListener clickListener;
    /**
     * The constructor stores the caller's list itself, so later changes to it reach the screen
     * only after the caller notifies the adapter.
     */
    private LinkedList<TopicItem> topics;
    /**
     * Set to the bound position of the last row body tapped, just before the detail screen starts;
     * it keeps that value, 0 at first, until another row is tapped.
     */
    public int clickPosition;

    public TopicAdapter(Context context, LinkedList<TopicItem> topics) {
        this.context = context;
        this.topics = topics;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setClickListener(OnVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing, so the adapter can be attached before
        // data arrives.
        return topics == null ? 0 : topics.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is ignored, since every row uses the same layout and holder.
        View itemView = LayoutInflater.from(context).inflate(R.layout.sns_item_official_topics, parent, false);
        return new OfficialViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if(!(viewHolder instanceof OfficialViewHolder)) {
            Log.e("TopicsOfficialAdapter", "onBindViewHolder viewHolder param error");
            return;
        }
        final OfficialViewHolder holder = (OfficialViewHolder) viewHolder;
        // All rows use one holder type, so only this branch binds content.
        bindItem(holder, position);
    }

    private void bindItem(OfficialViewHolder holder, int position){
        // The position must be inside the list. On a LinkedList, get walks from the nearer end, so
        // each bind costs time in proportion to that distance.
        TopicItem topicItem = topics.get(position);
        holder.userName.setText(topicItem.getUserNickName());
        // The VIP badge is a right-hand drawable on the name. The else branch clears it with
        // zeros, so a recycled holder never keeps the badge or the VIP colour.
        if (topicItem.vipLevel > 0) {
            holder.userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vice_logo, 0);
            holder.userName.setTextColor(ContextCompat.getColor(context,R.color.vip_on_color));
        }else{
            holder.userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.userName.setTextColor(ContextCompat.getColor(context,R.color.vip_off_color));
        }
        // The created time is shown as the string the item already holds, with no formatting here.
        holder.time.setText(topicItem.getCreatedTime());
        holder.location.setText(topicItem.getLocation());
        holder.content.setText(topicItem.getContent());
        long browseCount = topicItem.getAccessCount();
        if (browseCount > 999) holder.browseCount.setText("999+");
        else holder.browseCount.setText(String.valueOf(browseCount));
        // Comments use the same 999 cap as views, so 1500 comments show as "999+".
        long commentCount = topicItem.getCommentCount();
        if (commentCount > 999) holder.commentCount.setText("999+");
        else holder.commentCount.setText(String.valueOf(commentCount));
        final ArrayList<TopicMediaInfo> medias = topicItem.getMediaInfos();
        // The constant comes first, so a null media type falls through to the last branch and
        // hides every media view instead of throwing.
        if ("VIDEO".equals(topicItem.getMediaType())) {
            // All four media views are set on every bind because holders are recycled. Each media
            // type turns on its own views and hides the rest.
            holder.mediaLayout.setVisibility(View.VISIBLE);
            holder.ratioLayout.setVisibility(View.VISIBLE);
            holder.videoPlayer.setVisibility(View.VISIBLE);
            holder.gridView.setVisibility(View.GONE);
            // Only the first media item is played in a video row; any others are not shown.
            if (medias.size() > 0) {
                bindVideo(holder.videoPlayer, medias.get(0));
            }
        } else if ("PICTURE".equals(topicItem.getMediaType())) {
            holder.mediaLayout.setVisibility(View.VISIBLE);
            holder.ratioLayout.setVisibility(View.GONE);
            // A holder that last showed a video may still be playing it, so the player is stopped
            // before it is hidden.
            holder.videoPlayer.stop();
            holder.videoPlayer.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.VISIBLE);
            // The list is filled only on the several-picture path; a single picture goes through
            // setOneUrl instead.
            List<String> urls = new ArrayList<>();
            // A single picture uses the large thumbnail with its own width and height. Several
            // pictures use middle thumbnails in the grid.
            if (medias.size() == 1) {
                //以原图显示
                TopicMediaInfo topicMediaInfo = medias.get(0);
                holder.gridView.setOneUrl(topicMediaInfo.getLargeThumbnailUrl(), topicMediaInfo
                        .getWidth(), topicMediaInfo
                        .getHeight());
            } else {
                for (TopicMediaInfo topicMediaInfo : medias) {
                    urls.add(topicMediaInfo.getMiddleThumbnailUrl());
                }
                holder.gridView.setUrlList(urls);
            }
            // The listener is replaced on each bind and captures this row's medias. The inner
            // position is the index of the tapped image, and it becomes the start index in the
            // photo viewer. Each MediaFile pairs the original URL with the thumbnail size the grid
            // showed: large for one picture, middle for several.
            holder.gridView.setClickImageListener(new NineGridRealView.clickImageListener() {
                @Override
                public void onClick(int position, List<String> url) {
                    ArrayList<MediaFile> mediaFiles = new ArrayList<>();
                    if (medias.size() == 1) {
                        TopicMediaInfo mediaInfo = medias.get(0);
                        mediaFiles.add(MediaFile.create(mediaInfo.getOriginalUrl(), mediaInfo.getLargeThumbnailUrl()));
                    } else {
                        for (TopicMediaInfo mediaInfo : medias) {
                            mediaFiles.add(MediaFile.create(mediaInfo.getOriginalUrl(), mediaInfo.getMiddleThumbnailUrl()));
                        }
                    }
                    ShowPhotoActivity.showPhotos(context, mediaFiles, position);
                }
            });
        } else {
            holder.mediaLayout.setVisibility(View.GONE);
            holder.ratioLayout.setVisibility(View.GONE);
            holder.videoPlayer.stop();
            holder.videoPlayer.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.GONE);
        }
        // While the logo URL loads, or if it is missing, the avatar shows the default user
        // drawable.
        TopicCacheManager2.getInstance().displayImageWithPlaceholder(context, holder.avatar, topicItem
                .getLogoUrl(), R.drawable.default_user);

        // Listeners are attached last, after every view reflects the current item, and they are
        // replaced on each bind.
        bindClickListeners(holder, position);
    }

    private void bindClickListeners(final OfficialViewHolder holder, final int position) {
        // Captures the item and position at bind time. Clicks later use these even if the list has
        // changed.
        final TopicItem topicItem = topics.get(position);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TopicsOfficialAdapter", " click ivPhoto");
                Intent intent = new Intent(context, OtherShareActivity.class);
                intent.putExtra(ExtraKey.USER_ID.toString(), topicItem.getUserId());
                context.startActivity(intent);
            }
        });
        // The tap target is the whole row, so a tap anywhere outside the avatar, and outside any
        // child that handles its own taps, opens the detail screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TopicsOfficialAdapter", " click rlItem");
                clickPosition = position;
                startTopicInfo(topicItem, holder.videoPlayer, false);
            }
        });
    }

    /**
     * The only caller passes false for commentShow. Picture and text rows also send the player's
     * position and state, though their player has been stopped and hidden.
     */
    private void startTopicInfo(TopicItem topicItem, VideoViewPlayer videoPlayer, boolean commentShow){
        // The detail screen receives the player's current position and play state, taken at the
        // moment of the click.
        Log.d("TopicsOfficialAdapter", " startTopicInfoActivity position:" + videoPlayer.getCurrentPosition() + " state:" + videoPlayer
                .getPlayState());
        Intent intent = new Intent(context, TopicInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topicItem);
        intent.putExtras(bundle);
        intent.putExtra("position", videoPlayer.getCurrentPosition());
        intent.putExtra("videoPlayerState", videoPlayer.getPlayState());
        intent.putExtra("isCommentShow", commentShow);
        intent.putExtra("isSupportWeb", true);
        if(fragment!=null){
            // Request code 111 returns the result to the fragment. Without a fragment, no result
            // is delivered.
            fragment.startActivityForResult(intent, 111);
        }else {
            context.startActivity(intent);
        }
    }

    /**
     * 绑定视频
     */
    private void bindVideo(final VideoViewPlayer videoViewPlayer, TopicMediaInfo mediaInfo) {
        // A recycled player may still be playing the previous row's video, so it is stopped before
        // the new media is bound.
        videoViewPlayer.stop();
        // The total time comes from the media's own duration, so the player can show it before any
        // playback starts.
        videoViewPlayer.setTotalTime(mediaInfo.getDuration());
        TopicCacheManager2.getInstance().displayImage(context, videoViewPlayer.getThumbImageView(), mediaInfo
                .getLargeThumbnailUrl());
        // The voice setting is kept in a static field shared by every player. Toggling sound on
        // one video carries over to every player bound later.
        videoViewPlayer.setVoiceOpen(TopicCacheManager2.refreshing);
        // The play listener is replaced on each bind, so a recycled player always acts on the row
        // it now shows.
        videoViewPlayer.setPlayClickListener(new VideoViewPlayer.PlayClickListener() {

            @Override
            public void onPlay() {
                handleVideoClick(videoViewPlayer);
            }

            @Override
            public void onVoiceToggle(boolean voiceOpen) {
                // Writing the shared static here means the next player bound, in any row, starts
                // with this voice setting.
                TopicCacheManager2.refreshing = voiceOpen;
            }
        });
        // The untagged tag holds the original URL, which handleVideoClick reads as the cache key.
        // The keyed tag keeps the thumbnail URL.
        videoViewPlayer.setTag(mediaInfo.getOriginalUrl());
        // The keyed tag is separate from the untagged one, so the thumbnail URL can be read back
        // without overwriting the cache key.
        videoViewPlayer.setTag(R.id.sns_video_thumbnailUrl, mediaInfo.getLargeThumbnailUrl());
    }

    /**
     * 处理视频播放点击
     */
    private void handleVideoClick(final VideoViewPlayer videoViewPlayer) {
        // 没有网络提示
        if (!TimaUtils.isWifiConnected() && !TopicDownloadManager.getInstance().isLocalFileExist((String) videoViewPlayer.getTag())) {
            // Playback starts at once on Wi-Fi or when the video is cached. On any other
            // connection, the dialog asks first. With no connection at all, only a toast is shown.
            if (TimaUtils.isConnected()) {
                // The static flag is set only by the dialog's play button. After that, every
                // player skips the dialog.
                if (!TopicCacheManager2.initialized) { // 显示提示信息框
                    // A new dialog is built on each tap until the flag is set; Cancel only
                    // dismisses it and leaves the flag false, so the next tap asks again.
                    TimaMsgDialog dialog = new TimaMsgDialog.Builder(context).setMsg(R.string
                            .sns_no_wifi_state).setNegativeButton(R.string.cancel, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }

                    }).setPositiveButton(R.string.sns_play, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Playback itself is delegated. If no listener is set, confirming or
                            // tapping play does nothing.
                            if (clickListener != null) {
                                clickListener.onPlayClick(videoViewPlayer);
                            }
                            // The flag is set after the listener call and even when no listener
                            // exists, so confirming once turns off the prompt for all later taps.
                            TopicCacheManager2.initialized = true;
                        }
                    }).create();
                    dialog.show();
                } else { // 播放视频
                    if (clickListener != null) {
                        clickListener.onPlayClick(videoViewPlayer);
                    }
                }
            } else {
                ToastUtil.showToast(context, context.getString(R.string.sns_net_faiL));
            }
        } else { // 播放视频
            // On Wi-Fi, or when the file at the original URL is already downloaded, playback is
            // handed over with no prompt.
            if (clickListener != null) {
                clickListener.onPlayClick(videoViewPlayer);
            }
        }
    }

    /**
     * Implemented by the screen that owns the player, which starts playback for the given view.
     */
    public interface OnVideoClickListener {
        /**
         * 视频点击
         */
        void onPlayClick(VideoViewPlayer videoViewPlayer);
    }

    /**
     * Its itemView field hides the inherited one but is given the same view in the constructor, so
     * both refer to the row root.
     */
    public class OfficialViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView avatar;
        TextView userName, time, location, content, browseCount, commentCount;
        VideoViewPlayer videoPlayer;
        AspectRatioLayout ratioLayout;
        NineGridRealView gridView;
        FrameLayout mediaLayout;

        /**
         * Each view is looked up once when the holder is created; binding then only changes
         * content and visibility.
         */
        public OfficialViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = itemView.findViewById(R.id.ivPhoto);
            userName = itemView.findViewById(R.id.tvUserName);
            time = itemView.findViewById(R.id.tvTime);
            location = itemView.findViewById(R.id.tvLocation);
            content = itemView.findViewById(R.id.tvContent);
            videoPlayer = itemView.findViewById(R.id.videoViewPlayer);
            ratioLayout = itemView.findViewById(R.id.ratioLayout);
            gridView = itemView.findViewById(R.id.nineGridView);
            mediaLayout = itemView.findViewById(R.id.mediaLayout);
            browseCount = itemView.findViewById(R.id.tvBrowse);
            commentCount = itemView.findViewById(R.id.tvComment);
        }
    }
}
