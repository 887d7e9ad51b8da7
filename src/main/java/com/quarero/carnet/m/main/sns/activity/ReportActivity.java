/*
 * Shows a list of report reasons fetched from the server and sends the chosen reason with a typed
 * comment as a report on the target named in the launch intent. initView builds the views, starts
 * the reason request and reads the intent extras, and then creates the loading dialog. A tapped
 * row, or the first row by default, sets selectedReport. The right title-bar button copies the
 * comment and the reason code into fields, which submitReport puts into the request.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.base.ui.activity.BaseActivity;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.sns.adapter.ReportListAdapter;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.LoginChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报页面
 */

public class ReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private EditText commentEdit;
	LoadingDialog loadingDialog;

	List<Response.ReportInfo> reportList = new ArrayList<>();
	private ReportListAdapter adapter;
	private Response.ReportInfo selectedReport;
	private int targetId;
	private String targetType;
	private int toReportUserId;

	private String comment;
	private String reportCode;

	/**
	 * Replaces both the list and the adapter with the server's list and preselects the first
	 * reason, so submitting without a tap still sends a code. An empty list leaves selectedReport
	 * as it was.
	 */
	private void showReportList(Response.GetReportList state) {
		reportList = state.list;

		adapter = new ReportListAdapter(reportList, this);
		listView.setAdapter(adapter);
		if (reportList.size() > 0){
			selectedReport = reportList.get(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();

		// position indexes reportList, which is the same list the adapter was built from in
		// showReportList.
		selectedReport = reportList.get(position);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// Missing extras give 0 for the ids and null for targetType; the last key is spelled
		// "toReportuserId".
		targetId = intent.getIntExtra("targetId", 0);
		targetType = intent.getStringExtra("targetType");
		toReportUserId = intent.getIntExtra("toReportuserId", 0);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

		setContentView(R.layout.activity_sns_old_report);
		initTitleBar();
		setTopbarTitle(R.string.sns_report_title);
		showLeftButton();
		showRightButton(R.string.sns_report_right_btn);
		initViews();
		// loadingDialog is created only after this call returns, and before any right-button click
		// can reach submitReport.
		fetchReportList();
		loadingDialog = new LoadingDialog(this, getString(R.string.progress_wait), false);

	}

	@Override
	protected void onClickRightBtn() {
		comment = commentEdit.getText().toString();

		// With no reason selected, for example while the list is still loading, reportCode keeps
		// its previous value, which is null on the first submit.
		if (selectedReport != null) {
			reportCode = selectedReport.code;
		}

		submitReport();
	}

	private void submitReport() {
		// When not logged in, this only opens the login screen and sends nothing; the user must
		// tap submit again afterwards.
		if (!LoginChecker.isLoggedIn(mContext)) {
			startActivity(new Intent(ReportActivity.this, LoginSnsActivity.class));
		}else {
			Request.ReportComment report = new Request.ReportComment();
			report.userToken = LoginChecker.getUserToken(mContext);
			report.comment = comment;
			report.reportCode = reportCode;
			report.targetId = targetId;
			report.toReportuserId = toReportUserId;
			report.targetType = targetType;

			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			ApiClient.getInstance().reportComment(report, new ApiCallback2<Response>() {

				@Override
				public void onSuccess(Response state, boolean isCache) {
					if (!isFinishing() && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					Logger.log("xxx reportTopic onSuccess ");
					ToastUtil.show(ReportActivity.this, "提交成功");
					// Success closes the page, while onFailed keeps it open so the user can retry.
					finish();
				}

				@Override
				public void onFailed(Response state) {
					super.onFailed(state);
					if (!isFinishing() && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					Logger.log("xxx reportTopic onFailed: " + state.returnErrMsg);
					ApiErrorHandler.handle(ReportActivity.this, state, null);
				}
			});

		}
	}

	public void initViews() {
		listView = (ListView) findViewById(R.id.lv_report);
		listView.setOnItemClickListener(this);

		commentEdit = (EditText) findViewById(R.id.etComment);
	}

	public void fetchReportList() {

		ApiClient.getInstance().getReportList(new ApiCallback2<Response.GetReportList>() {

			@Override
			public void onSuccess(Response.GetReportList state, boolean isCache) {
				showReportList(state);
			}

			@Override
			public void onFailed(Response state) {
				super.onFailed(state);

			}
		});

		// Runs right after the list request is issued rather than in its callback.
		readIntentExtras();
	}


}
