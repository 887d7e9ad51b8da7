/*
 * Binds a list of official topic posts to a RecyclerView, each shown as a full post card with
 * author, time, counts and either an inline video player, a grid of picture thumbnails or no
 * media. bindItem fills the card according to the media type, and bindClickListeners attaches the
 * avatar and card taps. Playback is not started here: handleVideoPlay checks the network state and
 * two static flags in TopicCacheManager, then hands the player to the registered
 * VideoPlayerStartListener, sometimes after a confirmation dialog. Opening a post passes the
 * player's current position and state to the detail screen, which is started for a result when a
 * fragment has been set.
 */
package com.quarero.app.main.sns.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.activity.OfficialTopicsFragment;
import com.quarero.app.main.sns.activity.OtherShareActivity;
import com.quarero.app.main.sns.activity.ShowPhotoActivity;
import com.quarero.app.main.sns.activity.TopicInfoActivity;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.dao.cache.TopicDownloadManager;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.carnet.m.main.sns.entity.TopicMediaInfo;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns.view.aspectration.AspectRatioLayout;
import com.quarero.app.main.sns.view.ninegrid.NineGridFakeView;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.TimaUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TopicsOfficialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String tag = "TopicsOfficialAdapter";
    private final static String videoMediaType = "VIDEO";
    private final static String textMediaType = "TEXT";
    private final static String pictureMediaType = "PICTURE";

    private Context context;
    private Fragment fragment;
    /**
     * Kept by reference and read without locking; a null list gives a count of 0, so no bind reads
     * it.
     */
    private LinkedList<TopicItem> topicItems;
    public int startActivityPosition;
    /**
     * The receiver that actually starts playback. While it is unset, play requests that pass the
     * network checks do nothing.
     */
    private VideoPlayerStartListener playerStartListener;

    public TopicsOfficialAdapter(Context context, LinkedList<TopicItem> topicItems) {
        this.context = context;
        this.topicItems = topicItems;
    }

    public interface VideoPlayerStartListener {
        void onClickStart(VideoViewPlayer player);
    }

    /**
     * One layout serves every media type. bindItem switches visibilities on each bind, so every
     * branch must set every media view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoImage;
        public TextView userNameText;
        public TextView timeText;
        public TextView locationText;
        public TextView contentText;
        public VideoViewPlayer videoPlayer;
        public AspectRatioLayout ratioLayout;
        public NineGridFakeView nineGridView;
        public TextView browseText;
        public TextView commentText;

        public FrameLayout mediaLayout;

        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            photoImage = (ImageView) itemView.findViewById(R.id.ivPhoto);
            userNameText = (TextView) itemView.findViewById(R.id.tvUserName);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            locationText = (TextView) itemView.findViewById(R.id.tvLocation);
            contentText = (TextView) itemView.findViewById(R.id.tvContent);
            videoPlayer = (VideoViewPlayer) itemView.findViewById(R.id.videoViewPlayer);
            ratioLayout = (AspectRatioLayout) itemView.findViewById(R.id.ratioLayout);
            nineGridView = (NineGridFakeView) itemView.findViewById(R.id.nineGridView);
            mediaLayout = (FrameLayout) itemView.findViewById(R.id.mediaLayout);
            browseText = (TextView) itemView.findViewById(R.id.tvBrowse);
            commentText = (TextView) itemView.findViewById(R.id.tvComment);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter has a single view type, so viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.sns_item_official_topics, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof ViewHolder)) {
            LogUtils.e(tag, "onBindViewHolder viewHolder param error");
            return;
        }

        ViewHolder itemViewHolder = (ViewHolder) viewHolder;
        bindItem(itemViewHolder, position);
    }

    @Override
    public int getItemCount() {
        if (topicItems == null) return 0;
        return topicItems.size();
    }

    private void bindClickListeners(final ViewHolder holder, final int position) {
        // Indexes the list directly, so the position must be in range when this runs.
        final TopicItem topicItem = topicItems.get(position);
        holder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(tag, " click ivPhoto");
                Intent intent = new Intent(context, OtherShareActivity.class);
                intent.putExtra(ExtraKey.USER_ID.toString(), topicItem.getUserId());
                context.startActivity(intent);
            }
        });

        // The whole card is the tap target for opening the post.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(tag, " click rlItem");
                startActivityPosition = position;
                // The holder's own player is passed so that its playback position and state travel
                // with the intent.
                openTopicInfo(topicItem, holder.videoPlayer, false);
            }
        });
    }

    private void bindItem(ViewHolder viewHolder, final int position) {
        final TopicItem topicItem = topicItems.get(position);
        viewHolder.userNameText.setText(topicItem.getUserNickName());
        if (topicItem.vipLevel > 0) {
            // The VIP badge goes to the right of the name. The else branch clears it with zeros so
            // a recycled holder does not keep a badge from an earlier post.
            viewHolder.userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.quarero.app.dr.ark.R.drawable.vip_head_icon, 0);
            viewHolder.userNameText.setTextColor(ContextCompat.getColor(context, R.color.vip_on_color));
        } else {
            viewHolder.userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.userNameText.setTextColor(ContextCompat.getColor(context, R.color.vip_off_color));
        }

        // The created time is shown exactly as the item supplies it.
        viewHolder.timeText.setText(topicItem.getCreatedTime());
        viewHolder.locationText.setText(topicItem.getLocation());
        viewHolder.contentText.setText(topicItem.getContent());

        long accessCount = topicItem.getAccessCount(); // 浏览量
        if (accessCount > 999) {
            viewHolder.browseText.setText("999+");
        } else {
            viewHolder.browseText.setText(String.valueOf(accessCount));
        }

        long commentCount = topicItem.getCommentCount(); // 评论量
        // Comments use the same cap as views: 1200 shows "999+".
        if (commentCount > 999) {
            viewHolder.commentText.setText("999+");
        } else {
            viewHolder.commentText.setText(String.valueOf(commentCount));
        }

        ArrayList<TopicMediaInfo> mediaInfos = topicItem.getMediaInfos();
        String mediaType = topicItem.getMediaType();
        // The comparison is called on the constant, so a null type takes the final branch. Any
        // type other than VIDEO or PICTURE, such as TEXT, hides all media.
        if (videoMediaType.equals(mediaType)) {
            viewHolder.mediaLayout.setVisibility(View.VISIBLE);
            viewHolder.ratioLayout.setVisibility(View.VISIBLE);
            viewHolder.videoPlayer.setVisibility(View.VISIBLE);
            viewHolder.nineGridView.setVisibility(View.GONE);

            if (mediaInfos.size() > 0) {
                TopicMediaInfo mediaInfo = mediaInfos.get(0);
                // Only the first media entry feeds the player.
                setupVideoPlayer(viewHolder.videoPlayer, mediaInfo);
            }
        } else if (pictureMediaType.equals(mediaType)) {
            viewHolder.mediaLayout.setVisibility(View.VISIBLE);
            viewHolder.ratioLayout.setVisibility(View.GONE);
            // The player is stopped before it is hidden, so a holder recycled from a video post
            // does not keep playing inside a picture card.
            viewHolder.videoPlayer.stop();
            viewHolder.videoPlayer.setVisibility(View.GONE);
            viewHolder.nineGridView.setVisibility(View.VISIBLE);

            // The grid shows middle thumbnails, in the same order as mediaInfos, so a tapped grid
            // index matches the media entry at that index.
            List<String> list = new ArrayList<>();
            for (TopicMediaInfo mediaInfo : mediaInfos) {
                list.add(mediaInfo.getMiddleThumbnailUrl());
            }

            viewHolder.nineGridView.setUrlList(list);
            // The lambda captures this bind's media list, so a tap opens this post's photos even
            // after other cards have been bound.
            viewHolder.nineGridView.setClickImageListener((index, urlList) -> showPhotos(mediaInfos, index, urlList));
        } else {
            viewHolder.mediaLayout.setVisibility(View.GONE);
            viewHolder.ratioLayout.setVisibility(View.GONE);
            viewHolder.videoPlayer.stop();
            viewHolder.videoPlayer.setVisibility(View.GONE);
            viewHolder.nineGridView.setVisibility(View.GONE);
        }
        TopicCacheManager.getInstance().displayImageView(context, viewHolder.photoImage, topicItem.getLogoUrl(),
                R.drawable.sns2_forum_head);

        bindClickListeners(viewHolder, position);
    }

    private void setupVideoPlayer(final VideoViewPlayer videoPlayer, TopicMediaInfo mediaInfo) {
        // Stopping first resets any playback left over from an earlier post on a recycled player.
        videoPlayer.stop();
        videoPlayer.setTotalTime(mediaInfo.getDuration());
        TopicCacheManager.getInstance().displayImageView(context, videoPlayer.getThumbImageView(), mediaInfo.getLargeThumbnailUrl());
        // The voice setting is one static flag shared by all players. onVoiceToggle writes it
        // back, so the next bound player starts with the same setting.
        videoPlayer.setVoiceOpen(TopicCacheManager.isAllowOpenVideoVoice);

        videoPlayer.setPlayClickListener(new VideoViewPlayer.PlayClickListener() {
            @Override
            public void onPlay() {
                handleVideoPlay(videoPlayer);
            }

            @Override
            public void onVoiceToggle(boolean isVoiceOpen) {
                // Writes the static flag, so the voice setting chosen on one card applies to every
                // player bound afterwards.
                TopicCacheManager.isAllowOpenVideoVoice = isVoiceOpen;
            }
        });
        // The original URL is stored as the untagged tag, and handleVideoPlay reads it back as the
        // key for its local-file check. The large thumbnail URL goes under its own tag id.
        videoPlayer.setTag(mediaInfo.getOriginalUrl());
        videoPlayer.setTag(R.id.sns_video_thumbnailUrl, mediaInfo.getLargeThumbnailUrl());
    }

    private void handleVideoPlay(final VideoViewPlayer videoPlayer) {
        // Checks run in order: Wi-Fi or a local copy plays at once; no connection shows a toast;
        // mobile data plays if the static flag allows it; otherwise a dialog asks. For example, on
        // mobile data with no local file and the flag false, the dialog appears.
        if (TimaUtils.isWifiConnected() || TopicDownloadManager.getInstance().isLocalFileExist((String) videoPlayer.getTag())) { // 可以播放
            if (playerStartListener != null) {
                playerStartListener.onClickStart(videoPlayer);
            }
            return;
        }

        if (!TimaUtils.isConnected()) { // 网络错误
            ToastUtil.showToast(context, context.getString(com.quarero.app.dr.ark.R.string.network_error));
            return;
        }

        // 当前是流量
        if (TopicCacheManager.isAllowPlayInMobileNetWork) { // 可以播放
            if (playerStartListener != null) {
                playerStartListener.onClickStart(videoPlayer);
            }
            return;
        }

        // Cancel only dismisses, so the flag stays false and the next tap asks again.
        new TimaMsgDialog.Builder(context).setMsg(R.string.sns_no_wifi_state) // 提示允许播放
                .setNegativeButton(com.quarero.app.dr.ark.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.sns_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (playerStartListener != null) {
                            playerStartListener.onClickStart(videoPlayer);
                        }
                        // The flag is static, so after one confirmation, later taps on any card on
                        // mobile data play without the dialog.
                        TopicCacheManager.isAllowPlayInMobileNetWork = true;
                    }
                })
                .create().show();
    }

    /**
     * The list arrives untyped and is cast to TopicMediaInfo entries. Each entry becomes a
     * MediaFile pairing its original URL with its middle thumbnail, and index picks the photo
     * shown first.
     */
    private void showPhotos(ArrayList mediaInfos, int index, List list) {
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        if (mediaInfos == null) return;

        for (final TopicMediaInfo mediaInfo : (ArrayList<TopicMediaInfo>)mediaInfos) {
            MediaFile mediaFile = MediaFile.create(mediaInfo.getOriginalUrl(),
                    mediaInfo.getMiddleThumbnailUrl());
            mediaFiles.add(mediaFile);
        }

        ShowPhotoActivity.showPhotos(context, mediaFiles, index);
    }

    /**
     * For picture and text posts the player is hidden, but its position and state are still read
     * and sent.
     */
    private void openTopicInfo(TopicItem topicItem, VideoViewPlayer videoPlayer, boolean showComment) {
        LogUtils.d(tag, " startTopicInfoActivity position:" + videoPlayer.getCurrentPosition()
        + " state:" + videoPlayer.getPlayState());

        Intent intent = new Intent(context, TopicInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topicItem);
        intent.putExtras(bundle);
        intent.putExtra("position", videoPlayer.getCurrentPosition());
        intent.putExtra("videoPlayerState", videoPlayer.getPlayState());

        intent.putExtra("isCommentShow", showComment);
        // Always true from this adapter, as is passing showComment as false from its only caller.
        intent.putExtra("isSupportWeb", true);
        if (fragment != null) {
            // With a fragment set, the result returns to it under OfficialTopicsFragment's request
            // code. Otherwise the screen starts with no result.
            fragment.startActivityForResult(intent, OfficialTopicsFragment.REQUEST_TOPIC_INFO_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setVideoPlayerStartListener(VideoPlayerStartListener playerStartListener) {
        this.playerStartListener = playerStartListener;
    }
}
