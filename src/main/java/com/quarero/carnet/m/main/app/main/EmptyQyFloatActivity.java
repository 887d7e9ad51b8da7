/*
 * Transient activity that fetches an index-page URL from QyApiManager, opens it through Small's
 * h5/main route, and then finishes. On creation it branches on login state. A logged-in user's
 * name goes straight to requestIndexPage. Otherwise getAcctInfo runs first, and its success or
 * failure feeds requestIndexPage with the returned account number or with null. A single lazily
 * created loading dialog spans both requests. Every callback checks the cancelled flag, and the
 * index-page callbacks also check isFinishing, before acting.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.utils.PluginUtils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.qiangyou.QyApiManager;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.quarero.carnet.m.main.fake.Small;

public class EmptyQyFloatActivity extends Activity {
    private Context context;
    private TimaLoadingDialog loadingDialog;
    /**
     * Each callback does nothing while this is true.
     */
    private boolean cancelled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        checkLoginState();
    }

    private void checkLoginState() {
        if (UserManage.getInstance().isLogin()) {
            // The user name is used as the account number for the index-page request.
            requestIndexPage(UserManage.getInstance().getUserName());
        } else {
            requestAcctInfo();
        }
    }

    private void requestIndexPage(String acctNo) {
        // Skips the request entirely when the activity is already finishing.
        if (!isFinishing()) {
            // When getAcctInfo ran first, showLoading is called a second time here; it reuses the
            // same dialog instance.
            showLoading();
            QyApiManager.getIndexPage(context, acctNo, PluginUtils.getMainPluginCode(),
                    new QyApiManager.IndexPageListener() {
                @Override
                public void onSuccess(String url) {
                    if (!cancelled && !EmptyQyFloatActivity.this.isFinishing()) {
                        dismissLoading();
                        // Every occurrence of "bind" is replaced. For example ".../bind?id=1"
                        // becomes ".../grabRecord?id=1", which then goes through rebuildUrl and is
                        // URL-encoded as the value of the url parameter.
                        String json = url.replace("bind", "grabRecord");
                        try {
                            // "utf-8" is a charset every Java runtime must support, so the
                            // encoding exception is not expected here.
                            Small.openUri("h5/main?url=" + URLEncoder.encode(QyApiManager.rebuildUrl(json), "utf-8"), context);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                    if (!cancelled && !EmptyQyFloatActivity.this.isFinishing()) {
                        Log.d("EmptyQyFloatActivity", "getPetrolIndexPage onFailed errorCode: " + errorCode + " errorMsg: " + errorMsg);
                        dismissLoading();
                        // The failure toast is shown only when the guard passes, and the activity
                        // then finishes.
                        ToastUtils.showToast(context, EmptyQyFloatActivity.this.getString(R.string.qy_enter_fail));
                        finish();
                    }
                }
            });
        }
    }

    private void requestAcctInfo() {
        showLoading();
        QyApiManager.getAcctInfo(context, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String acctNo) {
                if(!cancelled){
                    Log.d("EmptyQyFloatActivity", "getAcctInfo onSuccess acctNo: " + acctNo);
                    requestIndexPage(acctNo);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                if(!cancelled){
                    Log.d("EmptyQyFloatActivity", "getAcctInfo onFailed errorCode: " + errorCode + " errorMsg: " + errorMsg);
                    // An account-lookup failure still requests the index page, with a null account
                    // number.
                    requestIndexPage(null);
                }
            }
        });
    }

    /**
     * Creates the dialog on first use and reuses it after that.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Callers dismiss before calling finish(); once isFinishing() is true this does nothing.
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
