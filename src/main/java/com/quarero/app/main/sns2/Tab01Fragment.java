/*
 * Shows one of two child lists in a shared frame: a followed-topics forum when the logged-in user
 * follows at least one topic, otherwise a not-followed topic list. On every resume the choice is
 * made from login state and the followedTopicNos set, which is filled once from the user's topic
 * list request and afterwards kept current by TopicFollowedEvent messages. onPause snapshots that
 * set, so the next switch refreshes an existing forum only when follows changed in between.
 * Visibility callbacks are passed on to the forum child only, and each new view triggers a follow
 * check that may open a recommendation screen.
 */
package com.quarero.app.main.sns2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.TopicFollowedEvent;
import com.quarero.app.main.sns2.fragment.ForumFragment;
import com.quarero.app.main.sns2.fragment.TopicFollowedNotFragment;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.response.TopicListResponse;
import com.quarero.app.main.sns2.view.PublishDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Tab01Fragment extends BaseFragment {

    /**
     * These tags are the only way the child fragments are found again; switchChildFragment,
     * onVisible and onInvisible all look children up by them.
     */
    public String followedTag = "followed";
    public String notFollowedTag = "notFollowed";
    /**
     * Topic numbers the user follows, first loaded from myTopicList and then adjusted by events;
     * whether it is empty decides which child onResume shows.
     */
    private HashSet<String> followedTopicNos = new HashSet<>();
    /**
     * Copy of followedTopicNos taken in onPause, compared on the next switch to see whether
     * follows changed.
     */
    private HashSet<String> pausedTopicNos = new HashSet<>();
    private PublishDialog publishDialog;
    /**
     * Becomes true only after a successful myTopicList reply, so an empty set afterwards means
     * every topic was unfollowed and no new request is made.
     */
    private boolean hasLoadedTopics = false;

    private void switchChildFragment(boolean followed) {
        // Async callbacks can arrive after detach, and getChildFragmentManager cannot be used
        // then.
        if (!isAdded()) {
            return;
        }
        if (followed) {
            if (getChildFragmentManager().findFragmentByTag(followedTag) == null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                BaseFragment forumFragment = ForumFragment.newInstance("forumTypeFollowed", null, false);
                forumFragment.setOnListMovedListener(getOnListMovedListener());
                // replace swaps out whichever child holds frameLayout, so switching to the forum
                // discards the not-followed child and the reverse.
                transaction.replace(R.id.frameLayout, forumFragment, followedTag);
                transaction.commitAllowingStateLoss();
            } else {
                // Example: paused with {A,B}, an event adds C giving {A,B,C}; the sizes differ, so
                // the forum auto-refreshes.
                if (!equals(pausedTopicNos, followedTopicNos)) {
                    ForumFragment forumFragment = (ForumFragment) getChildFragmentManager().findFragmentByTag(followedTag);
                    if (forumFragment != null && forumFragment.isAdded()) {
                        forumFragment.autoRefresh();
                    }
                }
            }
        } else {
            if (getChildFragmentManager().findFragmentByTag(notFollowedTag) == null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                BaseFragment notFragment = TopicFollowedNotFragment.newInstance(false);
                notFragment.setOnListMovedListener(getOnListMovedListener());
                transaction.replace(R.id.frameLayout, notFragment, notFollowedTag);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public static BaseFragment newInstance() {
        return new Tab01Fragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (publishDialog != null) {
            publishDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_tab_01, container, false);
        publishDialog = new PublishDialog(this, rootView.findViewById(R.id.ivPublish));
        // Needed for onMessageEvent; paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        showRecommendTopics();
        return rootView;
    }

    private void showRecommendTopics() {
        if (UserManage.getInstance().isLogin()) {
            ApiManager.getInstance().topicFollowCheck(new ApiCallback<TopicListResponse>(mContext) {
                @Override
                public void onSuccess(TopicListResponse rs) {
                    // Only a non-empty reply opens the recommendation screen, with a copy of the
                    // records; failures are ignored.
                    if (rs != null && rs.record != null && rs.record.size() > 0) {
                        ArrayList<TopicInfoBean> topicInfoList = new ArrayList<>();
                        topicInfoList.addAll(rs.record);
                        RecommendTopicActivity.startActivity(Tab01Fragment.this.mContext, topicInfoList);
                    }
                }

                @Override
                public void onFailed(Response rs) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onInvisible() {
        if (isAdded()) {
            ForumFragment forumFragment = (ForumFragment) getChildFragmentManager().findFragmentByTag(followedTag);
            if (forumFragment != null && forumFragment.isAdded()) {
                forumFragment.onInvisible();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TopicFollowedEvent event) {
        // Runs on the main thread, the same thread the lifecycle methods read the set on.
        if (event.followed) {
            followedTopicNos.addAll(event.nos);
        } else {
            followedTopicNos.removeAll(event.nos);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausedTopicNos.clear();
        // Snapshot compared by equals in switchChildFragment after the next resume.
        pausedTopicNos.addAll(followedTopicNos);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserManage.getInstance().isLogin()) {
            if (followedTopicNos.isEmpty()) {
                if (!hasLoadedTopics) {
                    showLoading();
                    // Loading stays on screen until the callback's onStop hook hides it.
                    ApiManager.getInstance().myTopicList(new ApiCallback<TopicListResponse>(mContext) {
                        @Override
                        public void onSuccess(TopicListResponse rs) {
                            if (rs != null && rs.record != null && !rs.record.isEmpty()) {
                                for (TopicInfoBean topicInfoBean : rs.record) {
                                    followedTopicNos.add(topicInfoBean.getNo());
                                }
                                // Any switch made here may land after detach; switchChildFragment
                                // returns early in that case.
                                switchChildFragment(true);
                            } else {
                                switchChildFragment(false);
                            }
                            // Only set on success, so a failed request is retried on the next
                            // resume.
                            hasLoadedTopics = true;
                        }

                        @Override
                        public void onFailed(Response rs) {
                            switchChildFragment(false);
                        }

                        @Override
                        public void onStop() {
                            super.onStop();
                            Tab01Fragment.this.hideLoading();
                        }
                    });
                } else {
                    // Topics were loaded earlier but all have been unfollowed since.
                    switchChildFragment(false);
                }
            } else {
                switchChildFragment(true);
            }
        } else {
            switchChildFragment(false);
        }
    }

    public static boolean equals(Set<?> set1, Set<?> set2) {
        // A null set never counts as equal.
        if (set1 == null || set2 == null) {
            return false;
        }

        int sizeA = set1.size();
        int sizeB = set2.size();
        if (sizeA != sizeB) {
            return false;
        }

        // Equal sizes plus containsAll means the same elements for sets. Example: {A,B} against
        // {A,C} has sizes 2 and 2 but containsAll is false.
        return set1.containsAll(set2);
    }

    @Override
    public void onVisible() {
        if (isAdded()) {
            // Only the followed forum child receives visibility changes.
            ForumFragment forumFragment = (ForumFragment) getChildFragmentManager().findFragmentByTag(followedTag);
            if (forumFragment != null && forumFragment.isAdded()) {
                forumFragment.onVisible();
            }
        }
    }
}
