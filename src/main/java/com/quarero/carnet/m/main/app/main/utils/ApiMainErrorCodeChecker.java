/*
 * Turns API error results into feedback for the user. A Response or a raw error code is passed
 * through ApiErrorCodeHelp. When the code means the login has expired, the stored user is cleared
 * and a re-login prompt is shown; otherwise a short toast shows the resolved message. The Response
 * overload falls back to the caller's message, or a fixed default text, when there is no response
 * at all.
 */
package com.quarero.carnet.m.main.app.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.utils.ApiErrorCodeHelp;
import com.quarero.carnet.user.UserManage;

/**
 * <p/>
 * API接口网络请求接口错误码参考工具
 */
public class ApiMainErrorCodeChecker {

    /**
     * Shows the login-expired notice as a dialog only for an Activity that is not finishing,
     * because a dialog needs a live Activity window. A finishing Activity or a non-Activity
     * context gets a toast instead. Confirming opens the "login/main" route through Small.openUri;
     * cancelling only dismisses the dialog.
     */
    private static void showLoginInvalid(final Context context) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                Toast.makeText(context, context.getResources().getString(R.string.login_invalid), Toast.LENGTH_SHORT).show();
                return;
            }
            new TimaMsgDialog.Builder(context).setMsg(R.string.login_invalid)
                    .setNegativeButton(R.string.cancel, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Small.openUri("login/main", context);
                        }
                    })
                    .create().show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.login_invalid), Toast.LENGTH_SHORT).show();
        }
    }

    private static void showToast(Context context, String errMsg) {
        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null response never reaches the error-code path, so it cannot trigger a logout; only the
     * toast fallback runs.
     */
    public static void check(Context context, Response rs,String msg) {
        if (rs != null) {
            check(context, rs.returnErrCode,msg);
        } else {
            showToast(context, TextUtils.isEmpty(msg) ? "未知错误!" : msg);
        }
    }



    /**
     * 处理接口错误代码
     *
     * @param context
     * @param error
     */
    public static void check(Context context, String error,String msg) {
        // ApiErrorCodeHelp works out from the code and the fallback message whether a re-login is
        // needed, and which text to show in help.msg.
        ApiErrorCodeHelp help = new ApiErrorCodeHelp(context, error,msg);
        if (help.needLogin) {
            // The user is cleared before the prompt appears, so the app is already logged out even
            // if the dialog is cancelled.
            UserManage.getInstance().clearUser();
            showLoginInvalid(context);
        } else {
            showToast(context, help.msg);
        }
    }


    /**
     * Callback shape for code that handles a return code together with its message.
     */
    public interface ErrorHandleInterface {
        void errorHandle(String returnCode, String msg);
    }
}
