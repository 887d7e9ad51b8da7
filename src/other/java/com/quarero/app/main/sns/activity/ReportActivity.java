/*
 * Lets the user report a target by picking a reason from a server-supplied list and adding an
 * optional comment. onCreate requests the reason list, whose callback fills the ListView and
 * preselects the first entry, and reads the target id, type and reported user from the intent. A
 * row tap changes the selection; clickCommit copies the comment and the selected code into fields
 * that submitReport puts into the request, sending to login instead when no user is signed in.
 */
package com.quarero.app.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.adapter.ReportAdapter;
import com.quarero.app.main.sns.dao.api.ApiCallback2;
import com.quarero.app.main.sns.dao.api.CommunityApi;
import com.quarero.app.main.sns.dao.api.bean.Request;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.util.ErrorUtils;
import com.quarero.app.main.sns.util.SnsUtils;
import com.quarero.app.main.sns.util.ToastUtils;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.wequick.small.Small;

public class ReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView reportList;
    private ReportAdapter reportAdapter;
    /**
     * Set only in clickCommit from selectedReport; if nothing is selected it keeps its last value
     * and stays null before the first commit.
     */
    private String reportCode;
    private Response.ReportInfo selectedReport;
    private EditText commentInput;
    private String commentText;
    private TimaLoadingDialog loadingDialog;

    /**
     * Starts empty and is replaced by the server list in showReports; onItemClick indexes into it
     * by row position.
     */
    private List<Response.ReportInfo> reports=new ArrayList<>();
    private long targetId;
    private String targetType;
    private long toReportUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_report);
        reportList = (ListView) findViewById(R.id.lv_report);
        reportList.setOnItemClickListener(this);
        commentInput = (EditText) findViewById(R.id.etComment);
        // The request goes out before readIntent runs; this is harmless because the target fields
        // are read only when submitting.
        CommunityApi.getInstance().getReportList(new ApiCallback2<Response.GetReportList>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(Response.GetReportList reportInfo, boolean isRead) {
                // The success path hides the loading dialog itself as well as relying on onFinish;
                // calling dismiss twice only repeats the hide.
                showReports(reportInfo);
                hideLoading();
            }

            @Override
            public void onError(Response response) {
                hideLoading();
                ErrorUtils.showError(ReportActivity.this, response, "加载失败:" + response.returnErrCode);
            }
        });
        readIntent();
    }

    private void readIntent(){
        Intent intent = getIntent();
        targetId=intent.getLongExtra("targetId",0);
        targetType=intent.getStringExtra("targetType");
        // The intent key is spelled "toReportuserId", and callers must use exactly that spelling
        // or the id stays 0.
        toReportUserId=intent.getLongExtra("toReportuserId",0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves the highlight in the adapter and redraws, then records the reason that clickCommit
        // will read.
        reportAdapter.setSelection(position);
        reportAdapter.notifyDataSetChanged();
        selectedReport = reports.get(position);
    }

    private void showReports(Response.GetReportList response) {
        reports = response.list;
        reportAdapter = new ReportAdapter(reports, this);
        reportList.setAdapter(reportAdapter);
        // The first reason is preselected, so a commit without any tap still sends a code; an
        // empty list leaves the selection null.
        if (reports.size() > 0) {
            selectedReport = reports.get(0);
        }
    }

    /**
     * Reads commentText and reportCode prepared by clickCommit, so it must run after them; the
     * comment may be an empty string.
     */
    private void submitReport() {
        if (!SnsUtils.isLoggedIn()) {
            Small.openUri("login", this);
        } else {
            final Request.ReportComment request = new Request.ReportComment();
            request.userToken = SnsUtils.getUserToken2();
            request.comment = commentText;
            request.reportCode = reportCode;
            request.targetId=targetId;
            request.toReportuserId=toReportUserId;
            request.targetType=targetType;
            showLoading();
            CommunityApi.getInstance().reportComment(request, new ApiCallback2<Response>() {
                @Override
                public void onSuccess(Response result, boolean isCache) {
                    // The dialog is dismissed only while the activity is still alive; the toast
                    // and finish still run either way.
                    if (!isFinishing()) {
                        hideLoading();
                    }
                    ToastUtils.show(ReportActivity.this, "提交成功");
                    finish();
                }

                @Override
                public void onError(Response response) {
                    super.onError(response);
                    if (!isFinishing()) {
                        hideLoading();
                    }
                    ErrorUtils.showError(ReportActivity.this, response, response.returnErrMsg);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * Captures the input text and the selected code at the moment of the tap and then submits.
     */
    public void clickCommit(View view) {
        commentText = commentInput.getText().toString();
        if (selectedReport != null) {
            reportCode = selectedReport.code;
        }
        submitReport();
    }

    /**
     * The dialog is created once on first use and reused after that.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
