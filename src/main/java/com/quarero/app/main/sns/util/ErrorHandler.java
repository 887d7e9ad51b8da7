/*
 * Turns failed API responses into feedback for the user. An error code is mapped through
 * ApiErrorCodeHelp; when that helper reports that the login has lapsed, the stored user is cleared
 * and either a login dialog opens or the caller's callback takes over, and other errors show a
 * short toast. A null response falls back to the default text, or to a generic message when that
 * text is empty.
 */
package com.quarero.app.main.sns.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.utils.ApiErrorCodeHelp;
import com.quarero.carnet.user.UserManage;

import com.quarero.carnet.m.main.fake.Small;

public class ErrorHandler {

    public static void showError(Context context, Response rsp, String defaultErrorMsg) {
        if (rsp != null) {
            // The helper gets defaultErrorMsg as its fallback text, not the server's
            // rsp.returnErrMsg.
            showApiError(context, rsp.returnErrCode, defaultErrorMsg);
        } else {
            showToast(context, TextUtils.isEmpty(defaultErrorMsg) ? "未知错误!" : defaultErrorMsg);
        }
    }

    public static void showApiError(Context context, String errCode, String errText) {
        ApiErrorCodeHelp apiError = new ApiErrorCodeHelp(context, errCode, errText);
        if (apiError.needLogin) {
            UserManage.getInstance().clearUser();
            showLoginDialog(context);
        } else {
            showToast(context, apiError.msg);
        }
    }

    public static void showErrorWithCallback(Context context,
                                             Response rsp,
                                             String defaultErrorMsg,
                                             ErrorCallback callback) {
        if (rsp != null) {
            // Unlike showError, this passes the server's own returnErrMsg to the helper.
            ApiErrorCodeHelp apiError = new ApiErrorCodeHelp(
                    context, rsp.returnErrCode, rsp.returnErrMsg);
            // On a lapsed login no dialog is shown. The callback is called directly, so it must be
            // non-null whenever this branch can run, and it receives the helper's message.
            if (apiError.needLogin) {
                UserManage.getInstance().clearUser();
                callback.onError(rsp.returnErrCode, apiError.msg);
            } else {
                showToast(context, apiError.msg);
            }
        } else {
            showToast(context, TextUtils.isEmpty(defaultErrorMsg) ? "未知错误!" : defaultErrorMsg);
        }
    }

    private static void showToast(Context context, String msg) {
        ToastUtil.showToast(context, msg, 0);
    }

    private static void showLoginDialog(final Context context) {
        // A dialog needs an Activity window, so any other context, such as the application, gets
        // the tip as a toast instead.
        if (context instanceof Activity) {
            new TimaMsgDialog.Builder(context)
                    .setMsg(R.string.sns_need_login_tip)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Dismisses the dialog first, then routes to the login page through
                            // Small by URI.
                            Small.openUri("login/main", context);
                        }
                    })
                    .create().show();
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.sns_need_login_tip));
        }
    }

    public interface ErrorCallback {
        void onError(String errCode, String errMsg);
    }
}
