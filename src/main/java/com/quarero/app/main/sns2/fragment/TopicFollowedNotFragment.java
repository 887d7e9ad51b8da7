/*
 * Builds a topic browser from a list of category names and a ViewPager that holds one
 * TopicCategoryFragment per category. onCreateView reads checkedAble from the arguments and calls
 * onRefresh. On success, onRefresh rebuilds the categories and fragments lists in the same order,
 * adding a followed-topics category with number "00" first when the user is logged in and
 * checkedAble is set. It then runs initViews on the UI thread. A click on a name moves the pager,
 * and a page change highlights the name. Both depend on the two lists sharing indexes.
 */
package com.quarero.app.main.sns2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.quarero.app.main.sns2.BaseFragment;
import com.quarero.app.main.sns2.adapter.TopicFollowedNotAdapter;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.TopicCategoryBean;
import com.quarero.app.main.sns2.response.TopicCategoryResponse;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class TopicFollowedNotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TopicFollowedNotAdapter.OnItemClickListener {
    private static final String KEY_CHECKED_ABLE = "keyCheckedAble";
    private ViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    public TopicFollowedNotAdapter adapter;
    public TopicPagerAdapter pagerAdapter;
    public RecyclerView recyclerView;
    /**
     * Read from the arguments; when true, pull-to-refresh is disabled, every category is marked
     * checkable and a logged-in user gets the followed-topics category.
     */
    public boolean checkedAble;
    public ArrayList<TopicCategoryBean> categories = new ArrayList<>();
    /**
     * Kept index-aligned with categories: page i of the pager shows the category at position i of
     * the name list.
     */
    private ArrayList<TopicCategoryBaseFragment> fragments = new ArrayList<>();

    public static BaseFragment newInstance(boolean checkedAble) {
        TopicFollowedNotFragment fragment = new TopicFollowedNotFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CHECKED_ABLE, checkedAble);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void applySkin() {
        // Forwards the skin change to each category page in the current list.
        for (TopicCategoryBaseFragment fragment : fragments) {
            fragment.applySkin();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.sns2_fragment_topic_followed_not, container, false);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);
        checkedAble = getArguments().getBoolean(KEY_CHECKED_ABLE);
        if(checkedAble){
            // With pull-to-refresh off, the only load in checkable mode is the onRefresh call at
            // the end of onCreateView.
            refreshLayout.setEnabled(false);
        }
        viewPager = view.findViewById(com.quarero.app.dr.ark.R.id.viewPager);
        recyclerView = view.findViewById(R.id.recyclerView);

        // The load starts as soon as the view is built; the pager and name list are set up only
        // when the response arrives.
        onRefresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(TopicCategoryBean topicCategoryBean) {
        // Works because names and pages share indexes; indexOf compares with the bean's equals, so
        // the clicked bean must be in categories.
        int position = categories.indexOf(topicCategoryBean);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onRefresh() {
        ApiManager.getInstance().topicCategory(new ApiCallback<TopicCategoryResponse>(mContext) {
            @Override
            public void onSuccess(TopicCategoryResponse rs) {
                if (rs != null) {
                    categories.clear();
                    fragments.clear();
                    // Example: with three server categories, a logged-in user in checkable mode
                    // gets four entries, and server category 0 moves to position 1 in both lists.
                    if (UserManage.getInstance().isLogin() && checkedAble) {
                        TopicCategoryBean followedCategory = new TopicCategoryBean("关注话题", "00");
                        followedCategory.checkedAble = checkedAble;
                        categories.add(followedCategory);
                        fragments.add(TopicCategoryFragment.newInstance(followedCategory));
                    }
                    categories.addAll(rs.getRecord());
                    for (TopicCategoryBean bean : rs.getRecord()) {
                        // Each server category is marked checkable or not and gets its page in the
                        // same order it was added to categories, keeping the two lists aligned.
                        bean.checkedAble = checkedAble;
                        fragments.add(TopicCategoryFragment.newInstance(bean));
                    }
                    // initViews creates adapters and touches views, so it is posted to the UI
                    // thread.
                    TopicFollowedNotFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initViews();
                        }
                    });

                    for (BaseFragment fragment : fragments) {
                        // Each page gets this fragment's list-moved listener, so drags inside a
                        // page reach the same listener as drags in the name list.
                        fragment.setOnListMovedListener(TopicFollowedNotFragment.this.getOnListMovedListener());
                    }
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                // Stops the refresh spinner when the request ends.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void initViews() {
        pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
        // A limit of 200 keeps every category page alive on both sides of the current one.
        // destroyItem keeps the pages of the current adapter, so pages keep their loaded lists when swiped away.
        viewPager.setOffscreenPageLimit(200);
        // Selecting a page highlights the name at the same index in the category list.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                adapter.selected(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The listener is added before the adapter is set.
        viewPager.setAdapter(pagerAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new TopicFollowedNotAdapter(mContext, categories);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    notifyListMoved(recyclerView);
                }
            }
        });

        // Highlights the first name to match pager page 0 after a rebuild.
        adapter.selected(0);
    }

    /**
     * Pages come straight from the fragments list and titles from categories at the same index.
     */
    public class TopicPagerAdapter extends FragmentStatePagerAdapter {

        public TopicPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).categoryName;
        }

        @Override
        public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
            // pagerAdapter is reassigned on each refresh, so when the ViewPager switches to a new
            // adapter, the old one is no longer the current one and its pages are removed
            // normally.
            if (pagerAdapter != this) {
                super.destroyItem(container, position, object);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every page count as changed, so a data change rebuilds all pages
            // instead of keeping them in place.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
