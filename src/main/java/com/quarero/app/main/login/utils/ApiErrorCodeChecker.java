/*
 * Turns a failed API response into user feedback: ApiErrorCodeHelp maps the error code and message
 * to a display message and a needLogin flag. A login-required error opens a dialog leading to the
 * login screen, or goes to the caller's handler when one is passed. Any other error is shown as a
 * long toast. A null Response shows the caller's default message, or a fixed fallback when that is
 * empty, and never reaches the handler.
 */
package com.quarero.app.main.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.quarero.app.main.login.R;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.utils.ApiErrorCodeHelp;

import com.quarero.carnet.m.main.fake.Small;

public class ApiErrorCodeChecker {
    /**
     * Lets a caller take over login-required errors; it receives the raw error code and the mapped
     * message.
     */
    public interface ErrorHandleInterface {
        void errorHandle (String errorCode, String errorMsg);
    }

    /**
     * 检查 Response对象中的错误。
     * @param response Response对象
     * @param defaultMsg 当response为空时的默认提示信息
     */
    public static void check (Context context, Response response, String defaultMsg) {
        if (response != null) {
            check(context, response.returnErrCode, response.returnErrMsg);
        } else {
            // TextUtils.isEmpty covers both null and empty, so either case falls back to the
            // built-in text.
            if (TextUtils.isEmpty(defaultMsg)) {
                defaultMsg = "未知错误!";
            }
            toast(context, defaultMsg);
        }
    }

    /**
     * Used directly when only a code and message are at hand; a login error here always shows the
     * dialog or its toast fallback.
     */
    public static void check (Context context, String returnErrCode, String returnErrMsg) {
        ApiErrorCodeHelp apiErrorCodeHelp = new ApiErrorCodeHelp(context, returnErrCode, returnErrMsg);
        if (apiErrorCodeHelp.needLogin) {
            showLoginDialog(context);
        } else {
            toast(context, apiErrorCodeHelp.msg);
        }
    }

    /**
     * 检查 Response对象中的错误。对该错误由调用者做额外处理。<br/><br/>
     * <p>
     * 1) 该方法中会检查错误，如果需要登录，会回调到ErrorHandleInterface。<br/><br/>
     * 2) 当Response对象为空的情况下，会提示默认错误信息，且不会回调到ErrorHandleInterface。
     *
     * @param response Response对象
     * @param defaultMsg  当 response 对象为空时，弹出的默认提示信息
     */
    public static void check (Context context, Response response, String defaultMsg, ErrorHandleInterface ehi) {
        if (response != null) {
            ApiErrorCodeHelp apiErrorCodeHelp = new ApiErrorCodeHelp(context, response.returnErrCode, response.returnErrMsg);

            // Unlike the two-argument check, no dialog appears here; ehi must be non-null whenever
            // the error needs login.
            if (apiErrorCodeHelp.needLogin) {
                ehi.errorHandle(response.returnErrCode, apiErrorCodeHelp.msg);
            } else {
                toast(context, apiErrorCodeHelp.msg);
            }
        } else {
            if (TextUtils.isEmpty(defaultMsg)) {
                defaultMsg = "未知错误!";
            }
            toast(context, defaultMsg);
        }
    }

    private static void toast (Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    private static void showLoginDialog(final Context context) {
        // A dialog needs an Activity window, so any other context, such as an application context,
        // gets a toast with the same text.
        if (context instanceof Activity) {
            new TimaMsgDialog.Builder(context)
                    .setMsg(R.string.login_invalid)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only confirm navigates, to the intent built from the "login/main"
                            // URI; cancel just dismisses and leaves the user on the current
                            // screen.
                            dialog.dismiss();
                            Intent intent = Small.getIntentOfUri("login/main", context);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }).create().show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.login_invalid),
                    Toast.LENGTH_LONG).show();
        }
    }
}
