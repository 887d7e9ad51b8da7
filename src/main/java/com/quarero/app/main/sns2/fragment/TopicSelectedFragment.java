/*
 * Shows the topics followed by a given user in a paged list, and a click on a topic opens its
 * detail screen. The user id comes from the arguments. A PagedLoadTool built over the adapter and
 * topics list asks requestDataList for each page, and requestDataList calls myTopicList with that
 * page index and size only when someone is logged in.
 */
package com.quarero.app.main.sns2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.BaseFragment;
import com.quarero.app.main.sns2.TopicDetailActivity;
import com.quarero.app.main.sns2.adapter.PagedLoadTool;
import com.quarero.app.main.sns2.adapter.TopicLinearAdapter;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.response.TopicListResponse;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

public class TopicSelectedFragment extends BaseFragment implements TopicLinearAdapter.OnItemClickListener {
    /**
     * Despite its name, this key stores the user id passed to newInstance.
     */
    private static final String KEY_CATEGORY = "keyCategory";
    public TopicLinearAdapter adapter;
    /**
     * The same list is given to both the adapter and the PagedLoadTool, so pages loaded by the
     * tool are what the adapter shows.
     */
    private final List<TopicInfoBean> topics = new ArrayList<>();
    public long userId;

    public static TopicSelectedFragment newInstance(long userId) {
        TopicSelectedFragment fragment = new TopicSelectedFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_CATEGORY, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Missing arguments or a missing key both leave userId at 0.
        if(getArguments() != null) userId = getArguments().getLong(KEY_CATEGORY, 0);
        View view = inflater.inflate(R.layout.sns2_fragment_topic_selected, container, false);
        adapter = new TopicLinearAdapter(mContext, topics, false);
        adapter.setOnItemClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        // The tool is built here and no reference to it is kept in this class.
        new PagedLoadTool<TopicInfoBean>(mContext, view.findViewById(R.id.rootView), adapter, topics) {
            @Override
            public void requestDataList(
                    boolean isDragRefresh, int currentPageIndex,
                    int pageSize, final DataListResponseListener<TopicInfoBean> tListener) {
                LogUtil.E("requestTopicList .. " + currentPageIndex);
                // When nobody is logged in no request is sent and tListener is not called for that
                // page.
                if (UserManage.getInstance().isLogin()) {
                    ApiManager.getInstance().myTopicList(TopicSelectedFragment.this.userId, currentPageIndex, pageSize, new ApiCallback<TopicListResponse>(TopicSelectedFragment.this.mContext) {
                        @Override
                        public void onSuccess(TopicListResponse rs) {
                            // The listener gets both the whole response and its record list for
                            // the page.
                            tListener.onSuccess(rs, rs.record);
                        }

                        @Override
                        public void onFailed(Response rs) {
                            // The server error code and message are passed on to the listener.
                            tListener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                        }
                    });
                }
            }
        };

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(TopicInfoBean topic) {
        // Opens the detail screen with the clicked topic's number.
        TopicDetailActivity.startActivity(mContext, topic.getNo());
    }
}
