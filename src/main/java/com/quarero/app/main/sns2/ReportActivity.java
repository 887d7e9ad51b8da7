/*
 * Lets a signed-in user submit a free-text report about a target whose id comes from the launching
 * Intent. onCreate binds the comment field and reads the extras, and the commit tap captures the
 * text and calls submitReport. That sends a ReportRequest while a loading dialog is shown. On
 * success it hides the dialog, shows a toast and closes the screen; on failure only the dialog is
 * hidden here.
 */
package com.quarero.app.main.sns2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.request.ReportRequest;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;

public class ReportActivity extends BaseActivity {

    private EditText commentInput;
    private String comment;
    private long targetId;
    private String targetType;
    private long reportedUserId;
    private TimaLoadingDialog loadingDialog;

    public void clickBack(View v) {
        finish();
    }

    public void clickCommit(View v) {
        // The text is read at tap time into the field that submitReport sends, so an empty comment
        // is sent as is.
        comment = commentInput.getText().toString();
        submitReport();
    }

    private void submitReport() {
        if (!SnsUtils.isLogin()) {
            // When the user is not logged in, this opens the login route and returns before any
            // request or dialog.
            Small.openUri("login/main", ReportActivity.this);
            return;
        }

        ReportRequest req = new ReportRequest(targetId, comment);
        showLoading();
        ApiManager.getInstance().report(req, new ApiCallback<Response>(mContext)  {

            @Override
            public void onFailed(final Response rs) {
                super.onFailed(rs);
                // The dialog is hidden only while the activity is not already finishing.
                if (!ReportActivity.this.isFinishing()) {
                    dismissLoading(ReportActivity.this);
                }
            }

            @Override
            public void onSuccess(Response response) {
                if (!ReportActivity.this.isFinishing()) {
                    dismissLoading(ReportActivity.this);
                }
                // The toast and finish run whether or not the activity was finishing.
                ToastUtil.showToast(ReportActivity.this, "提交成功");
                ReportActivity.this.finish();
            }
        });
    }

    public static void dismissLoading(final ReportActivity activity) {
        activity.hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_report);

        commentInput = (EditText) findViewById(R.id.etComment);
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing extras leave the ids at 0 and targetType null, and the 0 id is still sent.
        targetId = intent.getLongExtra("targetId", 0);
        targetType = intent.getStringExtra("targetType");
        reportedUserId = intent.getLongExtra("toReportuserId", 0);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // The dialog is created on first use and reused, so hideLoading must check for null.
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this);
        }
        loadingDialog.show();
    }
}
