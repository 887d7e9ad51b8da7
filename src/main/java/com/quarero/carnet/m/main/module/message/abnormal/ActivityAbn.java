/*
 * Runs a list screen for device exception records that keeps a local copy in AbnDBDao's table.
 * After initView wires the list, the pull-to-refresh layout and the context menu, bindData creates
 * the DAO and starts the first server fetch. Each successful fetch writes the returned records
 * into the table and then rebuilds the list from a full table query. A failed fetch rebuilds from
 * whatever the table already holds. The row index is shared through itemPosition: onItemLongClick
 * sets it, and the context menu's delete action reads it later.
 */
package com.quarero.carnet.m.main.module.message.abnormal;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarero.carnet.dialog.ConfirmDialog;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.common.ui.base.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.library.api.ApiCallback;
import com.quarero.carnet.m.main.library.api.ApiMainManager;
import com.quarero.carnet.m.main.library.api.bean.Request;
import com.quarero.carnet.m.main.library.api.bean.Response;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter.CommonAdapter;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter.ViewHolder;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.AbnDBDao;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.AbnDBTable;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Device exception records, kept in a local table through AbnDBDao and refreshed from the server.
 * Pull-to-refresh fetches them again, and a long-press opens a context menu that deletes a row
 * after confirmation.
 */
public class ActivityAbn extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    ListView lvAbn;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backing list of the adapter; refreshList refills this same object from a full table query
     * rather than appending to it.
     */
    List<AbnDBTable> abns = new ArrayList<>();
    /**
     * Created in bindData before the first fetch, because the fetch callbacks call addAbnToDB and
     * refreshList, which both use it.
     */
    AbnDBDao abnDao;
    /**
     * Index of the last long-pressed row. It starts at 0 and is read only when Delete is chosen
     * from the context menu.
     */
    int itemPosition = 0;
    View viewNodata;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_msg_abn);
        initTitleBar();
        setTopbarTitle(R.string.message_abnormal);
        showLeftButton();
        viewNodata = findViewById(R.id.viewNodata);
        lvAbn = (ListView) findViewById(R.id.lvAbn);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // The list shows viewNodata whenever its adapter has no rows, e.g. before the first
        // refreshList or after the last row is deleted.
        lvAbn.setEmptyView(viewNodata);
        lvAbn.setOnScrollListener(this);
        lvAbn.setOnItemClickListener(this);
        lvAbn.setOnItemLongClickListener(this);

        // The pull gesture runs the same fetch as the initial load, so new server records are
        // added to the table before the list is rebuilt.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceExcption();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);

        // Makes a long-press open the menu inflated in onCreateContextMenu; onItemLongClick
        // returning false lets this happen.
        registerForContextMenu(lvAbn);

        // Called last because the fetch callbacks use swipeRefreshLayout and lvAbn, which must
        // already be assigned.
        bindData();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the delete item is handled here; any other id goes straight to the superclass.
        switch (item.getItemId()) {
            case R.id.delete:
                // Nothing is removed yet; deleteAbn only opens a confirmation dialog.
                deleteAbn(abns.get(itemPosition));
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.msg_abn_menu, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    private void bindData() {
        abnDao = new AbnDBDao(getApplicationContext());
        getDeviceExcption();
    }

    private void refreshList() {
        // The list is rebuilt from the table, so it also shows rows stored by earlier fetches as
        // well as the ones just added.
        abns.clear();
        abns.addAll(abnDao.query());
        if (abns != null) {
            // A new adapter is created and set on every refresh instead of notifying the old one.
            CommonAdapter<AbnDBTable> adapter = new CommonAdapter<AbnDBTable>(getApplicationContext(), abns, R.layout.list_item_msg_abn) {
                @Override
                public void convert(ViewHolder holder, AbnDBTable item) {
                    // Each row shows only the record's date and depict text.
                    holder.setText(R.id.tvMsgDate, item.date);
                    holder.setText(R.id.tvMsgContent, item.depict);
                }
            };
            lvAbn.setAdapter(adapter);
        }
    }

    /**
     * Copies each server record into a new AbnDBTable row, with the server id kept in aid. A null list
     * adds nothing.
     */
    private void addAbnToDB(List<Response.DeviceExceptionRecordDto> abns) {
        if (abns != null) {
            for (Response.DeviceExceptionRecordDto dto : abns) {
                AbnDBTable abn = new AbnDBTable();
                abn.aid = dto.id;
                abn.date = dto.date;
                abn.depict = dto.depict;
                abn.deviceType = dto.deviceType;
                abnDao.add(abn);
            }
        }
    }

    private void getDeviceExcption() {
        Request.GetDeviceException request = new Request.GetDeviceException();
        // The request carries the user token read from preferences under UserPrefKey.USER_TOKEN.
        request.userToken = PreferenceHelper.getInstance(getApplicationContext()).getString(UserPrefKey.USER_TOKEN.toString());
        ApiMainManager.getInstance().getDeviceException(request, new ApiCallback<Response.GetDeviceException>() {
            @Override
            public void onSuccess(Response.GetDeviceException result, boolean isOffline) {
                // May be null; addAbnToDB then adds nothing, and the list still refreshes from the
                // table.
                List<Response.DeviceExceptionRecordDto> records = result.list;
                addAbnToDB(records);
                refreshList();
                // Ends the spinner started in onStart, on both the initial load and a
                // pull-to-refresh.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(Response result) {
                swipeRefreshLayout.setRefreshing(false);
                // ApiErrorHandler takes the sns Response type, so only the error code is copied
                // into a new instance of it.
                com.quarero.carnet.m.main.sns.dao.api.bean.Response response = new com.quarero.carnet.m.main.sns.dao.api.bean.Response();
                response.returnErrCode = result.returnErrCode;
                ApiErrorHandler.handleError(ActivityAbn.this, response, response.returnErrMsg);
                // Show whatever is already stored locally
                refreshList();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner is turned on in onStart, so the first load shows it too, not only a
                // pull.
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Remember the pressed row for the context menu
        itemPosition = position;
        // Returning false leaves the long-press unconsumed, so the registered context menu still
        // opens.
        return false;
    }

    private void deleteAbn(final AbnDBTable item) {
        ConfirmDialog dialog = new ConfirmDialog(ActivityAbn.this);
        dialog.setButtons(getString(R.string.dialog_title), getString(R.string.message_notice_dialog_hint), getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the local row id (item.id), not by the server id held in aid.
                abnDao.delete(item.id);
                // Reloads from the table so the deleted row disappears.
                refreshList();
                dialog.dismiss();
            }
        }, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
