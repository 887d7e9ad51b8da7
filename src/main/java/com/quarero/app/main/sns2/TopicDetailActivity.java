package com.quarero.app.main.sns2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.TopicFollowedEvent;
import com.quarero.app.main.sns2.fragment.ForumFragment;
import com.quarero.app.main.sns2.request.TopicFollowRequest;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicDetailResponse;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.utils.Glidex;
import com.quarero.app.main.sns2.view.PublishDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.web.DensityUtil;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The extra holds the topic number.
     */
    private static String keyTopicNo = "keyData";
    public ImageView headImage;
    public TextView titleView;
    public TextView subTitleView;
    public TextView followView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String topicForumNo;

    private ForumFragment[] forumFragments;
    private String[] tabTitles = new String[]{"热门", "最新"};

    /**
     * This field is static, so every instance shares it. The follow click and the follow callback
     * read it, and onDestroy sets it back to null.
     */
    public static TopicDetailResponse topicDetailBean;
    private PublishDialog publishDialog;


    /**
     * Called from every onResume, so the follow state is refreshed after returning to this screen.
     * A null response leaves the current bean in place.
     */
    private void loadTopicDetail() {
        ApiManager.getInstance().topicDetails(topicForumNo, new ApiCallback<TopicDetailResponse>(mContext) {
            @Override
            public void onSuccess(TopicDetailResponse rs) {
                if (rs != null) {
                    topicDetailBean = rs;
                    bindTopicDetail(rs);
                }
            }
        });
    }

    private void bindTopicDetail(TopicDetailResponse bean) {
        titleView.setText(bean.getTopicName());
        subTitleView.setText(bean.getTopicIntroduce());
        if (Glidex.isValidContextForGlide(mContext)) {
            Glide.with(mContext)
                    .load(bean.getTopicPortrait())
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(DensityUtil.dip2px(mContext, 10f))))
                    .into(headImage);
        }

        // The label and the selected state both follow isFollowStatus. The view stays invisible
        // from onCreate until the first successful bind.
        if (bean.isFollowStatus()) {
            followView.setText("已关注");
        } else {
            followView.setText("+ 关注");
        }
        followView.setSelected(bean.isFollowStatus());
        followView.setVisibility(View.VISIBLE);
    }

    public static void startActivity(Context mContext, String topicForumNo) {
        Intent intent = new Intent();
        intent.setClass(mContext, TopicDetailActivity.class);
        intent.putExtra(keyTopicNo, topicForumNo);
        mContext.startActivity(intent);
    }

    public void clickBack(View b) {
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once publishDialog has been created in onCreate.
        if (publishDialog != null) {
            publishDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The follow toggle needs login and a loaded detail. Otherwise the click only triggers the
        // login check.
        if (v.getId() == R.id.follow) {
            if (UserManage.getInstance().isLoginCheckAndJump(mContext)) {
                if (topicDetailBean != null) {
                    onClickFollow(topicDetailBean);
                }
            }
        }
    }

    /**
     * The status is flipped before the request is sent, so the request carries the new state.
     * onFailed flips it back. onStop rebinds from the same detail after either outcome, so the
     * label ends up matching the final status.
     */
    public void onClickFollow(TopicDetailResponse detail) {
        detail.setFollowStatus(!detail.isFollowStatus());

        List<String> topicList = new ArrayList<>();
        topicList.add(detail.getNo());
        TopicFollowRequest request = new TopicFollowRequest(detail.isFollowStatus(), topicList);
        showLoadingDialog();
        ApiManager.getInstance().topicFollow(request, new ApiCallback<Response>(mContext) {
            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                detail.setFollowStatus(!detail.isFollowStatus());
            }

            @Override
            public void onStop() {
                super.onStop();
                TopicDetailActivity.this.hideLoadingDialog();
                bindTopicDetail(detail);
            }

            @Override
            public void onSuccess(Response rs) {
                // request.status holds the status that was just sent.
                EventBus.getDefault().post(new TopicFollowedEvent(TopicInfoBean.create(detail), request.status));
            }

        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // topicForumNo is assigned inside the first call, so both fragments get the same topic
        // number. It must be set before onResume calls loadTopicDetail.
        forumFragments = new ForumFragment[]{ForumFragment.newInstance("forumTypeRecommend", topicForumNo = getIntent().getStringExtra(keyTopicNo), false),
                ForumFragment.newInstance("forumTypeNew", topicForumNo, false)};
        setContentView(R.layout.sns2_activity_topic_detail);
        headImage = findViewById(R.id.head);
        titleView = findViewById(R.id.title);
        subTitleView = findViewById(R.id.title_sub);
        followView = findViewById(R.id.follow);
        followView.setOnClickListener(this);
        followView.setVisibility(View.INVISIBLE);

        tabLayout = findViewById(com.quarero.app.dr.ark.R.id.tabLayout);
        viewPager = findViewById(com.quarero.app.dr.ark.R.id.viewPager);

        viewPager.setAdapter(new TopicPagerAdapter(getSupportFragmentManager()));
        // With only two pages, this limit keeps both pages alive.
        viewPager.setOffscreenPageLimit(10);
        tabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only fragments already added get the visibility callbacks. The selected page
                // gets onVisible and the others get onInvisible.
                for (int i = 0; i < forumFragments.length; i++) {
                    ForumFragment forumFragment = forumFragments[i];
                    if (forumFragment.isAdded()) {
                        if (i == position) {
                            forumFragment.onVisible();
                        } else {
                            forumFragment.onInvisible();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        publishDialog = new PublishDialog(this, findViewById(R.id.show_publish_window), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        topicDetailBean = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        loadTopicDetail();
    }

    public class TopicPagerAdapter extends FragmentPagerAdapter {

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return forumFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return forumFragments[position];
        }

        /**
         * Left empty so pages are never torn down. The same fragments are reused from
         * forumFragments.
         */
        @Override
        public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
