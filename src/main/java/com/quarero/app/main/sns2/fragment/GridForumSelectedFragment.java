/*
 * Fragment showing a two-column grid of forum posts, where the ForumFragmentType argument picks
 * which list is loaded: a user's own posts, their selected posts, or collected posts. A
 * PagedCussorLoadTool drives loading by cursor through requestTopicList, and the API results fill
 * forums, the list the adapter draws from. While the view exists, the fragment listens on EventBus
 * for deleted or updated posts, edits forums in place, and then refreshes the grid. Tapping a post
 * opens the detail screen for its type.
 */
package com.quarero.app.main.sns2.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.BaseFragment;
import com.quarero.app.main.sns2.ForumDetailArticleActivity;
import com.quarero.app.main.sns2.ForumDetailImageActivity;
import com.quarero.app.main.sns2.ForumVideoFlowActivity2;
import com.quarero.app.main.sns2.adapter.GridForumAdapter;
import com.quarero.app.main.sns2.adapter.PagedCussorLoadTool;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.ForumDeletedEvent;
import com.quarero.app.main.sns2.event.ForumPriseAndShareCountUpdateEvent;
import com.quarero.app.main.sns2.response.Forum0ListResponse;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.utils.SketchTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * GridForumSelectedFragment
 */
public class GridForumSelectedFragment extends BaseFragment implements GridForumAdapter.OnItemClickListener {

    /**
     * Despite its name, this key carries the user id, written by newInstance and read in
     * onCreateView.
     */
    private static final String categoryArgKey = "keyCategory";
    private static final String forumFragmentTypeArgKey = "keyForumFragmentType";

    /**
     * Shared by the adapter, the paging tool and both event handlers, so deletions and count
     * updates made here show in the grid.
     */
    private final List<Forum1DataBean> forums = new ArrayList<>();
    public GridForumAdapter adapter;
    public RecyclerView recyclerView;
    public long userId;
    public ForumFragmentType fragmentType;

    public enum ForumFragmentType {
        userForum,
        userSelectedForum,
        userCollectedForum;
    }

    /**
     * Both values travel in the arguments bundle and are only read back in onCreateView.
     */
    public static GridForumSelectedFragment newInstance(long userId, ForumFragmentType forumFragmentType) {

        GridForumSelectedFragment fragment = new GridForumSelectedFragment();
        Bundle args = new Bundle();
        args.putLong(categoryArgKey, userId);
        args.putSerializable(forumFragmentTypeArgKey, forumFragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            // A missing user id reads as 0.
            userId = getArguments().getLong(categoryArgKey, 0);
            fragmentType = (ForumFragmentType) getArguments().getSerializable(forumFragmentTypeArgKey);
        }
        View view = inflater.inflate(R.layout.sns2_fragment_grid_forum_selected, container, false);

        adapter = new GridForumAdapter(mContext, forums);
        adapter.setOnItemClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        new PagedCussorLoadTool<Forum1DataBean>(mContext, view.findViewById(R.id.rootView), adapter, forums, false) {

            // cussor is the paging cursor; a value of 0 is treated below as the first page.
            @Override
            public void requestTopicList(long cussor, TopicListResponseListener<Forum1DataBean> listener) {
                LogUtil.E("requestTopicList ..isCurrentThread2  " + Looper.getMainLooper().isCurrentThread());
                switch (fragmentType) {
                    case userForum:
                        ApiManager.getInstance().myForums(userId, cussor, new ApiCallback<Forum0ListResponse>(GridForumSelectedFragment.this.mContext) {
                            @Override
                            public void onSuccess(Forum0ListResponse rs) {
                                // 如果是同一个用户的话，把草稿数据加在列表头
                                if (cussor == 0 && UserManage.getInstance().isLogin() && UserManage.getInstance().getUserId() == userId && SketchTool.isSketched()) {
                                    Forum1DataBean sketchTool = SketchTool.getSketchTool();
                                    rs.getRecord().add(0, sketchTool);
                                }
                                listener.onSuccess(rs, rs.getRecord());
                            }

                            @Override
                            public void onFailed(Response rs) {
                                listener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                            }
                        });
                        break;
                    case userSelectedForum:
                        ApiManager.getInstance().mySelectedForums(userId, cussor, new ApiCallback<Forum0ListResponse>(GridForumSelectedFragment.this.mContext) {
                            @Override
                            public void onSuccess(Forum0ListResponse rs) {
                                listener.onSuccess(rs, rs.getRecord());
                            }

                            @Override
                            public void onFailed(Response rs) {
                                listener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                            }
                        });
                        break;
                    case userCollectedForum:
                        // This endpoint takes only the cursor, not userId.
                        ApiManager.getInstance().myCollectedForums(cussor, new ApiCallback<Forum0ListResponse>(GridForumSelectedFragment.this.mContext) {
                            @Override
                            public void onSuccess(Forum0ListResponse rs) {
                                listener.onSuccess(rs, rs.getRecord());
                            }

                            @Override
                            public void onFailed(Response rs) {
                                listener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                            }
                        });
                        break;
                    // An unmatched type sends no request, and the listener is not called.
                    default:
                        break;
                }
            }

            // Left empty, so no cached list is handed to the listener.
            @Override
            public void requestTopicListCache(TopicListResponseListener<Forum1DataBean> listener) {

            }
        };

        // Registered after the view is built, so the handlers below can touch recyclerView;
        // onDestroyView unregisters to match.
        EventBus.getDefault().register(this);

        return view;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        // Unregisters first, so no event reaches the handlers once the view is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(Forum1DataBean bean) {
        // Dispatches by post type to the image, video or article detail screen with the post's id;
        // other types do nothing.
        switch (bean.getForumAdType()) {
            case image:
                ForumDetailImageActivity.startActivity(mContext, bean.getId());
                break;
            case video:
                ForumVideoFlowActivity2.startActivity(mContext, bean.getId());
                break;
            case article:
                ForumDetailArticleActivity.startActivity(mContext, bean.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, as required for touching the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForumDeletedEvent event) {
        // deleteFromList is given forums and reports whether anything was removed. Only then is
        // the same adapter swapped back in, which makes the grid rebind against the edited list
        // while keeping its existing views.
        if (ForumDeletedEvent.deleteFromList(event.getForum1DataBean(), forums)) {
            recyclerView.swapAdapter(adapter, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ForumPriseAndShareCountUpdateEvent event) {
        // Same pattern for like and share count updates: the grid is refreshed only when
        // updateFromList reports a match in forums.
        if (ForumPriseAndShareCountUpdateEvent.updateFromList(event.getForum1DataBean(), forums)) {
            recyclerView.swapAdapter(adapter, false);
        }
    }

}
