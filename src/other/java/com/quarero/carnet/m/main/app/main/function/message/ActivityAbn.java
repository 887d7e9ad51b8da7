/*
 * Shows device exception notices from a local database and fills that database from the server.
 * Each load, on start or on pull-to-refresh, calls the API with the user's token. On success the
 * returned records are stored through AbnDBDao, and on success or failure the list is rebuilt from
 * the whole table. A long press opens a confirmation dialog that deletes that row and rebuilds the
 * list. The adapter and the long-press handler share the records list, so list view positions map
 * straight to it.
 */
package com.quarero.carnet.m.main.app.main.function.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.rename.ErrorHandler;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.request.UserTokenRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetDeviceExceptionResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.AbnDBDao;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.AbnDBTable;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter.GenericListAdapter;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter.ViewHolder;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

public class ActivityAbn extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	View emptyView;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_abn);
		emptyView = findViewById(R.id.viewNodata);
		listView = (ListView) findViewById(R.id.lvAbn);
		// Assigned before the refresh listener and init because loadDeviceExceptions drives its
		// spinner.
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listView.setEmptyView(emptyView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDeviceExceptions();
			}
		});
		swipeLayout.setColorSchemeResources(R.color.refresh);
		swipeLayout.setProgressBackgroundColorSchemeResource(R.color.refresh_bg);

		registerForContextMenu(listView);
		// Runs last so that the views and swipeLayout exist when the first load starts.
		init();
	}

	private void init(){
		// Created before the first load because the load callbacks write to it and read from it.
		dao = new AbnDBDao(getApplicationContext());
		loadDeviceExceptions();
	}

	private void showDeleteDialog(final AbnDBTable entry){
		TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this);
		builder.setMsg("确定要删除此条通知信息？");
		builder.setNegativeButton(com.quarero.app.main.main.R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(com.quarero.app.main.main.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes by entry.id rather than by the server id stored in aid.
				dao.delete(entry.id);
				refreshList();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private SwipeRefreshLayout swipeLayout;
	private AbnDBDao dao;
	/**
	 * Backing list of the current adapter; refreshList refills it and onItemLongClick indexes into
	 * it.
	 */
	List<AbnDBTable> records = new ArrayList<>();
	private void loadDeviceExceptions() {
		UserTokenRequest request = new UserTokenRequest();
		request.userToken = UserManage.getInstance().getUser().userToken;

		ApiManager.getInstance().getDeviceException(request, new ApiCallback<GetDeviceExceptionResponse>() {
			@Override
			public void onStart() {
				super.onStart();
				swipeLayout.setRefreshing(true);
			}

			@Override
			public void onSuccess(GetDeviceExceptionResponse rsp, boolean withCache) {
				saveRecords(rsp.list);
				refreshList();
				swipeLayout.setRefreshing(false);
			}

			@Override
			public void onFailed(Response rsp) {
				// The list is rebuilt even on failure, so records saved by earlier loads still
				// show.
				swipeLayout.setRefreshing(false);
				ErrorHandler.handle(ActivityAbn.this, rsp, rsp.returnErrMsg);
				refreshList();
			}
		});
	}

	/**
	 * Copies each server record into a new table row, mapping the server id to aid; a null list
	 * stores nothing.
	 */
	private void saveRecords(List<GetDeviceExceptionResponse.DeviceExceptionRecordDto> responseList){
		if (responseList != null) {
			for (GetDeviceExceptionResponse.DeviceExceptionRecordDto response : responseList) {
				AbnDBTable record = new AbnDBTable();
				record.aid = response.id;
				record.date = response.date;
				record.depict = response.depict;
				record.deviceType = response.deviceType;
				dao.add(record);
			}
		}
	}

	private void refreshList(){
		// Replaces the whole contents from the database instead of merging, so after each add or
		// delete the list mirrors the table.
		records.clear();
		records.addAll(dao.query());

		if (records != null) {
			// A new adapter is set on every refresh; each row shows the record's date and
			// description.
			GenericListAdapter adapter = new GenericListAdapter<AbnDBTable>(this, records, R.layout.list_item_msg_abn) {
				@Override
				public void convert(ViewHolder helper, AbnDBTable item) {
					helper.setText(R.id.tvMsgDate, item.date);
					helper.setText(R.id.tvMsgContent, item.depict);
				}
			};
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is enabled only while the first row is in view, so a downward swipe in
		// mid-list scrolls instead of reloading.
		swipeLayout.setEnabled(firstVisibleItem == 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes records directly because the adapter was built from that list;
		// returning true consumes the long press.
		showDeleteDialog(records.get(position));
		return true;
	}

	public void clickBack(View view){
		this.finish();
	}
}
