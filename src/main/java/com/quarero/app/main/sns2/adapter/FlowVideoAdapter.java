/*
 * Feeds a paged video flow in which each page is either a video or a draw-style ad, with the page
 * type taken from the ordinal of the bean's ForumAdType. FlowViewHolder binds video pages, and ad
 * pages ask AdUtils.showDrawAd to fill their container, showing a fallback text if loading fails.
 * The base class's page callbacks play the newly selected page's holder, found through the page
 * view's tag, and reset the page being left. currentHolder remembers the playing page so onPause,
 * onPlay and reset can reach it. Data comes in through setVideos, which replaces it, and
 * addVideos, which appends to it.
 */
package com.quarero.app.main.sns2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beizi.fusion.DrawAdListener;
import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.flow.VideoPlayAdapter;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.ForumAdType;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.AdUtils;

import java.util.List;

public class FlowVideoAdapter extends VideoPlayAdapter<RecyclerView.ViewHolder> {
    private static final String logTag = "FlowVideoAdapter";
    private final Activity activity;
    private final FlowViewHolder.Listener listener;
    private List<Forum1DataBean> videos;
    /**
     * Null before any page is selected and while an ad page is selected, which makes onPause,
     * onPlay and reset do nothing there.
     */
    private FlowViewHolder currentHolder;

    @SuppressLint("NotifyDataSetChanged")
    public void addVideos(List<Forum1DataBean> videoList) {
        // The first batch goes through setVideos, and later batches append to the same list and
        // are reported as inserted at its end. Any exception falls back to a full refresh.
        if (videos == null) setVideos(videoList);
        else {try {videos.addAll(videoList);this.notifyItemRangeInserted(videos.size()-videoList.size(),videoList.size());} catch (Exception e) { e.printStackTrace(); this.notifyDataSetChanged(); }}
    }

    public FlowVideoAdapter(Activity activity,FlowViewHolder.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ordinal of the bean's ad type; a null bean maps to the none
        // ordinal.
        Forum1DataBean forumBean = videos.get(position);
        if (forumBean != null) {
            return forumBean.getForumAdType().ordinal();
        }
        return ForumAdType.none.ordinal();
    }

    public List<Forum1DataBean> getVideos() {
        return videos;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Forum1DataBean bean = videos.get(position);
        if (viewHolder instanceof FlowViewHolder){
            ((FlowViewHolder)viewHolder).bindView(bean);
        }else if (viewHolder instanceof AdViewHolder){
            AdViewHolder holder = (AdViewHolder) viewHolder;
            // The fallback text is hidden and the container shown before loading; onAdFailed swaps
            // them back.
            holder.adTextView.setVisibility(View.INVISIBLE);
            holder.adContainer.setVisibility(View.VISIBLE);
            AdUtils.showDrawAd(activity, new DrawAdListener() {
                @Override
                public void onAdClick() {
                    LogUtils.d("翻页视频,Draw流广告:onAdClick()");
                }

                @Override
                public void onAdFailed(int i) {
                    LogUtils.w("翻页视频,Draw流广告:onAdFailed(), errorCode="+i);
                    holder.adTextView.setVisibility(View.VISIBLE);
                    holder.adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(View view) {
                    LogUtils.d("翻页视频,Draw流广告:onAdLoaded()");
                    if (view == null) return;
                    // Holders are reused, so a previously loaded ad view is removed before the new
                    // one is added.
                    if (holder.adContainer.getChildCount() > 0) {
                        holder.adContainer.removeAllViews();
                    }
                    holder.adContainer.addView(view);
                }

                @Override
                public void onAdShown() {
                    LogUtils.d("翻页视频,Draw流广告:onAdShown()");
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onVideoPlayError() {
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Video pages and beiZi ad pages each inflate their own layout and holder.
        if (viewType == ForumAdType.video.ordinal()){
            View itemView = LayoutInflater.from(activity).inflate(R.layout.sns2_video_flow_page, viewGroup, false);
            return new FlowViewHolder(itemView, activity, listener);
        }else if (viewType == ForumAdType.beiZiAd.ordinal()){
            View itemView = LayoutInflater.from(activity).inflate(R.layout.sns2_video_flow_page_ad_beizi, viewGroup, false);
            return new AdViewHolder(itemView);
        }
        return null;
    }

    @Override
    public synchronized void onPageSelected(int itemPosition, View itemView) {
        LogUtils.d(logTag, "onPageSelected:" + itemPosition);
        if (itemView == null) return;
        // The selected page's holder is read from its view tag; a video holder becomes
        // currentHolder and starts playing, and an ad holder clears currentHolder.
        Object tag = itemView.getTag();
        if (tag instanceof FlowViewHolder){
            currentHolder = (FlowViewHolder) tag;
            currentHolder.playVideo();
        }else if (tag instanceof AdViewHolder){
            currentHolder = null;
        }
    }

    @Override
    public void onPageUnSelected(int itemPosition, View itemView) {
        LogUtils.d(logTag, "onPageUnSelected:" + itemPosition);
        if (itemView == null) return;
        Object tag = itemView.getTag();
        // The video page being left is reset so only the selected page keeps playing.
        if (tag instanceof FlowViewHolder) {
            ((FlowViewHolder)tag).reset();
        } else if (tag instanceof AdViewHolder){

        }
    }

    public synchronized void onPause() {
        if (currentHolder != null){
            currentHolder.pause();
        }
    }

    public synchronized void onPlay() {
        if (currentHolder != null){
            currentHolder.play();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Video holders are reset when scrolled out for reuse; ad holders only get the default
        // recycling.
        if (holder instanceof FlowViewHolder){
            ((FlowViewHolder) holder).reset();
        }else if (holder instanceof AdViewHolder){
            super.onViewRecycled(holder);
        }
    }

    /**
     * Synchronized like onPageSelected, so it does not interleave with a page change replacing
     * currentHolder.
     */
    public synchronized void reset() {
        if (currentHolder != null){
            currentHolder.reset();
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder{
        public TextView adTextView;
        public FrameLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adTextView = itemView.findViewById(R.id.tv);
            adContainer = itemView.findViewById(R.id.fl);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setVideos(List<Forum1DataBean> videos) {
        // The list passed in is kept as is and later grown in place by addVideos, then every row
        // is refreshed.
        this.videos = videos;
        this.notifyDataSetChanged();
    }
}
