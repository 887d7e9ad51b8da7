/*
 * Drives a looping, auto-advancing banner carousel. The constructor wires a ViewPager, its adapter
 * and a page listener, then fetches banners through BannerManager. A successful fetch pads the
 * list with a copy of the last banner in front and a copy of the first at the end, so the listener
 * can silently jump from a padding page to its real twin once scrolling goes idle. Dot indicators
 * cover only the real banners. A Handler posts the UI updates from the fetch callbacks and
 * reschedules the auto-scroll task every 5000 ms until a drag or a failed fetch stops it.
 */
package com.quarero.app.main.sns2.fragment;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.ForumAdType;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.api.response.GetBannerList;
import com.quarero.carnet.m.main.app.main.utils.BannerManager;
import com.quarero.carnet.util.TimaUriKit;

import java.util.ArrayList;
import java.util.List;

public class TopBannerTool {
    public Activity activity;
    private BannerPagerAdapter adapter;
    private Handler handler;
    private final String tag = "TopBannerTool";
    private View bannerView;
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private View defaultView;

    /**
     * Static and shared by every instance, and only ever set to true here: the first successful
     * load in the process reports banner display, and later successful loads in any instance skip
     * that report.
     */
    private static boolean bannerLoaded = false;

    private void clearDots() {
        dotContainer.removeAllViews();
        dotContainer.setVisibility(View.GONE);
    }

    public static Forum1DataBean instanceBannerItem() {
        Forum1DataBean item = new Forum1DataBean();
        item.setForumAdType(ForumAdType.banner);
        return item;
    }

    /**
     * Builds one dot per real banner, because the adapter count includes the two padding copies;
     * for example 5 pages give 3 dots. A single banner gets no padding, so its count of 1 becomes
     * -1 and the dots stay hidden.
     */
    private void buildDotIndicators() {
        int count = adapter.getCount();
        count = count - 2;
        if (count > 1) {
            LayoutInflater mInflater = LayoutInflater.from(activity);
            dotContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                View item = mInflater.inflate(R.layout.banner_dot_item, dotContainer, false);
                dotContainer.addView(item);
            }
            dotContainer.setVisibility(View.VISIBLE);
            // Page 0 is the padding copy of the last banner, so index 1 is the first real banner.
            viewPager.setCurrentItem(1, false);
        } else dotContainer.setVisibility(View.GONE);
    }

    /**
     * reo must contain the banner, pager, dot and default views. The carousel starts in the
     * placeholder state, with the default view shown, the pager hidden and no dots, until the
     * first fetch answers.
     */
    public TopBannerTool(View reo, Activity mActivity) {
        handler = new Handler();
        activity = mActivity;
        bannerView = reo.findViewById(R.id.main_top_banner);
        viewPager = reo.findViewById(R.id.banner_view_pager);
        dotContainer = reo.findViewById(R.id.banner_dot);
        defaultView = reo.findViewById(R.id.banner_default);
        adapter = new BannerPagerAdapter();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Set when the user starts dragging, which stops auto-scroll, so that auto-scroll
            // restarts once the pager settles.
            public boolean resumeAutoScroll = false;
            // Real page to jump to when the pager goes idle after landing on a padding page; -1
            // means no jump is pending.
            public int resetPosition = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        resumeAutoScroll = true;
                        stopAutoBanner();
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // The jump waits for idle so the animated move onto the padding page
                        // finishes before the pager swaps to its identical real page.
                        if (resetPosition != -1)
                            viewPager.setCurrentItem(resetPosition, false);
                        if (resumeAutoScroll) {
                            resumeAutoScroll = false;
                            startAutoBanner();
                        }
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                resetPosition = -1;
                int count = adapter.getCount();
                // The first and last pages are padding copies; jump to the real page once idle
                if (position == 0) {
                    // With 3 banners there are 5 pages: landing on page 0 maps to page 3, the real
                    // last banner, and landing on page 4 maps to page 1.
                    position = count - 2;
                    resetPosition = position;
                } else if (position == count - 1) {
                    position = 1;
                    resetPosition = position;
                }
                // Dots are counted from the first real page, so page 1 lights dot 0.
                highlightDot(position - 1);
            }
        });
        viewPager.setAdapter(adapter);
        defaultView.setVisibility(View.VISIBLE);
        clearDots();
        viewPager.setVisibility(View.GONE);
        loadBanners();
    }

    /**
     * Both callbacks apply their view changes through the handler, which runs them on the thread
     * that created this tool.
     */
    private void loadBanners() {
        BannerManager.getInstance().getBannerList(new BannerManager.BannerResponseListener() {
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // A failure returns to the placeholder state and halts auto-scroll. Pages already
                // held by the adapter are kept.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.GONE);
                        defaultView.setVisibility(View.VISIBLE);
                        clearDots();
                        stopAutoBanner();
                    }
                });
            }

            @Override
            public void onSuccess(final List<GetBannerList.Banner> banners) {
                if (!bannerLoaded){
                    bannerLoaded = true;
                    // The report runs before the padding copies are added, so each real banner is
                    // considered once.
                    reportBannerDisplay(banners);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list leaves the current pages and the visible state
                        // untouched.
                        if (null != banners && banners.size() > 0) {
                            adapter.clearBanners();
                            // Pad both ends with copies so the pager can loop
                            if (banners.size() > 1) {
                                // Banners A, B, C become C, A, B, C, A.
                                GetBannerList.Banner head = banners.get(0);
                                GetBannerList.Banner tail = banners.get(banners.size() - 1);
                                // The tail goes in at index 0 first, and the head then goes at the
                                // new end, after the size has grown by one.
                                banners.add(0, tail);
                                banners.add(banners.size(), head);
                            }
                            adapter.addBanners(banners);
                            defaultView.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            // Keeps every page alive, since destroyItem does not remove views from
                            // the container.
                            viewPager.setOffscreenPageLimit(banners.size());
                            buildDotIndicators();
                            startAutoBanner();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports display (type 0) only for banners not yet marked. Setting displayMarked means a
     * banner object is sent once even if it appears in a later list. Null entries are skipped. If
     * every banner is already marked, the call still goes out with an empty id array.
     */
    private void reportBannerDisplay(List<GetBannerList.Banner> all){
        List<GetBannerList.Banner> toSend = new ArrayList<>();
        for (GetBannerList.Banner item : all) {
            if (null != item && !item.displayMarked) {
                item.displayMarked = true;
                toSend.add(item);
            }
        }
        int[] ids = new int[toSend.size()];
        for (int i = 0; i < toSend.size(); i++) {
            ids[i] = toSend.get(i).id;
        }
        BannerManager.getInstance().bannerPv(ids, 0);
    }

    /**
     * Refetches only while the adapter holds no pages, for example after a failed or empty load.
     */
    public void bindBanner() {
        if (adapter.banners.size() < 1)
            loadBanners();
    }

    /**
     * A click with an empty link is only logged. Otherwise a click report is sent with type 1 for
     * internal, verification and external links, 2 for applets and 0 for any other type, and then
     * the link is opened.
     */
    private void handleBannerClick(GetBannerList.Banner banner) {
        LogUtils.d(tag, "onBannerClick：" + banner.linkUrl);
        if (!TextUtils.isEmpty(banner.linkUrl)) {
            int pvType;
            switch (banner.linkType) {
                case "INTERNAL":
                case "VERIFICATION":
                case "EXTERNAL":
                    pvType = 1;
                    break;
                case "APPLET":
                    pvType = 2;
                    break;
                default:
                    pvType = 0;
            }
            BannerManager.getInstance().bannerPv(new int[]{banner.id}, pvType);
            String uri = banner.linkUrl.trim();
            // TimaUriKit.checkTimaUri gets the first chance at the trimmed link; openLink runs
            // only when checkTimaUri returns false.
            if (TimaUriKit.checkTimaUri(uri, activity)) return;
            TimaUriKit.openLink(activity, banner.linkType, uri, banner.appletId, banner.path);
        } else {
            LogUtils.d(tag, "Link is null");
        }
    }

    /**
     * Pages map one-to-one onto the banners list, padding copies included. Each page's image click
     * passes that page's banner to handleBannerClick.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        public List<GetBannerList.Banner> banners = new ArrayList<>();
        public LayoutInflater inflater = LayoutInflater.from(activity);

        public synchronized void addBanners(List<GetBannerList.Banner> all) {
            banners.addAll(all);
            notifyDataSetChanged();
        }

        public synchronized void clearBanners() {
            banners.clear();
            notifyDataSetChanged();
        }

        @Override
        public synchronized int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        @NonNull
        public synchronized Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.banner_item, container, false);
            final GetBannerList.Banner banner = banners.get(position);
            TextView title = view.findViewById(R.id.banner_txt);
            title.setText(banner.title);
            ImageView img = view.findViewById(R.id.banner_img);
            Glide.with(activity)
                    .load(banner.pictureUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(com.quarero.app.dr.ark.R.drawable.default_pic_4g)
                    .into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerClick(banner);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public synchronized void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }

    /**
     * Skips indexes at or past the dot count. This covers the single-banner case, where there are
     * no dots.
     */
    private void highlightDot(int pos) {
        int len = dotContainer.getChildCount();
        if (pos < len) {
            for (int i = 0; i < len; i++) {
                ImageView imageView = (ImageView) dotContainer.getChildAt(i);
                imageView.setImageResource(pos == i ? R.drawable.banner_dot_selected : R.drawable.banner_dot_normal);
            }
        }
    }

    /**
     * Advances one page with animation and wraps to page 0 past the end, then reschedules itself.
     * Reaching a padding page fires onPageSelected, which queues the jump to the real twin for
     * when the pager goes idle.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public synchronized void run() {
            int nowCurrentItem = viewPager.getCurrentItem();
            nowCurrentItem++;
            if (nowCurrentItem >= adapter.getCount()) {
                nowCurrentItem = 0;
            }
            try {
                viewPager.setCurrentItem(nowCurrentItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startAutoBanner();
        }
    };

    /**
     * Clears any pending run first, so repeated calls leave at most one scheduled task. With zero
     * or one page nothing is scheduled.
     */
    public synchronized void startAutoBanner() {
        handler.removeCallbacks(autoScrollTask);
        if (adapter.getCount() > 1)
            handler.postDelayed(autoScrollTask, 5000);
    }

    public void stopAutoBanner() {
        handler.removeCallbacks(autoScrollTask);
    }
}
