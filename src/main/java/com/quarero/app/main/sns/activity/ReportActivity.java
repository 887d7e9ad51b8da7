/*
 * Collects a report about a piece of content and sends it to the server. onCreate requests the
 * list of report reasons and shows it in a single-choice list with the first reason preselected.
 * It also reads the target id, type and reported user id from the intent. clickCommit gathers the
 * typed comment and the selected reason code and submits them through ApiManager, closing the
 * screen on success. Both network calls share one lazily created loading dialog.
 */
package com.quarero.app.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quarero.app.main.sns.adapter.ReportAdapter;
import com.quarero.app.main.sns.dao.api.ApiCallback;
import com.quarero.app.main.sns.dao.api.ApiManager;
import com.quarero.app.main.sns.dao.api.bean.Request;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.utils.ApiErrorCodeChecker;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报内容页
 */
public class ReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    /**
     * Report target, filled from the launching intent's extras in readIntentExtras; missing ids
     * default to 0 and a missing type stays null.
     */
    private long targetId;
    private String targetType;
    private long toReportUserId;

    /**
     * Set only from selectedReport at commit time. While no reason list has loaded it keeps its
     * earlier value, which is null at first.
     */
    private String reportCode;
    private String comment;
    private List<Response.ReportInfo> reportList = new ArrayList<>();
    private ListView listView;
    private ReportAdapter adapter;
    private EditText commentInput;
    private Response.ReportInfo selectedReport;

    private TimaLoadingDialog loadingDialog;

    /**
     * Creates the dialog on first use and reuses the same instance afterwards, so every show and
     * hide acts on one dialog.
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

    /**
     * 退出
     */
    public void clickBack(View v) {
        finish();
    }

    /**
     * 点击提交
     */
    public void clickCommit(View v) {
        comment = commentInput.getText().toString();
        // selectedReport is null until the reason list has loaded with at least one entry.
        if (selectedReport != null) {
            // 选择举报类型code
            reportCode = selectedReport.code;
        }
        submitReport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_report);
        listView = (ListView) findViewById(R.id.lv_report);
        listView.setOnItemClickListener(this);
        commentInput = (EditText) findViewById(R.id.etComment);
        /**
         * 获取举报列表
         */
        ApiManager.getInstance().getReportList(new ApiCallback<Response.GetReportList>() {

            @Override
            public void onSuccess(final Response.GetReportList rs, boolean isCache) {
                // The list is applied before the loading dialog is hidden, so the reasons are in
                // place when the dialog goes away.
                ReportActivity.applyReportList(ReportActivity.this,rs);
                ReportActivity.hideLoadingFor(ReportActivity.this);
            }

            @Override
            public void onFailed(Response rs) {
                ReportActivity.hideLoadingFor(ReportActivity.this);
                ApiErrorCodeChecker.check(ReportActivity.this, rs, "加载失败:" + rs.returnErrCode);
            }

            @Override
            public void onStart() {
                ReportActivity.showLoadingFor(ReportActivity.this);
            }

            @Override
            public void onStop() {
                ReportActivity.hideLoadingFor(ReportActivity.this);
            }
        });

        // Runs after the list request has started but before any submit can happen, so the target
        // fields are set by the time clickCommit uses them.
        readIntentExtras();
    }


    /**
     * 提交举报信息
     */
    private void submitReport() {
        // A user who is not logged in is sent to the login route and nothing is sent; they must
        // commit again after logging in.
        if (!SnsUtils.isLogin()) {
            Small.openUri("login/main", this);
            return;
        }
        Request.ReportComment report = new Request.ReportComment();
        report.userToken = SnsUtils.getUserToken();
        report.comment = comment;
        report.reportCode = reportCode;
        report.targetId = targetId;
        report.toReportuserId = toReportUserId;
        report.targetType = targetType;
        // The dialog is shown here directly because this request's callback does not override
        // onStart.
        showLoading();
        ApiManager.getInstance().reportTopic(report, new ApiCallback<Response>() {
            @Override
            public void onFailed(final Response rs) {
                super.onFailed(rs);
                                // The dialog is dismissed only while the activity is not
                                // finishing. The error is then passed to ApiErrorCodeChecker with
                                // the server's message.
                                if (!ReportActivity.this.isFinishing()) {
                                    hideLoadingFor(ReportActivity.this);
                                }
                                ApiErrorCodeChecker.check(ReportActivity.this, rs, rs.returnErrMsg);
                            }

            @Override
            public void onSuccess(Response rs, boolean isCache) {
                                if (!ReportActivity.this.isFinishing()) {
                                    hideLoadingFor(ReportActivity.this);
                                }
                                ToastUtil.showToast(ReportActivity.this, "提交成功");
                                // Success closes the screen, so one report is sent per visit.
                                ReportActivity.this.finish();
                            }
        });

    }

    /**
     * 从Intent中获取举报目标参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // Extra keys are plain strings that launchers must match exactly, including the lower-case
        // u in toReportuserId.
        targetId = intent.getLongExtra("targetId", 0);
        targetType = intent.getStringExtra("targetType");
        toReportUserId = intent.getLongExtra("toReportuserId", 0);
    }

    /**
     * @param activity : the calling
     * @param rs       ：data received
     */
    public static void applyReportList(ReportActivity activity, final Response.GetReportList rs) {
        activity.setReportList(rs);
    }

    private void setReportList(Response.GetReportList rs) {
        // The new list replaces the old one and a fresh adapter is built over it; an empty list
        // leaves selectedReport unchanged.
        reportList = rs.list;
        adapter = new ReportAdapter(reportList, ReportActivity.this);
        listView.setAdapter(adapter);
        // Preselects the first reason so that a commit without tapping any row still sends a code.
        if (reportList.size() > 0) {
            selectedReport = reportList.get(0);
        }
    }


    public static void showLoadingFor(ReportActivity activity) {
        activity.showLoading();
    }

    public static void hideLoadingFor(ReportActivity activity) {
        activity.hideLoading();
    }

    /**
     * 记录选中状态，仅限单选
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped position to the adapter as its current item and redraws the rows.
        // selectedReport follows the same position in reportList, which is the list the adapter
        // was built on.
        adapter.setCurItem(position);
        adapter.notifyDataSetChanged();
        selectedReport = reportList.get(position);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
