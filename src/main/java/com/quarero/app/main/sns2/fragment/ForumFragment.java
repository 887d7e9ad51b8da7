/*
 * Shows one paged feed of forum posts in a RecyclerView, chosen by forum type (recommend, new or
 * followed) and an optional topic number, and can show a slide-out bar of image links on the side.
 * onCreateView reads the arguments, builds the views and the adapter, and creates a
 * PagedCussorLoadTool. That tool calls back into requestTopicList and requestTopicListCache, which
 * fetch a page through loadForumPage or replay a cached first page. loadForumPage mutates each
 * fetched record list by inserting banner, topic-block and ad rows before handing the response on.
 * EventBus handlers and visibility callbacks keep the shared forumList and the video rows in step
 * with changes made elsewhere.
 */
package com.quarero.app.main.sns2.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.main.sns.dao.cache.CacheManager;
import com.quarero.app.main.sns.view.aspectration.AspectRatioLayout;
import com.quarero.app.main.sns2.BaseFragment;
import com.quarero.app.main.sns2.MyTopicsActivity;
import com.quarero.app.main.sns2.TopicDetailActivity;
import com.quarero.app.main.sns2.adapter.ForumAdapter;
import com.quarero.app.main.sns2.adapter.PagedCussorLoadTool;
import com.quarero.app.main.sns2.adapter.TopicCategoryAdapter;
import com.quarero.app.main.sns2.api.AdManager;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.api.RecommendManager;
import com.quarero.app.main.sns2.api.TopicsMyManager;
import com.quarero.app.main.sns2.event.CollectUpdateEvent;
import com.quarero.app.main.sns2.event.FollowUserEvent;
import com.quarero.app.main.sns2.event.ForumDeletedEvent;
import com.quarero.app.main.sns2.event.ForumPriseAndShareCountUpdateEvent;
import com.quarero.app.main.sns2.event.TopicFollowedEvent;
import com.quarero.app.main.sns2.request.TopicFollowRequest;
import com.quarero.app.main.sns2.response.EnterpriseWechattResponse;
import com.quarero.app.main.sns2.response.Forum0ListResponse;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.ForumAdType;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.view.SimpleExoPlayerViewHolder;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.utils.ScreenUtil;
import com.quarero.carnet.m.main.app.web.DensityUtil;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.TimaUriKit;
import com.quarero.carnet.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the topic-category rows, which lets the adapter report topic
 * opens and follow toggles back here.
 */
public class ForumFragment extends BaseFragment implements TopicCategoryAdapter.OnItemClickListener {

    /**
     * Valid values for mForumType; loadForumPage picks its request by comparing against these
     * three strings.
     */
    public static final String FORUM_TYPE_RECOMMEND = "forumTypeRecommend";
    public static final String FORUM_TYPE_NEW = "forumTypeNew";
    public static final String FORUM_TYPE_FOLLOWED = "forumTypeFollowed";

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String KEY_FORUM_TYPE = "keyForumType";
    private static final String KEY_TOPIC_FORUM_NO = "keyTopicForumNo";

    private static final String KEY_SHOW_AD_BAR_VIEW = "keyShowAdBarView";

    /**
     * The load tool and the layout manager are public so other classes can reach them; both are
     * created in onCreateView and stay null before it.
     */
    private RecyclerView recyclerView;
    public PagedCussorLoadTool<Forum1DataBean> loadTool;
    public LinearLayoutManager layoutManager;

    private ForumAdapter forumAdapter;
    /**
     * The single list shared by the adapter and the load tool; event handlers below edit it in
     * place and then force a rebind.
     */
    private LinkedList<Forum1DataBean> forumList = new LinkedList<>();

    /**
     * Used only as ad spacing: after a first ad slot, each further ad lands pageSize + 1 rows
     * later, for example at 4, 9, 14.
     */
    private final int pageSize = 4;

    public String mForumType;
    public String mTopicForumNo;
    /**
     * Zero-length array used purely as a monitor for the two enterprise-wechat flags below, which
     * are set from both onResume and request callbacks.
     */
    private final byte[] lock = new byte[0];

    private boolean enterpriseWechatLoaded = false;
    private boolean enterpriseWechatLoading = false;

    /**
     * True when the side bar of image links should be loaded and animated; set from the arguments.
     */
    public boolean showAdBarView;
    private LinearLayout adBarView;
    private LinearLayout adContainer;
    private AspectRatioLayout adArrView;
    private ImageView adArrIcon;
    /**
     * Tracks whether the bar is slid mostly off-screen, so that arrow clicks and drag starts know
     * which animation to run.
     */
    private boolean adBarCollapsed = false;

    /**
     * Both must be true for this fragment to skip the collect and count update events; either
     * alone is not enough.
     */
    private boolean visibleToUser;
    private boolean resumed;

    /**
     * Starts true and is cleared by the first video row started in onVisible, so the
     * initialize-and-play path runs once per fragment instance.
     */
    private boolean autoPlayPending = true;

    /**
     * mForumType must be non-null after the arguments are read, because it is compared with equals
     * when the load tool is built. The bar starts hidden and expanded, with the arrow mirrored,
     * and becomes visible only once showAdItems has rows to show.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null) {
            mForumType = getArguments().getString(KEY_FORUM_TYPE);
            mTopicForumNo = getArguments().getString(KEY_TOPIC_FORUM_NO);
            showAdBarView = getArguments().getBoolean(KEY_SHOW_AD_BAR_VIEW);
        }

        View view = inflater.inflate(R.layout.sns2_fragment_forum, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        adBarView = view.findViewById(R.id.ad_bar_view);
        adBarView.setVisibility(View.GONE);
        adContainer = view.findViewById(R.id.ad_container);
        adArrView = view.findViewById(R.id.ad_arr_view);
        adArrIcon = view.findViewById(R.id.ad_arr_icon);
        adArrIcon.setRotationY(180F);
        adBarCollapsed = false;
        // Resetting the loaded flag per view means a recreated view fetches the bar again on its
        // next resume.
        synchronized (lock) {
            enterpriseWechatLoaded = false;
        }
        adArrView.setOnClickListener(this::onAdBarArrowClick);
        // A drag start is the only scroll state handled: it reports the move to the base class and
        // slides an expanded bar into its collapsed spot.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    notifyListMoved(recyclerView);
                    if (showAdBarView && !adBarCollapsed) {
                        collapseAdBar();
                    }
                }

            }
        });

        // The adapter wraps forumList itself, not a copy, so every change the load tool or the
        // handlers make to that list shows up on the next bind.
        forumAdapter = new ForumAdapter(getActivity(), forumList);
        forumAdapter.setFragment(this);
        recyclerView.setAdapter(forumAdapter);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        LogUtil.E("requestTopicList ..isCurrentThread1  " + Looper.getMainLooper().isCurrentThread());
        // The last argument is true only for the recommend type. requestTopicList and
        // requestTopicListCache are the two hooks the tool calls for fresh pages and for the
        // cached first page.
        loadTool = new PagedCussorLoadTool<Forum1DataBean>(mContext, view.findViewById(R.id.rootView), forumAdapter,
                forumList, mForumType.equals(FORUM_TYPE_RECOMMEND)) {

            @Override
            public void requestTopicList(long cussor, TopicListResponseListener<Forum1DataBean> listener) {

                LogUtils.d("列表测试:", "mForumType=" + mForumType, "cussor=" + cussor);
                LogUtil.E("requestTopicList ..isCurrentThread2  " + Looper.getMainLooper().isCurrentThread());

                // The response passed on here already holds any banner, topic-block and ad rows
                // loadForumPage inserted.
                loadForumPage(cussor, new ForumListCallback() {
                    @Override
                    public void onSuccess(Forum0ListResponse rs) {
                        LogUtil.E("requestTopicList ..isCurrentThread3  " + Looper.getMainLooper().isCurrentThread());
                        listener.onSuccess(rs, rs.getRecord());
                        // Only the first page (cussor equal to fromCussor()) of a general,
                        // non-followed feed with at least one record is cached, stored under a key
                        // built from mForumType so each feed type keeps its own copy.
                        if (TextUtils.isEmpty(mTopicForumNo) && !mForumType.equals(FORUM_TYPE_FOLLOWED) &&
                                cussor == fromCussor() && rs.getRecord().size() > 0) {
                            Gson gson = new Gson();
                            String json = gson.toJson(rs);
                            CacheManager.getInstance().save(CacheManager.getCacheKey(mForumType), json);
                        }
                    }

                    @Override
                    public void onFailed(Response rs) {
                        listener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                    }
                });

            }

            @Override
            public void requestTopicListCache(TopicListResponseListener<Forum1DataBean> listener) {

                //非关注界面和非特定话题界面，需要对首页数据做持久化，用于缓存加载。
                if (TextUtils.isEmpty(mTopicForumNo) && !mForumType.equals(FORUM_TYPE_FOLLOWED)) {
                    // Reads back the JSON saved after a first-page load; nothing is delivered when
                    // the cache is empty, leaving the listener waiting for the network page.
                    String json = CacheManager.getInstance().load(CacheManager.getCacheKey(mForumType));
                    if (!TextUtils.isEmpty(json)) {
                        // The cached response is rebuilt with Gson from the same type it was saved
                        // as, including its inserted rows.
                        Forum0ListResponse rs = new Gson().fromJson(json, new TypeToken<Forum0ListResponse>() {
                        }.getType());
                        listener.onSuccessCache(rs, rs.getRecord());
                    }
                }

            }
        };
        EventBus.getDefault().register(this);
        return view;

    }

    /**
     * Dispatches on mForumType to one of three list requests and returns after the matching
     * branch. A type that matches none sends no request and never calls the callback. Only feeds
     * without a topic number get rows inserted, and callback.onSuccess waits for any extra ad or
     * topic load to finish.
     */
    private void loadForumPage(final long cussor, ForumListCallback callback) {
        //推荐
        if (mForumType.equals(FORUM_TYPE_RECOMMEND)) {
            ApiManager.getInstance().forumListRecommend(cussor, mTopicForumNo, new ApiCallback<Forum0ListResponse>(mContext) {
                @Override
                public void onSuccess(Forum0ListResponse rs) {
                    if (TextUtils.isEmpty(mTopicForumNo)) {
                        final List<Forum1DataBean> record = rs.getRecord();
                        // In this branch the first page is the one requested with cussor 1.
                        if (cussor == 1) {
                            //加载第一页的时候 拼接此广告模块
                            RecommendManager.getInstance().getRecommendTopicList(new RecommendManager.AdLoadListener() {
                                @Override
                                public void onAdLoadComplete(Forum1DataBean forum1DataBean) {
                                    // The banner always goes to position 0 of the first page,
                                    // shifting the posts down by one.
                                    Forum1DataBean bannerItem = TopBannerTool.instanceBannerItem();
                                    record.add(0, bannerItem);
                                    int index = 3;
                                    if (record.size() >= index) {
                                        // The recommended-topic block goes in at position 3 only
                                        // when the list has at least 3 rows and the block carries
                                        // topics.
                                        if (forum1DataBean.getTopicInfoBeans().size() > 0) {
                                            record.add(index, forum1DataBean);
                                        }
                                    }
                                    // Ads then go in from position 3, so the first ad lands ahead
                                    // of the topic block. With 8 posts: banner makes 9, the block
                                    // at 3 makes 10, an ad at 3 makes 11, an ad at 8 makes 12, and
                                    // index 13 exceeds the size, ending the loop.
                                    while (record.size() >= index) {
                                        //添加贝兹广告
                                        Forum1DataBean bean = new Forum1DataBean();
                                        bean.setForumAdType(ForumAdType.beiZiAd);
                                        record.add(index, bean);
                                        index += pageSize + 1;
                                    }
                                    callback.onSuccess(rs);
                                }
                            });
                        } else {
                            //插入SDK广告
                            int index = pageSize;
                            // Later pages get ads from position 4 on, every 5 rows. With 10 posts:
                            // an ad at 4 gives 11, an ad at 9 gives 12, then index 14 stops it.
                            // When the size equals index the ad is appended at the end.
                            while (record.size() >= index) {
                                //添加贝兹广告 在第5 10 15 20 等等
                                Forum1DataBean bean = new Forum1DataBean();
                                bean.setForumAdType(ForumAdType.beiZiAd);
                                record.add(index, bean);
                                index += pageSize + 1;
                            }
                            callback.onSuccess(rs);
                        }
                    } else {
                        // Topic-specific feeds are passed through with no inserted rows.
                        callback.onSuccess(rs);
                    }
                }

                @Override
                public void onFailed(Response rs) {
                    super.onFailed(rs);
                    callback.onFailed(rs);
                }
            });
            return;
        }
        //最新
        if (mForumType.equals(FORUM_TYPE_NEW)) {
            // The topic number argument comes before the cursor here, the reverse of the recommend
            // call.
            ApiManager.getInstance().forumListNew(mTopicForumNo, cussor, new ApiCallback<Forum0ListResponse>(mContext) {
                @Override
                public void onSuccess(Forum0ListResponse rs) {
                    if (TextUtils.isEmpty(mTopicForumNo)) {
                        //插入SDK广告
                        final List<Forum1DataBean> record = rs.getRecord();
                        // The ad list is loaded for every page of the general new feed, and the
                        // rows are inserted only once it reports completion.
                        AdManager.getInstance().getAdTopicList(cussor, new AdManager.AdLoadListener() {
                            @Override
                            public void onAdLoadComplete() {
                                // In this branch the first page is the one requested with cussor
                                // 0.
                                if (cussor == 0) {
                                    Forum1DataBean bannerItem = TopBannerTool.instanceBannerItem();
                                    record.add(0, bannerItem);
                                    int index = 3;
                                    // With 6 posts: the banner makes 7, an ad at 3 makes 8, an ad
                                    // at 8 is appended making 9, and index 13 ends the loop.
                                    while (record.size() >= index) {
                                        //添加贝兹广告
                                        Forum1DataBean bean = new Forum1DataBean();
                                        bean.setForumAdType(ForumAdType.beiZiAd);
                                        record.add(index, bean);
                                        index += pageSize + 1;
                                    }
                                } else {
                                    //插入SDK广告
                                    if (record.size() > 0) {
                                        // The size check leaves an empty later page untouched;
                                        // with fewer than 4 records the loop does not run either.
                                        int index = pageSize;
                                        while (record.size() >= index) {
                                            //添加贝兹广告 在第5 10 15 20 等等
                                            Forum1DataBean bean = new Forum1DataBean();
                                            bean.setForumAdType(ForumAdType.beiZiAd);
                                            record.add(index, bean);
                                            index += pageSize + 1;
                                        }
                                    }
                                }

                                callback.onSuccess(rs);
                            }
                        });
                    } else {
                        callback.onSuccess(rs);
                    }
                }

                @Override
                public void onFailed(Response rs) {
                    super.onFailed(rs);
                    callback.onFailed(rs);
                }
            });
            return;
        }
        //关注
        if (mForumType.equals(FORUM_TYPE_FOLLOWED)) {
            // The followed feed takes no topic number and inserts no ad rows.
            ApiManager.getInstance().forumListFollowNew(cussor, new ApiCallback<Forum0ListResponse>(mContext) {
                @Override
                public void onSuccess(Forum0ListResponse rs) {
                    //添加我关注广告块显示条件 首页登录 出现我的热门话题推荐
                    if (cussor == 0 && UserManage.getInstance().isLogin()) {
                        //加载第一页的时候 拼接此广告模块
                        TopicsMyManager.getInstance().getRecommendTopicList(new TopicsMyManager.AdLoadListener() {
                            @Override
                            public void onAdLoadComplete(Forum1DataBean forum1DataBean) {
                                // The user's topic block is put at position 0 only when the record
                                // list exists and the block has topics; the response is delivered
                                // either way.
                                if (rs.getRecord() != null && forum1DataBean.getTopicInfoBeans().size() > 0) {
                                    rs.getRecord().add(0, forum1DataBean);
                                }
                                callback.onSuccess(rs);
                            }
                        });
                    } else {
                        callback.onSuccess(rs);
                    }
                }

                @Override
                public void onFailed(Response rs) {
                    super.onFailed(rs);
                    callback.onFailed(rs);
                }
            });
            return;
        }
    }

    /**
     * Slides the bar so its right edge meets the screen edge. With a 1080 px screen and a 600 px
     * bar the target x is 480; the animation starts from the current x.
     */
    private void expandAdBar() {
        adBarCollapsed = false;
        adArrIcon.setRotationY(180F);
        int maxX = ScreenUtil.getScreenWidth() - adBarView.getWidth();
        LogUtils.d(TAG, "maxAdBar， maxX:" + maxX);
        ObjectAnimator.ofFloat(adBarView, "x", adBarView.getX(), maxX)
                .setDuration(250)
                .start();
    }

    /**
     * Slides the bar right so only the arrow area stays on screen. With a 1080 px screen and a 60
     * px arrow the target x is 1020. The arrow icon is un-mirrored to point the other way.
     */
    private void collapseAdBar() {
        adBarCollapsed = true;
        adArrIcon.setRotationY(0F);
        int minX = ScreenUtil.getScreenWidth() - adArrView.getWidth();
        LogUtils.d(TAG, "minAdBar， minX:" + minX);
        ObjectAnimator.ofFloat(adBarView, "x", adBarView.getX(), minX)
                .setDuration(250)
                .start();
    }

    private List<EnterpriseWechattResponse.RecordItem> createAdItems() {
        final List<EnterpriseWechattResponse.RecordItem> adItems = new ArrayList<>();

        EnterpriseWechattResponse.RecordItem item1 = new EnterpriseWechattResponse.RecordItem("https://fuss10.elemecdn.com/e/5d/4a731a90594a4af544c0c25941171jpeg.jpeg");
        item1.type = 1;
        item1.requestUrl = "https://www.baidu.com";

        EnterpriseWechattResponse.RecordItem item2 = new EnterpriseWechattResponse.RecordItem("https://fuss10.elemecdn.com/8/27/f01c15bb73e1ef3793e64e6b7bbccjpeg.jpeg");
        item2.type = 2;
        item2.requestUrl = "https://cn.bing.com";

        EnterpriseWechattResponse.RecordItem item3 = new EnterpriseWechattResponse.RecordItem("https://cube.elemecdn.com/6/94/4d3ea53c084bad6931a56d5158a48jpeg.jpeg");
        item3.type = 3;
        item3.appletId = "YOUR_APPLET_ID";

        EnterpriseWechattResponse.RecordItem item4 = new EnterpriseWechattResponse.RecordItem("https://i.loli.net/2021/04/14/nNly8EdXJ2aHYTe.jpg");
        EnterpriseWechattResponse.RecordItem item5 = new EnterpriseWechattResponse.RecordItem("https://fuss10.elemecdn.com/3/28/bbf893f792f03a54408b3b7a7ebf0jpeg.jpeg");

        adItems.add(item1);
        adItems.add(item2);
        adItems.add(item3);
        adItems.add(item4);
        adItems.add(item5);

        return adItems;
    }

    /**
     * Rebuilds the bar from scratch on each call, showing at most the first five items. An empty
     * or null list leaves the bar as it was, hidden if it was never shown.
     */
    private void showAdItems(List<EnterpriseWechattResponse.RecordItem> adItems) {
        if (adItems == null || adItems.isEmpty()) {
            LogUtils.d(TAG, "updateEnterpriseWechat, skip EMPTY");
            return;
        }

        // Row height is a sixth of the screen width, for example 180 px on a 1080 px screen.
        final int adItemHeight = ScreenUtil.getScreenWidth() / 6;

        final ViewGroup.LayoutParams lp = adBarView.getLayoutParams();
        lp.height = adItemHeight;
        adBarView.setLayoutParams(lp);

        // Clearing first keeps repeated calls from stacking duplicate images.
        adContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 5 && i < adItems.size(); i++) {
            EnterpriseWechattResponse.RecordItem item = adItems.get(i);
            LogUtils.d(TAG, "Build AD Item:" + item);
            ImageView imageView = (ImageView) inflater.inflate(R.layout.ad_item_view, adContainer, false);
            imageView.setOnClickListener(v -> onAdItemClick(item, v));
            adContainer.addView(imageView);
            // Each image is center-cropped with 6 dp rounded corners, with a placeholder while
            // loading and a different drawable on error.
            Glide.with(this)
                    .load(item.pictureUrl)
                    .placeholder(R.drawable.sns2_mine_msg_service)
                    .error(R.drawable.sns2_mine_nologin_head)
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dip2px(mContext, 6f))))
                    .into(imageView);
        }

        // Shown only after the images are added, since onCreateView leaves the bar GONE.
        adBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles between the two slide positions using adBarCollapsed.
     */
    private void onAdBarArrowClick(View view) {
        if (adBarCollapsed) {
            expandAdBar();
        } else {
            collapseAdBar();
        }
    }

    private void onAdItemClick(EnterpriseWechattResponse.RecordItem item, View view) {
        handleItemClick(item);
    }

    /**
     * Routes by item.type: 1 opens in-app, 2 opens outside, 3 launches a mini app by id and path,
     * anything else shows a toast with the type.
     */
    private void handleItemClick(EnterpriseWechattResponse.RecordItem item) {
        LogUtils.d(TAG, "handleItemClick:" + item);
        switch (item.type) {
            case 1: {
                if (TextUtils.isEmpty(item.requestUrl)) {
                    ToastUtils.showToast(getContext(), "无效的链接");
                    return;
                }

                // A link that checkTimaUri handles ends the click here, before any web opening.
                if (TimaUriKit.checkTimaUri(item.requestUrl, getContext())) {
                    return;
                }

                // Links that are neither handled above nor HTTP are dropped with no message.
                if (TimaUriKit.isHTTP(item.requestUrl)) {
                    TimaUriKit.openLink(getActivity(), "INTERNAL", item.requestUrl);
                }

                break;
            }

            case 2: {
                if (TextUtils.isEmpty(item.requestUrl)) {
                    ToastUtils.showToast(getContext(), "无效的链接");
                    return;
                }

                // Unlike type 1, type 2 skips the checkTimaUri step and goes straight to the HTTP
                // test.
                if (TimaUriKit.isHTTP(item.requestUrl)) {
                    TimaUriKit.openLink(getActivity(), "EXTERNAL", item.requestUrl);
                }

                break;
            }

            case 3: {
                // Neither appletId nor path is checked for emptiness before the call.
                TimaUriKit.openWxMiniApp(mContext, item.appletId, item.path);
                break;
            }

            // Also reached for item types other than 1, 2 and 3 from the server.
            default:
                ToastUtils.showToast(mContext, "未知消息类型：" + item.type);
        }

    }

    /**
     * The two flags, checked and set under the lock, keep repeated onResume calls from starting
     * parallel requests. After one success the bar is not loaded again until the view is
     * recreated. A failure clears only the loading flag, so the next resume retries.
     */
    private void loadEnterpriseWechat() {
        synchronized (lock) {
            if (enterpriseWechatLoading) {
                LogUtils.d(TAG, "loadEnterpriseWechat, skip loading");
                return;
            }

            if (enterpriseWechatLoaded) {
                LogUtils.d(TAG, "loadEnterpriseWechat, skip loaded");
                return;
            }

            enterpriseWechatLoading = true;
        }

        LogUtils.d(TAG, "loadEnterpriseWechat, start");
        // Runs outside the lock, so only the flags are guarded, not the request or the view
        // update.
        ApiManager.getInstance().enterpriseWechat(new ApiCallback<EnterpriseWechattResponse>(mContext) {
            @Override
            public void onSuccess(EnterpriseWechattResponse rs) {
                LogUtils.d(ForumFragment.this.TAG, "loadEnterpriseWechat, succeed:" + rs);
                // Flags are settled before the views are built, so a resume during showAdItems
                // will not start a second request.
                synchronized (lock) {
                    enterpriseWechatLoaded = true;
                    enterpriseWechatLoading = false;
                }
                showAdItems(rs.record);
            }


            @Override
            public void onFailed(Response rs) {
                LogUtils.d(ForumFragment.this.TAG, "loadEnterpriseWechat, failed:" + rs);
                synchronized (lock) {
                    enterpriseWechatLoading = false;
                }
            }

        });
    }

    /**
     * Re-setting the same adapter after the base skin step forces every row to be bound again.
     */
    @Override
    public void applySkin() {
        super.applySkin();

        if (forumAdapter != null) {
            recyclerView.setAdapter(forumAdapter);
        }
    }

    /**
     * 刷新列表
     */
    public void autoRefresh() {
        loadTool.autoRefresh();
    }

    /**
     * forumType must be one of the FORUM_TYPE constants and non-null; a null or empty topic number
     * selects the general feed with inserted rows.
     */
    public static ForumFragment newInstance(String forumType, String mTopicForumNo, boolean showAdBarView) {
        ForumFragment forumFragment = new ForumFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FORUM_TYPE, forumType);
        bundle.putString(KEY_TOPIC_FORUM_NO, mTopicForumNo);
        bundle.putBoolean(KEY_SHOW_AD_BAR_VIEW, showAdBarView);
        forumFragment.setArguments(bundle);
        return forumFragment;
    }

    /**
     * Only the myTopicsAll view id is acted on; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.myTopicsAll) {
            MyTopicsActivity.startActivity(mContext);
        }
    }

    @Override
    public void onItemClick(TopicInfoBean bean) {

        TopicDetailActivity.startActivity(mContext, bean.getNo());
    }

    /**
     * The request carries the topic's follow status as it stands at click time, for one topic
     * number.
     */
    @Override
    public void onItemClickFollow(TopicInfoBean topic) {
        List<String> forumNos = new ArrayList<>();
        forumNos.add(topic.getNo());
        TopicFollowRequest req = new TopicFollowRequest(topic.isFollowStatus(), forumNos);

        showLoading();

        ApiManager.getInstance().topicFollow(req, new ApiCallback<Response>(mContext) {

            // On failure the topic's follow flag is inverted locally, with no event posted.
            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                topic.setFollowStatus(!topic.isFollowStatus());
            }

            // The loading indicator shown above is hidden here, alongside a full list rebind and
            // the listener call, both of which run whether the request succeeded or failed.
            @Override
            public void onStop() {
                super.onStop();
                hideLoading();
                //刷新整个列表
                forumAdapter.notifyDataSetChanged();

                if (followStatusListener != null) {
                    followStatusListener.onFollowStatus(topic);
                }
            }

            // Posts the topic with the request's status; this fragment also receives it, so
            // followed-type feeds update their topic block.
            @Override
            public void onSuccess(Response rs) {
                EventBus.getDefault().post(new TopicFollowedEvent(topic, req.status));
            }

        });

    }

    /**
     * Lets loadForumPage hand a response, after any rows were inserted, back to requestTopicList.
     */
    public interface ForumListCallback {
        void onSuccess(Forum0ListResponse rs);

        void onFailed(Response rs);
    }

    /**
     * Optional; set by the host and called after each follow request, with the topic as it stands
     * then.
     */
    private FollowStatusListener followStatusListener;

    public void setFollowStatusListener(FollowStatusListener followStatusListener) {
        this.followStatusListener = followStatusListener;
    }

    public interface FollowStatusListener {

        void onFollowStatus(TopicInfoBean topic);
    }

    /**
     * Pairs with the register call in onCreateView so each view registers once; EventBus throws if
     * the same subscriber is registered twice.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);//反注册EventBus
        super.onDestroyView();
    }

    /**
     * deleteFromList edits forumList in place and returns whether a row was removed; only then is
     * the list rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForumDeletedEvent event) {
        if (ForumDeletedEvent.deleteFromList(event.getForum1DataBean(), forumList)) {
            recyclerView.setAdapter(forumAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * The bar is requested on every resume, and loadEnterpriseWechat's flags turn the extra calls
     * into no-ops.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if (showAdBarView) {
            loadEnterpriseWechat();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Walks the on-screen positions; with an empty list both are -1, the lookup returns null, and
     * instanceof skips it. Off-screen video rows are not touched.
     */
    @Override
    public void onVisible() {
        visibleToUser = true;
        if (layoutManager == null) {
            return;
        }

        int i = layoutManager.findFirstVisibleItemPosition();
        int j = layoutManager.findLastVisibleItemPosition();
        for (; i <= j; i++) {
            if (recyclerView.findViewHolderForAdapterPosition(i) instanceof ForumAdapter.VideoViewHolder) {
                SimpleExoPlayerViewHolder holder = (ForumAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                // The first video row seen after creation is initialized and played outright;
                // every later one, including others in the same pass, only gets onVisible.
                if (autoPlayPending) {
                    autoPlayPending = false;
                    holder.initialize(null, null);
                    holder.play();
                } else {
                    holder.onVisible();
                }
            }
        }
    }

    /**
     * Gives every on-screen video row onInvisible; visibleToUser is cleared even when the views do
     * not exist yet.
     */
    @Override
    public void onInvisible() {
        visibleToUser = false;
        if (layoutManager == null) {
            return;
        }

        int i = layoutManager.findFirstVisibleItemPosition();
        int j = layoutManager.findLastVisibleItemPosition();
        for (; i <= j; i++) {
            if (recyclerView.findViewHolderForAdapterPosition(i) instanceof ForumAdapter.VideoViewHolder) {
                ((ForumAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(i)).onInvisible();
            }
        }
    }

    /**
     * swapAdapter with the same adapter and false keeps the views but has all rows bound again
     * from the edited forumList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onMessageEvent(FollowUserEvent event) {
        if (FollowUserEvent.updateFromList(event.getForum1DataBean(), forumList)) {
            recyclerView.swapAdapter(forumAdapter, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onMessageEvent(CollectUpdateEvent event) {
        // These updates are skipped while this feed is both visible and resumed, and applied to
        // the list otherwise.
        if (visibleToUser && resumed) {
            return;
        }

        if (CollectUpdateEvent.updateFromList(event.getForum1DataBean(), forumList)) {
            recyclerView.swapAdapter(forumAdapter, false);
        }
    }

    /**
     * Uses the same skip rule as the collect event: list changes are made only when the fragment
     * is not both visible and resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onMessageEvent(ForumPriseAndShareCountUpdateEvent event) {
        if (visibleToUser && resumed) {
            return;
        }

        if (ForumPriseAndShareCountUpdateEvent.updateFromList(event.getForum1DataBean(), forumList)) {
            recyclerView.swapAdapter(forumAdapter, false);
        }
    }

    /**
     * Keeps the user's topic block at the top of a followed feed in step with follow changes from
     * anywhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TopicFollowedEvent event) {

        if (event.bean == null) {
            return;
        }
        // Only followed feeds have this block, so other types return at once.
        if (!mForumType.equals(ForumFragment.FORUM_TYPE_FOLLOWED)) {
            return;
        }

        // Acts only when row 0 is the topicMy block; topics are matched by number.
        if (forumList.size() > 0 && forumList.get(0).getForumAdType() == ForumAdType.topicMy) {
            List<TopicInfoBean> topicInfoBeans = forumList.get(0).getTopicInfoBeans();
            TopicInfoBean topicInfoBean = null;
            for (TopicInfoBean tib : topicInfoBeans) {
                if (tib.getNo().equals(event.bean.getNo())) {
                    topicInfoBean = tib;
                    break;
                }
            }
            // A followed topic is added only if absent and an unfollowed one removed only if
            // present, so the block never holds duplicates and unchanged cases skip the rebind.
            if (event.bean.isFollowStatus()) {
                if (topicInfoBean == null) {
                    topicInfoBeans.add(event.bean);
                    recyclerView.setAdapter(forumAdapter);
                }
            } else {
                if (topicInfoBean != null) {
                    topicInfoBeans.remove(topicInfoBean);
                    recyclerView.setAdapter(forumAdapter);
                }
            }
        }
    }
}
