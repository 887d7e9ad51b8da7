/*
 * Fragment listing the users the logged-in user follows, in a vertical RecyclerView. A
 * PagedLoadTool handles paging: it is given requestDataList to load each page, and API results go
 * back through its listener into followedUsers, the list the adapter also draws from. Tapping a
 * row opens that user's personal center page.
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
import com.quarero.app.main.sns2.OtherManPersonalCenterActivity;
import com.quarero.app.main.sns2.adapter.FollowedUserLinearAdapter;
import com.quarero.app.main.sns2.adapter.PagedLoadTool;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.FollowedUserBean;
import com.quarero.app.main.sns2.response.FollowedUserListResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 * FollowedUserFragment
 */
public class FollowedUserFragment extends BaseFragment implements FollowedUserLinearAdapter.OnItemClickListener {

    private static final String keyCategoryArgName = "keyCategory";
    /**
     * One list shared by the adapter and the PagedLoadTool; it is final so both always hold the
     * same instance.
     */
    private final List<FollowedUserBean> followedUsers = new ArrayList<>();
    public FollowedUserLinearAdapter adapter;

    public static FollowedUserFragment newInstance( ) {
        FollowedUserFragment fragment = new FollowedUserFragment();
        Bundle args = new Bundle();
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
        View view = inflater.inflate(R.layout.sns2_fragment_follwd_user, container, false);

        adapter = new FollowedUserLinearAdapter(mContext, followedUsers);
        adapter.setOnItemClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);

        // The tool is built here and not kept in a field; it is given the rootView, the adapter
        // and the shared list, and requestDataList below is its hook for loading a page.
        new PagedLoadTool<FollowedUserBean>(mContext, view.findViewById(R.id.rootView), adapter, followedUsers) {
            @Override
            public void requestDataList(boolean init, int currentPageIndex, int pageSize, DataListResponseListener<FollowedUserBean> listener) {
                LogUtil.E("myFollowedUserList .. " + currentPageIndex);
                // When no user is logged in, no request is sent and the listener is never called
                // for that page.
                if (UserManage.getInstance().isLogin()) {
                    ApiManager.getInstance().myFollowedUserList(currentPageIndex, pageSize, new ApiCallback<FollowedUserListResponse>(FollowedUserFragment.this.mContext) {
                        @Override
                        public void onSuccess(FollowedUserListResponse rs) {
                            // Passes both the whole response and its record list, the page of
                            // followed users.
                            listener.onSuccess(rs, rs.record);
                        }

                        @Override
                        public void onFailed(Response rs) {
                            // A failed call is reported with the server's error code and message.
                            listener.onFailure(rs.returnErrCode, rs.returnErrMsg);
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
    public void onItemClick(FollowedUserBean bean) {
        // Opens the followed user's personal center using the bean's id.
        OtherManPersonalCenterActivity.startActivity(mContext, bean.id);
    }
}
