/*
 * Transient activity that opens an oil-robbing H5 page through Small's h5/main route and finishes.
 * The page URL is built from an account number, the IMEI and the main plugin code. A logged-in
 * user's name is used as the account number at once. Otherwise getAcctInfo runs under a 5-second
 * Timer. The timer's task and the request callbacks share finishedRequest and timedOut, so
 * whichever finishes first decides whether the page opens. onDestroy cancels the timer.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.quarero.carnet.m.main.app.main.utils.PluginUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.qiangyou.QyApiManager;
import com.quarero.carnet.qiangyou.QyManager;
import com.quarero.carnet.user.UserManage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import com.quarero.carnet.m.main.fake.Small;

public class EmptyQyNotifyActivity extends Activity {
    private Context context;
    private Timer timeoutTimer;
    private boolean finishedRequest;
    private boolean timedOut;
    private TimaLoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        checkLoginState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending timeout task from running after the activity is gone.
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    private void checkLoginState() {
        if(UserManage.getInstance().isLogin()) {
            String jsonUrl = buildOilRobbingUrl(UserManage.getInstance().getUserName(), QyManager.getIMEI(context));
            openH5Page(jsonUrl);
            // On the logged-in path no loading dialog or timer is used; the activity finishes
            // straight after handing off the route.
            finish();
        } else {
            requestAcctInfo();
        }
    }

    private void openH5Page(String jsonUrl) {
        try {
            Small.openUri("h5/main?url=" + URLEncoder.encode(jsonUrl, "utf-8"), context);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * String.format fills the three %s slots in order, and a null account number is written as the
     * text "null". For example, with acctNo "A1", imei "86" and scheme "S", the query becomes
     * ?acctNo=A1&imeiNo=86&schemeNo=S. The values are inserted without URL-encoding.
     */
    private String buildOilRobbingUrl(String acctNo, String imeiNo) {
        String schemeNo = PluginUtils.getMainPluginCode();

        String base = "http://oilservice.example/qylc/oilRobbing.html";
        return String.format(base + "?acctNo=%s&imeiNo=%s&schemeNo=%s", acctNo, imeiNo, schemeNo);
    }

    private void requestAcctInfo() {
        showLoading();
        // Reset before the timer starts, so the timeout task of this request sees fresh state.
        finishedRequest = false;

        startTimeout();

        // The IMEI is read once, before the async call, and captured by both callbacks.
        final String imei = QyManager.getIMEI(context);
        QyApiManager.getAcctInfo(context, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String acctNo) {
                // If the timeout already fired, the page is skipped, but the flag, the dialog and
                // finish() are still handled.
                if(!timedOut) {
                    String jsonUrl = buildOilRobbingUrl(acctNo, imei);
                    openH5Page(jsonUrl);
                }
                // Set after the page is opened, so a timeout task that runs later does nothing.
                finishedRequest = true;
                dismissLoading();
                finish();
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // On failure the page still opens when the timeout has not fired, with a null
                // account number.
                if(!timedOut) {
                    String jsonUrl = buildOilRobbingUrl(null, imei);
                    openH5Page(jsonUrl);
                }
                finishedRequest = true;
                dismissLoading();
                finish();
            }
        });
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * The task runs once, 5000 ms after scheduling, on the Timer's own thread. If the request has
     * not completed by then, it marks the timeout. It then posts the toast, the dismiss and
     * finish() to the UI thread, because views must be touched on the main thread.
     */
    private void startTimeout() {
        timedOut = false;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!finishedRequest) {
                    timedOut = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getString(com.quarero.lib.main.common.R.string.network_not_used), Toast.LENGTH_SHORT).show();
                            dismissLoading();
                            finish();
                        }
                    });
                }
            }
        };
        timeoutTimer = new Timer();
        // A one-shot schedule with no repeat period.
        timeoutTimer.schedule(timerTask, 5000L);
    }
}
