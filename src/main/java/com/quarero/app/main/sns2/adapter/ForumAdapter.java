/*
 * Adapts a caller-supplied list of Forum1DataBean into a mixed forum feed, picking each row's
 * layout and holder from the ordinal of the bean's ForumAdType. onBindViewHolder fills the holder,
 * and for image, video and article rows it also stores the bean as the row view's tag, where later
 * click handlers read it back. Banner-style ad rows report a page view once per bean and open
 * their link when clicked. Native ad rows request an ad on every bind and delete their own row
 * from the shared list when the ad fails or is closed. Loading spinners triggered from rows are
 * forwarded to the ForumFragment set through setFragment.
 */
package com.quarero.app.main.sns2.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beizi.fusion.NativeAdListener;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.quarero.app.main.sns.activity.ShowPhotoActivity;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.view.ninegrid.NineGridFakeView;
import com.quarero.app.main.sns2.ForumDetailArticleActivity;
import com.quarero.app.main.sns2.ForumVideoFlowActivity2;
import com.quarero.app.main.sns2.InteractViewListener;
import com.quarero.app.main.sns2.TopicDetailActivity;
import com.quarero.app.main.sns2.TopicsMoreActivity;
import com.quarero.app.main.sns2.VideoPlayerActivity;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.api.ApiManagerMG;
import com.quarero.app.main.sns2.fragment.ForumFragment;
import com.quarero.app.main.sns2.fragment.TopBannerTool;
import com.quarero.app.main.sns2.request.BrowseRecordRequest;
import com.quarero.app.main.sns2.response.AdInformationBean;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2MediaBean;
import com.quarero.app.main.sns2.response.ForumAdType;
import com.quarero.app.main.sns2.response.GoodsBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.view.InteractViewTool;
import com.quarero.app.main.sns2.view.SimpleExoPlayerViewHolder;
import com.quarero.app.main.sns2.view.TitleViewTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.util.AdUtils;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.TimaUriKit;
import com.quarero.lib.ijkplayer.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements InteractViewListener {
    public final String TAG = "ForumAdapter";
    /**
     * Held as the exact list passed to the constructor, so rows removed here also disappear from
     * the caller's list, and the caller's changes show up here.
     */
    private final List<Forum1DataBean> dataList;
    private Activity activity;
    private OnItemClickListener onItemClickListener;
    /**
     * Stays null until setFragment is called; every interactShowLoading and interactHideLoading
     * path dereferences it.
     */
    private ForumFragment fragment;


    /**
     * The list is not copied; the adapter and its caller share and both change the same instance.
     */
    public ForumAdapter(Activity context, List<Forum1DataBean> list) {
        this.activity = context;
        dataList = list;
    }

    /**
     * Static entry points like this one let code holding only an adapter reference reach its
     * private handlers and fields; inner holders use getActivity(ForumAdapter.this) the same way.
     */
    public static void clickAd(ForumAdapter adapter, AdInformationBean bean) {
        adapter.handleAdClick(bean);
    }

    public static void removeItemAt(ForumAdapter adapter, int position) {
        adapter.removeItem(position);
    }

    public static Activity getActivity(ForumAdapter adapter) {
        return adapter.activity;
    }

    public static ForumFragment getFragment(ForumAdapter adapter) {
        return adapter.fragment;
    }

    /**
     * 上报pv
     */
    private void reportPv(final int[] fid, int operaCategory) {
        // Sends the user token, the fixed value 5, the ids in fid and the category to the pv
        // endpoint; the callback is built with a null context and only logs the outcome.
        ApiManager.getInstance().pv(UserManage.getInstance().getUserToken(), 5, fid, operaCategory, new ApiCallback<Response>(null) {
            @Override
            public void onSuccess(Response rs) {
                LogUtils.d(TAG, "PV/UV onSuccess: " + rs.isSuccessful());
            }

            @Override
            public void onFailed(Response rs) {
                LogUtils.d(TAG, "PV/UV onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
            }
        });
    }

    /**
     * Looks up a row under a lock on the list and turns any lookup failure, such as an
     * out-of-range position, into a null return after printing the stack trace.
     */
    private Forum1DataBean getBean(int pos) {
        synchronized (dataList) {
            try {
                return dataList.get(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reports a click (isClick true) or a display (false) for one ad id through ApiManagerMG; the
     * callback only logs which kind was marked and whether it worked.
     */
    private void markAdInformation(final boolean isClick, final long adId) {
        ApiManagerMG.getInstance().markAdInformationList(isClick, adId, new ApiCallback<Response>(activity) {
            @Override
            public void onSuccess(Response rs) {
                LogUtils.d(TAG, "mark " + (isClick ? "Click" : "Display") + " OK:" + adId);
            }

            @Override
            public void onFailed(Response rs) {
                LogUtils.d(TAG, "mark " + (isClick ? "Click" : "Display") + " Failed:" + adId);
            }
        });
    }


    /**
     * Does nothing, and reports nothing, when linkUrl is empty; otherwise it reports a page view
     * first and only then opens the link.
     */
    private void handleAdClick(final AdInformationBean adInformationBean) {
        LogUtils.d(TAG, "onADClick：" + adInformationBean.linkUrl);
        if (!TextUtils.isEmpty(adInformationBean.linkUrl)) {
            // Category starts at 2 and keeps that value only for APPLET: EXTERNAL, INTERNAL or
            // VERIFICATION give 1, and any other type gives 0. For example, linkType "INTERNAL"
            // reports category 1.
            int contentType = 2;
            String lt = adInformationBean.linkType;
            switch (lt) {
                case "EXTERNAL":
                case "INTERNAL":
                case "VERIFICATION":
                    contentType = 1;
                    break;
                case "APPLET":
                    break;
                default:
                    contentType = 0;
                    break;
            }
            reportPv(new int[]{adInformationBean.id}, contentType);

            // Surrounding whitespace is trimmed before the URI is checked, so a URL stored with a
            // trailing space is still handled.
            String uri = adInformationBean.linkUrl.trim();
            // When TimaUriKit.checkTimaUri returns true for the URI, handling stops here;
            // otherwise openLink receives the raw link type and the trimmed URI.
            if (TimaUriKit.checkTimaUri(uri, activity)) {
                return;
            } else {
                TimaUriKit.openLink(activity, adInformationBean.linkType, uri);
            }
        }
    }


    /**
     * Removes a row and tells RecyclerView about it under a class-wide lock, logging instead of
     * throwing if the position is invalid.
     */
    private void removeItem(int pos) {
        LogUtils.d("原生广告,删除条目:" + pos);
        synchronized (ForumAdapter.class) {
            try {
                dataList.remove(pos);
                notifyItemRemoved(pos);
                // Rebinds every row from pos to the end, because each row's position-based state,
                // such as the divider hidden on the last row, moves up by one. For example,
                // removing position 2 from 5 rows leaves 4 and rebinds positions 2 and 3.
                notifyItemRangeChanged(pos, dataList.size());
            } catch (Exception e) {
                LogUtils.e("删除条目时报错:", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches by identity, not equals, so only the exact bean instance bound to the ad row is
     * removed. A second call for a bean already removed finds nothing and returns without changes.
     */
    private void removeAdRow(Forum1DataBean bean) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) == bean) {
                removeItem(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty feed.
        return dataList != null ? dataList.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        Forum1DataBean bean = getBean(position);
        if (bean != null) {
            return bean.getForumAdType().ordinal();
        } else {
            return ForumAdType.none.ordinal();
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Reads the list directly instead of through getBean, so the position must be valid at
        // bind time.
        final Forum1DataBean data = dataList.get(position);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            imageHolder.titleViewTool.bindTitle(data);
            imageHolder.bindMediaGroupImage(data);
            imageHolder.interactViewTool.bindData(data);
            // Click listeners on image rows later read the bean back from this tag, so it has to
            // be set on every bind, including when a holder is recycled.
            imageHolder.itemView.setTag(data);
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.titleViewTool.bindTitle(data);
            videoHolder.bindMediaGroupVideo(data);
            videoHolder.interactViewTool.bindData(data);
            videoHolder.itemView.setTag(data);
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            final AdInformationBean adInfo = data.getAdInformationBean();
            TopicCacheManager.getInstance().displayImageView(activity, adViewHolder.image, adInfo.pictureUrl);
            adViewHolder.title.setText(adInfo.title);

            // The flag lives on the bean, not the holder, so scrolling a row out of view and back
            // rebinds it without a second display report.
            if (!adInfo.displayMarked) {
                adInfo.displayMarked = true;
                reportPv(new int[]{adInfo.id}, 0);
            }

            // A new listener replaces the old one on each bind, so a recycled holder opens the ad
            // that is bound now.
            adViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleAdClick(adInfo);
                }
            });
        } else if (holder instanceof BeiZiAdViewHolder) {
            final BeiZiAdViewHolder adHolder = (BeiZiAdViewHolder) holder;
            // Made visible again because this holder may have been hidden by an earlier failure or
            // close before it was recycled.
            adHolder.itemView.setVisibility(View.VISIBLE);
            // Each bind requests a new native ad, so scrolling past the same row more than once
            // starts more than one load.
            AdUtils.showNativeAd(activity, new NativeAdListener() {
                @Override
                public void onAdLoaded(View ad) {
                    LogUtils.d("原生广告:onAdLoaded()");
                    // Clears the container first so a recycled holder, or one that loads a second
                    // time, shows only the newest ad view.
                    if (adHolder.adContainer.getChildCount() > 0) {
                        adHolder.adContainer.removeAllViews();
                    }

                    adHolder.adContainer.addView(ad);
                }

                @Override
                public void onAdFailed(int errorCode) {
                    LogUtils.w("原生广告:onAdFailed(), errorCode=" + errorCode);
                    adHolder.itemView.setVisibility(View.GONE);
                    // On failure the row is hidden and dropped from the list. The row is found by
                    // its bean at the time of the callback.
                    ForumAdapter.this.removeAdRow(data);
                }

                @Override
                public void onAdShown() {
                    LogUtils.d("原生广告:onAdShown()");
                }

                @Override
                public void onAdClick() {
                    LogUtils.d("原生广告:onAdClick()");
                }

                // Both close callbacks treat a close the same way as a failure: the row is hidden
                // and the bean it was bound with is removed from the list.
                @Override
                public void onAdClosed(View ad) {
                    LogUtils.d("原生广告:onAdClosed()");
                    adHolder.itemView.setVisibility(View.GONE);
                    ForumAdapter.this.removeAdRow(data);
                }

                @Override
                public void onAdClosed() {
                    LogUtils.d("原生广告:onAdClosed()");
                    adHolder.itemView.setVisibility(View.GONE);
                    ForumAdapter.this.removeAdRow(data);
                }
            });
        } else if (holder instanceof TopicViewHolder) {
            ((TopicViewHolder) holder).bindTopics(data.getTopicInfoBeans());
        } else if (holder instanceof TopicMyViewHolder) {
            ((TopicMyViewHolder) holder).bindTopics(data.getTopicInfoBeans());
        } else if (holder instanceof NoneViewHolder) {
            // Divider handling for this type happens below, together with all the other row types.
            NoneViewHolder.bindHolder((NoneViewHolder) holder, data);
        } else if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            articleHolder.titleViewTool.bindTitle(data);
            // Fills the article's cover image, title and intro; the title and interaction bars are
            // filled separately on the lines around it.
            ArticleViewHolder.bindHolder(articleHolder, data);
            articleHolder.interactViewTool.bindData(data);
            articleHolder.itemView.setTag(data);
        } else if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bind(data);
        }

        // Every layout inflated in onCreateViewHolder needs a view with id divideLine. The divider
        // is hidden only on the last row: with 3 rows, positions 0 and 1 show it and position 2
        // does not.
        holder.itemView.findViewById(R.id.divideLine).setVisibility(position >= dataList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps each ForumAdType ordinal from getItemViewType to its layout and holder. Image and
        // video holders get this adapter as their interaction listener and the flags false and
        // true.
        if (viewType == ForumAdType.ad.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.sns2_forum_item_ad, parent, false);
            return new AdViewHolder(view);
        } else if (viewType == ForumAdType.topic.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.sns2_forum_item_topic, parent, false);
            return new TopicViewHolder(view);
        } else if (viewType == ForumAdType.topicMy.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.sns2_forum_item_topic_my, parent, false);
            return new TopicMyViewHolder(view);
        } else if (viewType == ForumAdType.banner.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.sns2_forum_item_banner, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == ForumAdType.image.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.sns2_forum_item_image, parent, false);
            return new ImageViewHolder(activity, view, this, false, true);
        } else if (viewType == ForumAdType.video.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.sns2_forum_item_video, parent, false);
            return new VideoViewHolder(activity, view, this, false, true);
        } else if (viewType == ForumAdType.article.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.sns2_forum_item_article, parent, false);
            return new ArticleViewHolder(view);
        } else if (viewType == ForumAdType.none.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.sns2_forum_item_null, parent, false);
            return new NoneViewHolder(view);
        } else if (viewType == ForumAdType.beiZiAd.ordinal()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.sns2_forum_item_ad_beizi, parent, false);
            return new BeiZiAdViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void interactShowLoading() {
        // Requires setFragment to have been called first.
        fragment.showLoading();
    }

    @Override
    public void interactHideLoading() {
        fragment.hideLoading();
    }

    public void setFragment(ForumFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static, so it can also be built outside this adapter with any Context and listener; the
     * flags go straight to TitleViewTool.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TitleViewTool titleViewTool;
        public NineGridFakeView mediaGroupImage;
        public InteractViewTool interactViewTool;

        private Context context;

        public ImageViewHolder(Context context, View itemView, InteractViewListener interactViewListener, boolean isPersonalArtical, boolean isTopicList) {
            super(itemView);
            this.itemView = itemView;
            this.context = context;

            this.titleViewTool = new TitleViewTool(context, itemView, interactViewListener, isPersonalArtical, isTopicList);
            this.mediaGroupImage = itemView.findViewById(R.id.mediaGroupImage);
            this.interactViewTool = new InteractViewTool(context, interactViewListener, itemView.findViewById(R.id.interactGroup));
        }

        /**
         * Records a picture view for the bean's id only for a logged-in user; both the result and
         * any failure are ignored here.
         */
        private void recordBrowse(Forum1DataBean data) {
            if(UserManage.getInstance().isLogin()){
                BrowseRecordRequest request = new BrowseRecordRequest(data.getId(), "PICTURE");
                ApiManager.getInstance().browseRecord(request, new ApiCallback<Response>(ContextForever.get()) {
                    @Override
                    public void onSuccess(Response rs) {

                    }
                });
            }
        }

        /**
         * The viewer gets full-size URLs and large thumbnails, while the grid shows middle
         * thumbnails, and the tapped index carries over as the starting photo. childViews is
         * received but not used.
         */
        private void showPhotos(List<Forum2MediaBean> list, Forum1DataBean data, int index, List childViews) {
            ArrayList<MediaFile> mediaFileList = new ArrayList<>();
            for (Forum2MediaBean item : list) {
                mediaFileList.add(MediaFile.create(item.getQiniuurl(), item.getLargeThumbnailUrl()));
            }
            ShowPhotoActivity.showPhotos(context, mediaFileList, index);

            this.recordBrowse(data);
        }

        /**
         * Hides the grid when the bean has no media (a null or empty list); otherwise it loads one
         * middle thumbnail URL per media item, in list order.
         */
        public void bindMediaGroupImage(final Forum1DataBean data) {
            List<Forum2MediaBean> list = data.getMediaList();
            if (list != null && list.size() > 0) {
                mediaGroupImage.setVisibility(View.VISIBLE);

                List<String> urls = new ArrayList<>();
                for (Forum2MediaBean bean : list) {
                    urls.add(bean.getMiddleThumbnailUrl());
                }

                this.mediaGroupImage.setUrlList(urls);
                // The lambda captures this bind's list and bean, so a tap opens the photos that
                // were bound most recently.
                this.mediaGroupImage.setClickImageListener((index, childViews) -> {
                    showPhotos(list, data, index, childViews);
                });
            } else {
                mediaGroupImage.setVisibility(View.GONE);
            }
        }

        public void eventOff() {
            titleViewTool.eventOff();
        }

        public void eventOn() {
            titleViewTool.eventOn();
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView image;
        public TextView title;

        public AdViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.ivImage);
            this.title = itemView.findViewById(R.id.tvContent);
            this.itemView = itemView;
        }
    }

    /**
     * Owns the topics list and hands that same instance to GridTopicsAdapter, so refilling it in
     * place and notifying is all a rebind takes.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder implements GridTopicsAdapter.OnItemClickListener {
        public View itemView;
        public RecyclerView recyclerView;
        public GridTopicsAdapter adapter;
        private final List<TopicInfoBean> topics = new ArrayList<>();

        public TopicViewHolder(View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(R.id.recyclerView);
            this.itemView = itemView;

            LinearLayoutManager manager = new LinearLayoutManager(getActivity(ForumAdapter.this), RecyclerView.HORIZONTAL, false);
            this.recyclerView.setLayoutManager(manager);
            this.adapter = new GridTopicsAdapter(getActivity(ForumAdapter.this), topics);
            this.recyclerView.setAdapter(adapter);
            this.adapter.setOnItemClickListener(this);
        }

        /**
         * topicInfoBeans must not be null, since addAll rejects null. The old contents are cleared
         * first, so the strip never shows topics from a previous row.
         */
        public void bindTopics(List<TopicInfoBean> topicInfoBeans) {
            topics.clear();
            topics.addAll(topicInfoBeans);
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(TopicInfoBean item) {
            TopicDetailActivity.startActivity(getActivity(ForumAdapter.this), item.getNo());
        }
    }

    public class TopicMyViewHolder extends RecyclerView.ViewHolder implements GridTopicsAdapter.OnItemClickListener {
        public View itemView;
        public RecyclerView recyclerView;
        public TextView followedCountView;
        public GridTopicsAdapter adapter;
        private final List<TopicInfoBean> topics = new ArrayList<>();

        public TopicMyViewHolder(View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(R.id.recyclerView);
            this.itemView = itemView;

            this.followedCountView = itemView.findViewById(R.id.myFollowedCount);

            // A logged-in user goes to the full topics screen; anyone else gets the login route
            // instead.
            itemView.findViewById(R.id.myTopicsAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManage.getInstance().isLogin()) {
                        TopicsMoreActivity.start(getActivity(ForumAdapter.this));
                    } else {
                        Small.openUri("login/main", getActivity(ForumAdapter.this));
                    }
                }
            });

            LinearLayoutManager manager = new LinearLayoutManager(getActivity(ForumAdapter.this), RecyclerView.HORIZONTAL, false);
            this.recyclerView.setLayoutManager(manager);
            this.adapter = new GridTopicsAdapter(getActivity(ForumAdapter.this), topics);
            this.recyclerView.setAdapter(adapter);
            this.adapter.setOnItemClickListener(this);
        }

        /**
         * The count shows in full-width brackets after the list is refilled, for example 3 topics
         * shows as （3）.
         */
        public void bindTopics(List<TopicInfoBean> topicInfoBeans) {
            topics.clear();
            topics.addAll(topicInfoBeans);
            this.adapter.notifyDataSetChanged();
            this.followedCountView.setText("（" + topics.size() + "）");
        }

        @Override
        public void onItemClick(TopicInfoBean item) {
            TopicDetailActivity.startActivity(getActivity(ForumAdapter.this), item.getNo());
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView image;
        public TextView content;
        public TopBannerTool banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.ivImage);
            this.content = itemView.findViewById(R.id.tvContent);
            this.itemView = itemView;
            banner = new TopBannerTool(itemView, getActivity(ForumAdapter.this));
        }

        /**
         * The bean is not used; the banner fills itself through TopBannerTool.
         */
        public void bind(final Forum1DataBean data) {
            banner.bindBanner();
        }
    }

    public static class VideoViewHolder extends SimpleExoPlayerViewHolder {
        public View itemView;
        private Activity activity;
        public TitleViewTool titleViewTool;
        public ViewGroup mediaGroupVideo;
        public IjkVideoView videoView;
        public InteractViewTool interactViewTool;

        public VideoViewHolder(final Activity activity, View itemView, InteractViewListener interactViewListener, boolean isPersonalArtical, boolean isTopicList) {
            super(itemView);
            this.itemView = itemView;
            this.activity = activity;
            this.titleViewTool = new TitleViewTool(activity, itemView, interactViewListener, isPersonalArtical, isTopicList);
            this.mediaGroupVideo = itemView.findViewById(R.id.mediaGroupVideo);
            this.videoView = itemView.findViewById(R.id.videoView);

            // Reads the bean from the row's tag, which onBindViewHolder sets, and opens the video
            // flow for the topic id of the first media item. With no media the tap does nothing.
            mediaGroupVideo.setOnClickListener(view -> {
                Forum1DataBean tag = (Forum1DataBean) itemView.getTag();
                if (tag.getMediaList().size() > 0) {
                    ForumVideoFlowActivity2.startActivity(activity, tag.getMediaList().get(0).getTopicId());
                }
            });

            mediaGroupVideo.setLongClickable(true);
            // Returns true to consume the long press, so it only pauses a playing video and never
            // also fires the click that opens the flow.
            mediaGroupVideo.setOnLongClickListener(view -> {
                return onMediaLongClick(view);
            });

            // Passes the first media item, a copy of the goods list, the current playback position
            // and this holder to the full-screen player, then releases this holder's player so the
            // video does not play in two places.
            itemView.findViewById(R.id.fullScreen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Forum1DataBean tag = (Forum1DataBean) itemView.getTag();
                    if (tag.getMediaList().size() > 0) {
                        Forum2MediaBean mediaBean = tag.getMediaList().get(0);
                        VideoPlayerActivity.startActivity(activity, mediaBean, new ArrayList<GoodsBean>(tag.getGoodList()), videoView.getCurrentPosition(), VideoViewHolder.this);
                        release();
                    }
                }
            });

            this.interactViewTool = new InteractViewTool(activity, interactViewListener, itemView.findViewById(R.id.interactGroup));
        }

        private boolean onMediaLongClick(View view) {
            if (playerView.isPlaying()) {
                pause();
            }
            return true;
        }

        /**
         * Hands the bean to the bind method inherited from SimpleExoPlayerViewHolder.
         */
        public void bindMediaGroupVideo(final Forum1DataBean data) {
            this.bind(data);
        }

        public void eventOff() {
            titleViewTool.eventOff();
        }

        public void eventOn() {
            titleViewTool.eventOn();
        }
    }

    public static class BeiZiAdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout adContainer;

        public BeiZiAdViewHolder(@NonNull View itemView) {
            super(itemView);
            this.adContainer = itemView.findViewById(R.id.fl);
        }
    }

    /**
     * Acts as its own interaction listener and forwards loading requests to the adapter's
     * fragment, not to the adapter.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder implements InteractViewListener {
        public View itemView;
        public ViewGroup mediaGroup;
        public TitleViewTool titleViewTool;
        public TextView title, intro;
        public ImageView face;
        public InteractViewTool interactViewTool;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.titleViewTool = new TitleViewTool(getActivity(ForumAdapter.this), itemView, this, false, true);
            this.mediaGroup = itemView.findViewById(R.id.mediaGroupArticle);
            this.title = itemView.findViewById(R.id.articleTitle);
            this.intro = itemView.findViewById(R.id.articleIntro);
            this.face = itemView.findViewById(R.id.articleFace);
            // Opens the article detail for the id of the bean stored in the row's tag when the row
            // was bound.
            this.mediaGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Forum1DataBean data = (Forum1DataBean) itemView.getTag();
                    ForumDetailArticleActivity.startActivity(getActivity(ForumAdapter.this), data.getId());
                }
            });
            this.interactViewTool = new InteractViewTool(getActivity(ForumAdapter.this), this, itemView.findViewById(R.id.interactGroup));
        }

        public static void bindHolder(ArticleViewHolder holder, Forum1DataBean data) {
            holder.bindContent(data);
        }

        /**
         * The cover shows the first media item's middle thumbnail, falling back to the default
         * picture if loading fails; without media the cover is hidden. Title and intro come from
         * the bean's title and comment.
         */
        private void bindContent(final Forum1DataBean data) {
            List<Forum2MediaBean> mediaBeans = data.getMediaList();
            if (mediaBeans != null && mediaBeans.size() > 0) {
                face.setVisibility(View.VISIBLE);
                Glide.with(getActivity(ForumAdapter.this))
                        .load(mediaBeans.get(0).getMiddleThumbnailUrl())
                        .error(com.quarero.app.dr.ark.R.mipmap.default_pic)
                        .into(face);
            } else {
                face.setVisibility(View.GONE);
            }

            title.setText(data.getTitle());
            intro.setText(data.getComment());
        }

        @Override
        public void interactShowLoading() {
            getFragment(ForumAdapter.this).showLoading();
        }

        @Override
        public void interactHideLoading() {
            getFragment(ForumAdapter.this).hideLoading();
        }
    }

    /**
     * Used for rows of type none, including any position getItemViewType could not read; it shows
     * only the bean's title.
     */
    public class NoneViewHolder extends RecyclerView.ViewHolder implements InteractViewListener {
        public View itemView;
        public TextView title;
        public View divider;

        public NoneViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.title = itemView.findViewById(R.id.content);
            this.divider = itemView.findViewById(R.id.divideLine);
        }

        public static void bindHolder(NoneViewHolder holder, Forum1DataBean data) {
            holder.bindTitle(data);
        }

        private void bindTitle(final Forum1DataBean data) {
            this.title.setText(data.getTitle());
        }

        @Override
        public void interactShowLoading() {
            getFragment(ForumAdapter.this).showLoading();
        }

        @Override
        public void interactHideLoading() {
            getFragment(ForumAdapter.this).hideLoading();
        }
    }


    /**
     * Callback contract for a topic tap and for a follow action on a topic.
     */
    public interface OnItemClickListener {
        void onItemClick(TopicInfoBean item);

        void onItemClickFollow(TopicInfoBean item);
    }

    /**
     * Stores the listener in onItemClickListener, replacing any earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
