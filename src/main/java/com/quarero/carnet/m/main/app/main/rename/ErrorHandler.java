/*
 * Turns API failures into user feedback. A null response shows the given message, or a default
 * text if that is empty. A non-null response has its error code mapped by ApiErrorCodeHelp. If
 * that code needs a fresh login, the stored user is cleared and a login prompt appears; otherwise
 * the mapped message is shown as a toast.
 */
package com.quarero.carnet.m.main.app.main.rename;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.utils.ApiErrorCodeHelp;
import com.quarero.carnet.user.UserManage;

import com.quarero.carnet.m.main.fake.Small;

public class ErrorHandler {

    /**
     * errMsg is used as-is only when there is no response; with a response it goes to
     * ApiErrorCodeHelp together with the code.
     */
    public static void handleError(Context context, Response response, String errMsg) {
        if (response != null) {
            handleCode(context, response.returnErrCode, errMsg);
        } else {
            showToast(context, TextUtils.isEmpty(errMsg) ? "未知错误!" : errMsg);
        }
    }

    public static void handleCode(final Context context, String errCode, String errMsg) {
        ApiErrorCodeHelp help = new ApiErrorCodeHelp(context, errCode, errMsg);
        if (help.needLogin) {
            // The user is cleared before the prompt, so a user who cancels the dialog stays logged
            // out.
            UserManage.getInstance().clearUser();
            showLoginDialog(context);
        } else {
            showToast(context, help.msg);
        }
    }

    private static void showToast(Context context, String message) {
        com.quarero.carnet.m.main.kit.Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static void showLoginDialog(final Context context) {
        // A dialog needs a live Activity; for any other Context, or a finishing Activity, the
        // token-expired text is shown as a toast instead.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(context, context.getResources().getString(R.string.global_token_expired), Toast.LENGTH_SHORT).show();
            return;
        }
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(context);
        builder.setMsg(R.string.global_token_expired)
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.global_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismisses first, then opens the "login/main" URI using the same context.
                Small.openUri("login/main", context);
            }
        }).create().show();
    }
}
