/*
 * Feeds a RecyclerView from a LinkedList of TopicItem shared with the caller, drawing ordinary
 * topics as grid cells and ads as full-width rows. View-type lookup, binding and click wiring all
 * read items through getTopic, which locks the list and returns null instead of throwing, so every
 * caller skips null items. Ads report their first display and each click to the API through
 * markAd. Clicking a topic records its position and opens a detail screen, for a result when a
 * fragment was set with setFragment.
 */
package com.quarero.app.main.sns.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.activity.OtherShareActivity;
import com.quarero.app.main.sns.activity.TopicInfoActivity;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.app.main.sns.dao.api.ApiCallback;
import com.quarero.app.main.sns.dao.api.ApiManager;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.carnet.m.main.sns.entity.TopicMediaInfo;
import com.quarero.carnet.util.TimaUriKit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class NewTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Two constant view types: onCreateViewHolder picks the layout from them and getSpanSize picks
     * the width.
     */
    private final int topicViewType = 1;
    private final int adViewType = 2;

    private Activity activity;
    private Fragment fragment;
    private LinkedList<TopicItem> topics;
    /**
     * Set only when a topic cell is clicked. It stays public so outside code can tell which row
     * opened the detail screen.
     */
    public int clickPosition;

    public NewTopicsAdapter(Activity activity, LinkedList<TopicItem> topics) {
        this.activity = activity;
        this.topics = topics;
    }

    /**
     * Optional. When it is set, openTopicInfo starts the detail screen for a result through this
     * fragment instead of the activity.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A null item (position out of range) falls back to the topic type, so a layout is still
     * created.
     */
    @Override
    public int getItemViewType(int position) {
        TopicItem topic = getTopic(position);
        return topic != null && topic.isAD ? adViewType : topicViewType;
    }

    /**
     * Locks on the list itself, the same lock getItemCount uses, so a read and a size check never
     * interleave inside this adapter. A bad index is caught and logged with the current size, and
     * the method returns null.
     */
    private TopicItem getTopic(int position) {
        TopicItem topic = null;
        synchronized (topics) {
            try {
                topic = topics.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TopicsNewAdapter", "size:" + topics.size() + ", pos:" + position);
            }
        }
        return topic;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == adViewType){
            View contentView = LayoutInflater.from(activity).inflate(R.layout.sns_item_ad, parent, false);
            holder = new AdViewHolder(contentView);
        }else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.sns_item_new_topics, parent, false);
            holder = new TopicViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
         // The holder class, not the item, picks the branch. The item is read again here because
         // the list may have changed since the view type was chosen.
         if(viewHolder instanceof AdViewHolder) {
            TopicItem topic = getTopic(position);
            if (null != topic) {
                AdViewHolder holder = (AdViewHolder) viewHolder;
                TopicCacheManager2.getInstance().displayImage(activity, holder.image, topic
                    .adPicUrl);
                holder.title.setText(topic.adTitle);
                // displayMarked lives on the item, so rebinding a recycled view does not report
                // the same ad again. It is set before the request, so a failed report is not
                // retried.
                if(!topic.displayMarked){
                    topic.displayMarked = true;
                    markAd(false, topic.adId);
                }
                // A new listener is attached on every bind, so a recycled row always clicks
                // through to the ad it shows now.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClick(topic);
                    }
                });
            }
        } else if (viewHolder instanceof TopicViewHolder) {
            TopicViewHolder holder = (TopicViewHolder) viewHolder;
            TopicItem topic = getTopic(position);
            if (null != topic) {
                holder.location.setText(topic.getLocation());
                holder.content.setText(topic.getContent());
                long browseCount = topic.getAccessCount();
                // Counts are capped for display: 1500 shows "999+", 999 shows "999".
                if (browseCount > 999) {
                    holder.browseCount.setText("999+");
                } else {
                    holder.browseCount.setText(String.valueOf(browseCount));
                }
                // When the list is empty or null, the cover is cleared with Glide further down, so
                // a recycled cell does not keep a stale image.
                ArrayList<TopicMediaInfo> topicMediaInfos = topic.getMediaInfos();
                // Video cells show the first media item's length instead of a count; every other
                // media type shows the number of media items, or 0 when there are none.
                if (topic.getMediaType().equals("VIDEO")) {
                    holder.duration.setVisibility(View.VISIBLE);
                    holder.imageCount.setVisibility(View.GONE);
                    if (topicMediaInfos != null && topicMediaInfos.size() > 0) {
                        holder.duration.setText(formatDuration(topicMediaInfos.get(0).getDuration()));
                    }
                } else {
                    holder.duration.setVisibility(View.GONE);
                    holder.imageCount.setVisibility(View.VISIBLE);
                    holder.imageCount.setText(String.valueOf(topicMediaInfos != null ? topicMediaInfos.size() : 0));
                }
                //显示封面
                if(topicMediaInfos!=null && topicMediaInfos.size()>0)
                    TopicCacheManager2.getInstance().displayImage(activity, holder.image,
                            topicMediaInfos.get(0).getMiddleThumbnailUrl());
                else
                    Glide.with(activity).clear(holder.image);
                TopicCacheManager2.getInstance().displayImageWithPlaceholder(activity, holder
                        .avatar, topic
                        .getLogoUrl(), R.drawable.default_user);

                // Both branches set the icon and the text colour because holders are reused;
                // setting only the VIP case would leak VIP styling into ordinary rows.
                if (topic.vipLevel > 0) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.content.setTextColor(ContextCompat.getColor(activity,R.color.vip_on_color));
                }else{
                    holder.vipIcon.setVisibility(View.INVISIBLE);
                    holder.content.setTextColor(ContextCompat.getColor(activity,R.color.vip_off_color));
                }

                // Bound last and with the adapter position, which the click handler later stores
                // in clickPosition.
                bindClickListeners(holder, position);
            }

        } else {
            Log.e("TopicsNewAdapter", "onBindViewHolder viewHolder param error");
        }
    }

    private void onAdClick(final TopicItem topic){
        Log.d("TopicsNewAdapter", "onADClick："+topic.adUrl);
        // Nothing happens unless the item is an ad with a non-empty URL.
        if(null != topic && topic.isAD && !TextUtils.isEmpty(topic.adUrl)){
            // The click is reported before the link is followed, whichever branch follows.
            markAd(true, topic.adId);
            String url = topic.adUrl.trim();
            if(TimaUriKit.checkTimaUri(url, activity)){//是否内链

            }else{//外链
                // Only HTTP URLs are passed to openLink along with the ad's link type; other URLs
                // are reported but not opened.
                if(TimaUriKit.isHTTP(url)){
                    TimaUriKit.openLink(activity, topic.adLinkType, url);
                }
            }
        }
    }

    /**
     * Fire-and-forget: the result is only logged, and clicked chooses between a click report and a
     * display report for the same ad id.
     */
    private void markAd(final boolean clicked, final long adId){
        ApiManager.getInstance().markAdInformationList(clicked, adId, new ApiCallback<Response>(){
            @Override
            public void onSuccess(Response obj, boolean isFromCache) {
                Log.d("TopicsNewAdapter", "mark "+(clicked?"Click":"Display")+" OK:"+adId);
            }

            @Override
            public void onFailed(Response err) {
                Log.d("TopicsNewAdapter", "mark "+(clicked?"Click":"Display")+" Failed:"+adId);
            }
        });
    }

    /**
     * Locked like getTopic so the size matches the list state seen by reads in this adapter.
     */
    @Override
    public int getItemCount() {
        synchronized (topics) {
            return topics.size();
        }
    }

    /**
     * Meant for a GridLayoutManager span lookup: with a span count of 2, an ad returns 2 and fills
     * the row, while a topic returns 1.
     */
    public int getSpanSize(int position, GridLayoutManager layoutManager){
        return getItemViewType(position) == adViewType?layoutManager.getSpanCount():1;
    }

    /**
     * The item is captured once here, so the listeners open the topic that was bound, even if the
     * list shifts later.
     */
    private void bindClickListeners(final TopicViewHolder holder, final int position) {

        final TopicItem topic = getTopic(position);
        if (null != topic) {
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TopicsNewAdapter", " click ivPhoto");
                    Intent intent = new Intent(activity, OtherShareActivity.class);
                    intent.putExtra(ExtraKey.USER_ID.toString(), topic.getUserId());
                    activity.startActivity(intent);
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TopicsNewAdapter", " click rlItem");
                    // Stores the bound position, which may differ from the row's current position
                    // if items were inserted since binding.
                    clickPosition = position;
                    openTopicInfo(topic, false);
                }
            });
        }
    }

    /**
     * The topic travels as a Parcelable under "topic" and the comment flag under "isCommentShow";
     * the detail screen must read these keys.
     */
    private void openTopicInfo(TopicItem topicItem, boolean commentShow){
        Intent intent = new Intent(activity, TopicInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topicItem);
        intent.putExtras(bundle);
        intent.putExtra("isCommentShow", commentShow);
        // Request code 111 sends the result to the fragment's onActivityResult; without a fragment
        // the screen opens with no result.
        if(fragment!=null){
            fragment.startActivityForResult(intent, 111);
        }else {
            activity.startActivity(intent);
        }
    }

    /**
     * 格式化视频时长
     */
    private String formatDuration(long duration) {
        // The duration is in milliseconds, formatted in UTC as minutes and seconds only. Any
        // hours are not shown.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // UTC keeps the local time zone offset from shifting the minutes.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // For example, 125000 ms gives "02:05", and 3725000 ms (1 h 2 min 5 s) also gives "02:05".
        return format.format(new Date(duration));
    }

    /**
     * Looks up its views once when created, so binding does no view searches.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView duration, imageCount, location, content, browseCount;
        ImageView avatar;
        View vipIcon;
        LinearLayout itemLayout;

        TopicViewHolder(View details) {
            super(details);
            image = details.findViewById(R.id.ivImage);
            duration = details.findViewById(R.id.tvVideoTime);
            imageCount = details.findViewById(R.id.tvImageNum);
            avatar = details.findViewById(R.id.ivPhoto);
            location = details.findViewById(R.id.tvLocation);
            content = details.findViewById(R.id.tvContent);
            browseCount = details.findViewById(R.id.tvBrowse);
            itemLayout = details.findViewById(R.id.rlItem);
            vipIcon = details.findViewById(R.id.vip_icon);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        View root;

        AdViewHolder(View details) {
            super(details);
            image = details.findViewById(R.id.ivImage);
            title = details.findViewById(R.id.tvContent);
            // The whole inflated row is kept as the click target for the ad.
            root = details;
        }
    }

}
