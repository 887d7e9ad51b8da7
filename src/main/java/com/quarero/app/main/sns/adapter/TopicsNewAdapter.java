/*
 * Binds a shared list of topic items to a RecyclerView grid, showing each one as either a
 * one-column topic card or an ad card that spans the whole row. getItemViewType reads the item's
 * isAD flag, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the card
 * and attaches its click handlers. Every read of the list goes through getTopicItem or
 * getItemCount, and both lock on the list object itself; a position that is out of range gives
 * null, and the bind is skipped. An ad is reported as displayed once per item and as clicked
 * before its link opens. A topic click records its position and opens the detail screen, for a
 * result when a fragment has been set.
 */
package com.quarero.app.main.sns.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.quarero.app.main.sns.activity.BaseTopicsFragment;
import com.quarero.app.main.sns.activity.OtherShareActivity;
import com.quarero.app.main.sns.activity.TopicInfoActivity;
import com.quarero.app.main.sns.dao.api.ApiCallback;
import com.quarero.app.main.sns.dao.api.ApiManager;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.carnet.m.main.sns.entity.TopicMediaInfo;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.util.TimaUriKit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class TopicsNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String tag = "TopicsNewAdapter";
    private final static String videoMediaType = "VIDEO";
    private final static String pictureMediaType = "PICTURE";
    /**
     * getItemViewType returns these values, and onCreateViewHolder and getSpanSize compare against
     * them; any value other than adViewType is treated as a topic card.
     */
    private final int normalViewType = 1;
    private final int adViewType = 2;

    private Activity activity;
    private Fragment fragment;
    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes show up on
     * the next count or bind. Reads here lock on this same list object.
     */
    private LinkedList<TopicItem> topicItems;
    /**
     * Set to the adapter position of the last topic card whose body was tapped. It is not changed
     * by ad taps or by avatar taps.
     */
    public int startActivityPosition;

    /**
     * The fragment stays null until setFragment is called, so detail screens open without a result
     * until then.
     */
    public TopicsNewAdapter(Activity activity, LinkedList<TopicItem> topicItems) {
        this.activity = activity;
        this.topicItems = topicItems;
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView videoTimeText;
        public TextView imageNumText;
        public ImageView photoImage;
        public TextView locationText;
        public TextView contentText;
        public TextView browseText;
        public LinearLayout itemLayout;
        public View vipIcon;

        public TopicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            videoTimeText = (TextView) itemView.findViewById(R.id.tvVideoTime);
            imageNumText = (TextView) itemView.findViewById(R.id.tvImageNum);
            photoImage = (ImageView) itemView.findViewById(R.id.ivPhoto);
            locationText = (TextView) itemView.findViewById(R.id.tvLocation);
            contentText = (TextView) itemView.findViewById(R.id.tvContent);
            browseText = (TextView) itemView.findViewById(R.id.tvBrowse);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.rlItem);
            vipIcon = itemView.findViewById(R.id.vip_icon);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the base class's itemView, and the click listener in
         * onBindViewHolder is set on it.
         */
        public View itemView;
        public ImageView imageView;
        public TextView contentText;

        public AdViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivImage);
            contentText = itemView.findViewById(R.id.tvContent);
            this.itemView = itemView;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Only adViewType gets the ad layout; every other value, including normalViewType, falls
        // through to the topic layout.
        if (viewType == adViewType) {
            view = LayoutInflater.from(activity).inflate(R.layout.sns_item_ad, parent, false);
            return new AdViewHolder(view);
        }

        view = LayoutInflater.from(activity).inflate(R.layout.sns_item_new_topics, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The branch is chosen by the holder's class, so an ad holder is always filled from ad
        // fields, whatever the item now holds.
        if (viewHolder instanceof AdViewHolder) {
            final TopicItem adItem = getTopicItem(position);
            if (adItem == null) {
                return;
            }
            AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
            TopicCacheManager.getInstance().displayImageView(activity, adViewHolder.imageView, adItem.adPicUrl);
            adViewHolder.contentText.setText(adItem.adTitle);

            // The flag is stored on the item object, so scrolling the ad off screen and back does
            // not report it again. It is set before the request is sent, so a failed report is not
            // retried.
            if (!adItem.displayMarked) {
                adItem.displayMarked = true;
                markAdInformation(false, adItem.adId);
            }

            // The listener captures the item from this bind; when the holder is recycled, the next
            // bind replaces the listener.
            adViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdClick(adItem);
                }
            });

            return;
        }

        if (!(viewHolder instanceof TopicViewHolder)) {
            LogUtils.e(tag, "onBindViewHolder viewHolder param error");
            return;
        }

        TopicViewHolder topicViewHolder = (TopicViewHolder) viewHolder;
        final TopicItem topicItem = getTopicItem(position);
        if (topicItem == null) {
            return;
        }

        topicViewHolder.locationText.setText(topicItem.getLocation());
        topicViewHolder.contentText.setText(topicItem.getContent());
        long accessCount = topicItem.getAccessCount();
        // Counts above 999 are capped: 1000 shows "999+", while 999 shows "999".
        if (accessCount > 999) {
            topicViewHolder.browseText.setText("999+");
        } else {
            topicViewHolder.browseText.setText(String.valueOf(accessCount));
        }

        ArrayList<TopicMediaInfo> mediaInfos = topicItem.getMediaInfos();
        String mediaType = topicItem.getMediaType();
        // Only an exact "VIDEO" shows a duration. Every other type shows the number of media
        // entries instead.
        if (mediaType.equals(videoMediaType)) {
            topicViewHolder.videoTimeText.setVisibility(View.VISIBLE);
            topicViewHolder.imageNumText.setVisibility(View.GONE);
            if (mediaInfos != null && mediaInfos.size() > 0) {
                topicViewHolder.videoTimeText.setText(formatDuration(mediaInfos.get(0).getDuration()));
            }
        } else {
            topicViewHolder.videoTimeText.setVisibility(View.GONE);
            topicViewHolder.imageNumText.setVisibility(View.VISIBLE);
            // A null media list is shown as a count of 0.
            topicViewHolder.imageNumText.setText(String.valueOf(mediaInfos != null ? mediaInfos.size() : 0));
        }

        // With no media, the thumbnail is cleared so no image from an earlier binding stays.
        if (mediaInfos != null && mediaInfos.size() > 0) {
            TopicMediaInfo mediaInfo = mediaInfos.get(0);
            TopicCacheManager.getInstance().displayImageView(activity, topicViewHolder.imageView, mediaInfo.getMiddleThumbnailUrl());
        } else {
            Glide.with(activity).clear(topicViewHolder.imageView);
        }
        // The avatar falls back to the default forum head drawable.
        TopicCacheManager.getInstance().displayImageView(activity, topicViewHolder.photoImage, topicItem.getLogoUrl(),
                R.drawable.sns2_forum_head);

        // Any positive vipLevel turns on the badge and the VIP text colour. INVISIBLE, not GONE,
        // keeps the badge's space so the layout does not shift between cards.
        if (topicItem.vipLevel > 0) {
            topicViewHolder.vipIcon.setVisibility(View.VISIBLE);
            topicViewHolder.contentText.setTextColor(ContextCompat.getColor(activity, R.color.vip_on_color));
        } else {
            topicViewHolder.vipIcon.setVisibility(View.INVISIBLE);
            topicViewHolder.contentText.setTextColor(ContextCompat.getColor(activity, R.color.vip_off_color));
        }

        bindClickListeners(topicViewHolder, position);
    }

    @Override
    public int getItemCount() {
        // Locks on the list so the size matches what getTopicItem sees under the same lock.
        synchronized (topicItems) {
            return topicItems.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position gives a null item, which is treated as a normal topic card.
        TopicItem item = getTopicItem(position);
        if (item != null && item.isAD) {
            return adViewType;
        }

        return normalViewType;
    }

    /** @return 获取item占用列数 */
    public int getSpanSize(int position, GridLayoutManager gridManager) {
        if (getItemViewType(position) == adViewType) {
            return gridManager.getSpanCount();
        } else {
            return 1;
        }
    }

    /**
     * The duration is taken as milliseconds and formatted as a clock time in UTC. 65000 gives
     * "01:05". Values of an hour or more wrap: 3700000 gives "01:40".
     */
    private String formatDuration(long duration) {
        // The UTC zone makes the value read as elapsed time. In a local zone at UTC+5:30, 65000
        // would instead format as "31:05".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(duration));
    }

    private TopicItem getTopicItem(int position) {
        synchronized (topicItems) {
            // Any exception, such as an index past the end after the list shrank, is logged with
            // the size and position and turns into null, which every caller treats as "skip".
            try {
                return topicItems.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(tag, "size:" + topicItems.size() + ", pos:" + position);
            }
        }
        return null;
    }

    /**
     * The item is fetched again here. The position is captured at bind time, and both listeners
     * use that value.
     */
    private void bindClickListeners(TopicViewHolder topicViewHolder, final int position) {
        final TopicItem topicItem = getTopicItem(position);
        if (topicItem == null) {
            return;
        }

        topicViewHolder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(tag, " click ivPhoto");
                // The tapped author's user id is passed to the other user's share screen.
                Intent intent = new Intent(activity, OtherShareActivity.class);
                intent.putExtra(ExtraKey.USER_ID.toString(), topicItem.getUserId());
                activity.startActivity(intent);
            }
        });

        topicViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(tag, " click rlItem");
                // Recorded before the screen opens, so the value is already in place when the
                // result comes back.
                startActivityPosition = position;
                openTopicInfo(topicItem, false);
            }
        });
    }

    /** 标记广告点击或展示 */
    private void markAdInformation(final boolean isClick, final long adId) {
        // Both callbacks only log; the outcome of the report does not affect the UI.
        ApiManager.getInstance().markAdInformationList(isClick, adId, new ApiCallback<Response>() {
            @Override
            public void onFailed(Response model) {
                LogUtils.d(tag, "mark " + (isClick ? "Click" : "Display") + " Failed:" + adId);
            }

            @Override
            public void onSuccess(Response model, boolean isCache) {
                LogUtils.d(tag, "mark " + (isClick ? "Click" : "Display") + " OK:" + adId);
            }
        });
    }

    private void handleAdClick(TopicItem adItem) {
        LogUtils.d(tag, "onADClick：" + adItem.adUrl);
        // Only items flagged isAD with a non-empty URL react to a tap. The click is reported
        // before the link is handled.
        if (adItem.isAD && !TextUtils.isEmpty(adItem.adUrl)) {
            markAdInformation(true, adItem.adId);

            // Trimmed so that whitespace around the URL does not affect the scheme check or the
            // link that opens.
            String linkUrl = adItem.adUrl.trim();
            // 看是不是 timaUri，如果是，就处理
            if (TimaUriKit.checkTimaUri(linkUrl, activity)) {
                return;
            }

            // A URL that checkTimaUri did not handle is opened according to the ad's link type.
            TimaUriKit.openLink(activity, adItem.adLinkType, linkUrl);
        }
    }

    private void openTopicInfo(TopicItem topicItem, boolean showComment) {
        Intent intent = new Intent(activity, TopicInfoActivity.class);
        Bundle bundle = new Bundle();
        // The whole item is passed as a Parcelable under "topic". This adapter's only call passes
        // showComment as false.
        bundle.putParcelable("topic", topicItem);
        intent.putExtras(bundle);
        intent.putExtra("isCommentShow", showComment);
        // With a fragment set, the detail screen's result returns to it under
        // REQUEST_TOPIC_INFO_CODE. Without one, the screen is started with no result.
        if(fragment != null) {
            fragment.startActivityForResult(intent, BaseTopicsFragment.REQUEST_TOPIC_INFO_CODE);
        } else {
            activity.startActivity(intent);
        }

    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
