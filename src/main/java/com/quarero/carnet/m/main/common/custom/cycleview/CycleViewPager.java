/*
 * Fragment that shows caller-supplied ImageViews as a paged banner with indicator dots, optional
 * looping and timed auto-advance. setData fills the pager and the dots, onPageSelected maps each
 * selected page to a real item and dot, and the idle scroll state snaps the pager to that item.
 * Auto-play is a loop: autoScrollTask posts a message, and the handler advances the page and posts
 * the task again. onCreateView must run before setData or setAutoPlaying, and looping must be on
 * before setData.
 */
package com.quarero.carnet.m.main.common.custom.cycleview;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.push.ad.AdInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
    private List<ImageView> imageViews = new ArrayList<>();
    private ImageView[] indicators;
    private FrameLayout contentLayout;
    /**
     * Milliseconds between auto-advances; a scroll within the last interval minus 500 ms postpones
     * the next advance.
     */
    private int autoScrollInterval = 5000;
    private int currentPosition = 0;
    /**
     * Keeps auto-advance from moving the page while the user drags.
     */
    private boolean isDragging = false;
    private boolean isLooping = false;
    private boolean isAutoPlaying = false;
    /**
     * Set when the pager comes to rest or auto-advances.
     */
    private long lastScrollTime = 0;
    private int scrollNextWhat = 100;
    private int scrollCheckWhat = 101;
    private ItemClickListener itemClickListener;
    private ImagePagerAdapter adapters;
    private List<AdInfo> dataList;
    /**
     * With the default 5000 ms, a last scroll 4600 ms ago (over 4500) advances a page, while one
     * 3000 ms ago only reschedules. Returning early posts nothing, which ends the auto-play loop.
     */
    final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing() || !isAutoPlaying)
                return;

            if ((System.currentTimeMillis() - lastScrollTime) > (autoScrollInterval - 500)) {
                handler.sendEmptyMessage(scrollNextWhat);
            } else {
                handler.sendEmptyMessage(scrollCheckWhat);
            }
        }
    };
    private LinearLayout indicatorLayout;
    private BaseViewPager viewPager;
    private CycleHandler handler;
    private BaseViewPager parentViewPager;

    /**
     * An index at or past the array end leaves every dot unselected.
     */
    private void updateIndicator(int selectedPosition) {
        for (int i = 0; i < indicators.length; i++)
            indicators[i].setBackgroundResource(R.drawable.icon_unselect_dot);
        if (indicators.length > selectedPosition)
            indicators[selectedPosition].setBackgroundResource(R.drawable.icon_select_dot);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is dragging and 0 is idle; settling (2) only clears isDragging.
        if (state == 1) {
            isDragging = true;
        } else {
            if (state == 0) {
                if (parentViewPager != null) {
                    parentViewPager.setScrollable(true);
                }
                lastScrollTime = System.currentTimeMillis();
                // Jumps without animation to the page onPageSelected chose, moving from a
                // duplicated end page to its real counterpart.
                viewPager.setCurrentItem(currentPosition, false);
            }
            isDragging = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void setData(List<ImageView> imageViews, List<AdInfo> dataList, ItemClickListener itemClickListener) {
        this.setData(imageViews, dataList, itemClickListener, 0);
    }

    /**
     * Copies the views into its own list; an empty list hides the whole banner and leaves the
     * pager as it was.
     */
    public void setData(List<ImageView> imageViews, List<AdInfo> dataList, ItemClickListener itemClickListener,
                        int parPosition) {
        this.itemClickListener = itemClickListener;
        this.dataList = dataList;
        this.imageViews.clear();
        indicators = null;
        indicatorLayout.removeAllViews();

        if (imageViews.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            return;
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            for (ImageView i : imageViews)
                this.imageViews.add(i);

            int size = imageViews.size();
            // One view gets no dots. Under looping the list must already hold a copy of the last
            // item in front and a copy of the first at the end, so 5 views give 3 dots.
            if (size > 1) {
                indicators = new ImageView[size];
                // 如果本身是要滚的，第一个和最后一个分别是复制的，不需要设置指示器。
                if (isLooping) {
                    size = (size - 2);
                    indicators = new ImageView[size];
                }

                indicatorLayout.removeAllViews();
                for (int i = 0; i < indicators.length; i++) {
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
                    indicators[i] = (ImageView) v.findViewById(R.id.image_indicator);
                    indicatorLayout.addView(v);
                }

                updateIndicator(0);
            }

            adapters = new ImagePagerAdapter();
            viewPager.setOffscreenPageLimit(3);
            viewPager.setOnPageChangeListener(this);
            viewPager.setAdapter(adapters);
            // An out-of-range start index becomes 0; looping shifts past the front copy, so 0
            // opens page 1.
            if (parPosition < 0 || parPosition >= imageViews.size()) {
                parPosition = 0;
            }
            int position = isLooping ? (parPosition + 1) : parPosition;
            viewPager.setCurrentItem(position);
        }
    }

    public void setLooping(boolean isLooping) {
        this.isLooping = isLooping;
    }

    @Override
    public void onPageSelected(int position) {
        // With looping and 5 views, page 0 sets currentPosition 3 and dot 2, and page 4 sets
        // currentPosition 1 and dot 0.
        int lastPosition = imageViews.size() - 1;
        currentPosition = position;
        int pos = 0;
        if (isLooping) {
            if (position == 0) {
                currentPosition = lastPosition - 1;
            } else if (position == lastPosition) {
                currentPosition = 1;
            }
            pos = currentPosition - 1;
        } else {
            pos = currentPosition;
        }
        updateIndicator(pos);
    }

    /**
     * Also forces looping and schedules the first tick one interval later; turning auto-play off
     * stops the loop at the task's next run.
     */
    public void setAutoPlaying(boolean isAutoPlaying) {
        this.isAutoPlaying = isAutoPlaying;
        this.isLooping = true;

        if (isAutoPlaying) {
            handler.postDelayed(autoScrollTask, autoScrollInterval);
        }
    }

    public void setInterval(int milliSeconds) {
        autoScrollInterval = milliSeconds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cycleViewPager = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_contet, null);
        viewPager = (BaseViewPager) cycleViewPager.findViewById(R.id.viewPager);
        indicatorLayout = (LinearLayout) cycleViewPager.findViewById(R.id.layout_viewpager_indicator);
        contentLayout = (FrameLayout) cycleViewPager.findViewById(R.id.layout_viewager_content);
        handler = new CycleHandler(getActivity()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An empty view list ignores both messages, which ends the loop.
                if (msg.what == scrollNextWhat && imageViews.size() != 0) {

                    if (!isDragging) {
                        int lastPosition = imageViews.size() + 1;
                        // Under looping with 5 views, page 3 advances to page 4, the copy of the
                        // first item, which onPageSelected maps to 1 for the idle snap; without
                        // looping, 3 views at page 2 wrap to 0.
                        int nextPostion = (currentPosition + 1) % imageViews.size();
                        viewPager.setCurrentItem(nextPostion, true);
                        if (nextPostion == lastPosition) { // 最后+1,循环到开始位置
                            viewPager.setCurrentItem(1, false);
                        }
                    }

                    lastScrollTime = System.currentTimeMillis();
                    // Removing first keeps a single pending task even if another was already
                    // posted.
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, autoScrollInterval);

                } else if (msg.what == scrollCheckWhat && imageViews.size() != 0) {
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, autoScrollInterval);
                }
            }

        };
        return cycleViewPager;
    }

    /**
     * 图片点击事件
     */
    public interface ItemClickListener {

        /**
         * 点击回调
         *
         * @param info
         * @param position
         * @param imageView
         */
        void onItemClick(AdInfo info, int position, View imageView);
    }

    /**
     * 轮播适配器
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on a data change.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object _object) {
            container.removeView((View) _object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        public View createItemView(ViewGroup container, int position) {
            // The caller's own ImageView is the page; it is added here and removed in destroyItem.
            final ImageView imageView = imageViews.get(position);

            if (itemClickListener != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With looping, page 2 gives dataList index 1; without looping, page 0
                        // gives 0 and page 2 gives 2; a single data item always gives 0. Indexes
                        // past dataList are not reported, and the listener also gets the raw page.
                        int pos = currentPosition - 1;
                        if (pos < 0 || dataList.size() == 1) {
                            pos = 0;
                        } else {
                            pos = isLooping ? currentPosition - 1 : currentPosition;
                        }
                        if (pos < dataList.size()) {
                            itemClickListener.onItemClick(dataList.get(pos), currentPosition, imageView);
                        }
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }
    }
}
