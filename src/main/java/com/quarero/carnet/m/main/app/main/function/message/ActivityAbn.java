/*
 * Shows the user's device exception notices. It fetches them from the server, stores each one in a
 * local table through AbnDBDao, and then rebuilds the list from that table. The list is rebuilt
 * whether the request succeeds or fails, so stored notices still appear offline. Pull-to-refresh
 * repeats the request, and it is enabled only while the list is at its top. A long press asks for
 * confirmation and then deletes the notice from the local table. The records list backs the
 * adapter and is what long-press positions index into.
 */
package com.quarero.carnet.m.main.app.main.function.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.request.UserTokenRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetDeviceExceptionResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.AbnDBDao;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.AbnDBTable;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter.CommonAdapter;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter.ViewHolder;
import com.quarero.carnet.m.main.app.main.utils.ApiMainErrorCodeChecker;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

public class ActivityAbn extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public ListView listView;
    public View emptyView;
    public AbnDBDao abnDao;
    /**
     * This same list object is cleared and refilled in place, never replaced, so adapter rows and
     * long-press positions stay in step.
     */
    public List<AbnDBTable> records = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;

    private void bindData() {
        // The DAO must exist before the request starts, because both request callbacks use it.
        abnDao = new AbnDBDao(getApplicationContext());
        requestDeviceExceptions();
    }

    /**
     * A null list stores nothing. Each DTO becomes a new row through abnDao.add. The server id
     * goes into aid, and this method never sets the row's own id, which delete uses.
     */
    private void saveRecords(List<GetDeviceExceptionResponse.DeviceExceptionRecordDto> list) {
        if (list == null) return;
        for (GetDeviceExceptionResponse.DeviceExceptionRecordDto dto : list) {
            AbnDBTable table = new AbnDBTable();
            table.aid = dto.id;
            table.date = dto.date;
            table.depict = dto.depict;
            table.deviceType = dto.deviceType;
            abnDao.add(table);
        }
    }

    /**
     * Cancel only closes the dialog. Confirm removes the row from the local table by its id and
     * reloads the list, and no server request is made.
     */
    private void confirmDelete(final AbnDBTable item) {
        new TimaMsgDialog.Builder(this).setMsg("确定要删除此条通知信息？")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                abnDao.delete(item.id);
                showLocalList();
                dialog.dismiss();
            }
        }).create().show();
    }

    private void requestDeviceExceptions() {
        UserTokenRequest request = new UserTokenRequest();
        // The current user's token identifies whose exceptions are fetched.
        request.userToken = UserManage.getInstance().getUser().userToken;
        ApiManager.getInstance().getDeviceException(request, new ApiCallback<GetDeviceExceptionResponse>() {
            @Override
            public void onSuccess(GetDeviceExceptionResponse rs, boolean isEnd) {
                // New server records are stored first, so the list built next includes them
                // alongside earlier ones.
                saveRecords(rs.list);
                showLocalList();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(Response rs) {
                refreshLayout.setRefreshing(false);
                ApiMainErrorCodeChecker.check(ActivityAbn.this, rs, rs.returnErrMsg);
                // The list is still loaded from the table, so earlier records stay visible after a
                // failed request.
                showLocalList();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner shows when the request starts and is stopped in both the success and
                // the failure path.
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * A new adapter is built over records on each call, so rows always reflect the latest table
     * query.
     */
    private void showLocalList() {
        records.clear();
        records.addAll(abnDao.query());
        if (records == null) return;
        CommonAdapter<AbnDBTable> adapter = new CommonAdapter<AbnDBTable>(this, records, R.layout
                .list_item_msg_abn) {
            @Override
            public void convert(ViewHolder helper, AbnDBTable item) {
                // Each row shows only the date and the description.
                helper.setText(R.id.tvMsgDate, item.date);
                helper.setText(R.id.tvMsgContent, item.depict);
            }
        };
        listView.setAdapter(adapter);
    }

    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_abn);
        emptyView = findViewById(R.id.viewNodata);
        listView = findViewById(R.id.lvAbn);
        refreshLayout = findViewById(R.id.swipe_container);
        // The ListView shows emptyView whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDeviceExceptions();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.refresh_bg);
        registerForContextMenu(listView);
        // This runs last, so refreshLayout and listView are set before any callback touches them.
        bindData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no normal item click follows it.
        confirmDelete(records.get(position));
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {
        // Refresh is on only when row 0 is the first visible row. If the list is scrolled so row 3
        // is first, a downward drag scrolls the list instead of refreshing.
        refreshLayout.setEnabled(firstVisibleItem == 0);
    }


}
