/*
 * Turns a server error code from a BaseResponse into a short toast for the user. For login-expiry
 * and unbound-device codes it first sends a process-local broadcast, using the application context
 * from ContextForever. handleError is the only entry point. The two private helpers wrap
 * ToastUtils.showShortSafe, one for a string resource id and one for a literal message. The
 * caller's defaultMsg is used only in the branches that append the code in parentheses. No state
 * is kept between calls, so each call depends only on its two arguments.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.ToastUtils;

/**
 * Holds only static methods and no fields, so callers use it without creating an instance.
 */
public class ApiErrorKit {
    private static void showToastResource(int resId) {
        ToastUtils.showShortSafe(resId);
    }

    private static void showToast(String msg) {
        ToastUtils.showShortSafe(msg);
    }

    /**
     * Returns false only when there is no response or no error code, after a generic network
     * toast. Otherwise it shows a toast for the code and returns true.
     */
    public static boolean handleError(ApiResponse.BaseResponse rs, String defaultMsg) {
        // The null check runs first so that returnErrCode is never read from a missing response.
        // TextUtils.isEmpty treats null and "" alike. On this early path defaultMsg is ignored and
        // no broadcast is sent.
        if (rs == null || TextUtils.isEmpty(rs.returnErrCode)) {
            showToastResource(R.string.network_request_fail);
            return false;
        }

        // Declared as local constants so they can serve as case labels. A String switch compares
        // with equals, so matching is case-sensitive.
        final String CARNET_0000 = "CARNET_0000";
        final String CARNET_0001 = "CARNET_0001";
        final String CARNET_0002 = "CARNET_0002";
        final String CARNET_0003 = "CARNET_0003";
        final String CARNET_1004 = "CARNET_1004";
        final String CARNET_1005 = "CARNET_1005";
        final String CARNET_1006 = "CARNET_1006";
        final String CARNET_1007 = "CARNET_1007";
        final String CARNET_1008 = "CARNET_1008";
        final String CARNET_1009 = "CARNET_1009";
        final String CARNET_1010 = "CARNET_1010";
        final String CARNET_1011 = "CARNET_1011";
        final String CARNET_1013 = "CARNET_1013";
        final String CARNET_1014 = "CARNET_1014";
        final String CARNET_1016 = "CARNET_1016";
        final String CARNET_1017 = "CARNET_1017";
        final String CARNET_1019 = "CARNET_1019";
        final String CARNET_1020 = "CARNET_1020";
        final String CARNET_1021 = "CARNET_1021";
        final String CARNET_2000 = "CARNET_2000";
        final String CARNET_9000 = "CARNET_9000";

        final String VC_0000 = "VC_0000";
        final String VC_0001 = "VC_0001";
        final String VC_0002 = "VC_0002";
        final String VC_0003 = "VC_0003";
        final String VC_0004 = "VC_0004";
        final String VC_0005 = "VC_0005";
        final String VC_0006 = "VC_0006";

        final String VC_1001 = "VC_1001";
        final String VC_1002 = "VC_1002";
        final String VC_1003 = "VC_1003";
        final String VC_1004 = "VC_1004";
        final String VC_1005 = "VC_1005";
        final String VC_1006 = "VC_1006";
        final String VC_1007 = "VC_1007";
        final String VC_1008 = "VC_1008";
        final String VC_1009 = "VC_1009";
        final String VC_1010 = "VC_1010";
        final String VC_1011 = "VC_1011";

        final String VC_2001 = "VC_2001";
        final String VC_2002 = "VC_2002";
        final String VC_2003 = "VC_2003";
        final String VC_2004 = "VC_2004";

        final String VC_3001 = "VC_3001";
        final String VC_3002 = "VC_3002";
        final String VC_3003 = "VC_3003";

        // The guard above ensures returnErrCode is non-null here. Switching on a null String would
        // throw NullPointerException instead of reaching default.
        switch (rs.returnErrCode) {
            // All of these codes share the device-dropped toast.
            case CARNET_0000:
            case CARNET_1004:
            case CARNET_1005:
            case CARNET_1006:
            case CARNET_1007:
                showToastResource(R.string.device_dropped);
                break;

            case CARNET_0001:
            case CARNET_0002:
            case CARNET_0003:
            case VC_0002:
            case VC_0003:
            case VC_0004:
            case VC_0006:
            case VC_1006:
            case VC_1005:
                // Login-expiry codes: a process-local broadcast is sent before the toast, and
                // receivers must register this exact action with LocalBroadcastManager.
                final Intent intent = new Intent(RemoteKitThread.RESPONSE_NEED_LOGIN);
                // sendBroadcast only queues the intent for receivers registered in this process.
                // The toast on the next line is shown whatever those receivers do.
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
                showToastResource(R.string.login_invalid);
                break;

            case CARNET_1008:
                // The server's message is shown verbatim; the same applies to 1013, 1020 and 1021.
                showToast(rs.returnErrMsg);
                // Each break is needed here. Without it, a 1008 reply would fall through into the
                // 1009 branch and show a second toast after the server's message.
                break;

            case CARNET_1009:
                showToastResource(R.string.remote_fail);
                break;

            case CARNET_1010:
                showToastResource(R.string.lack_balance);
                break;

            case CARNET_1011:
                showToastResource(R.string.device_no_menu);
                break;

            case CARNET_1013:
                showToast(rs.returnErrMsg);
                break;

            case CARNET_1014:
                // 当前设备未绑定，请先绑定当前设备
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RemoteKitThread.RESPONSE_NEED_BIND));
                showToast(rs.returnErrMsg);
                break;

            case CARNET_1016:
                showToastResource(R.string.msg_error_1016);
                break;

            case CARNET_1017:
                showToastResource(R.string.msg_error_1017);
                break;

            case CARNET_1019:
                // 当前设备未绑定，请先绑定当前设备
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RemoteKitThread.RESPONSE_NEED_BIND));
                showToast(rs.returnErrMsg);
                break;

            case CARNET_1020:
                showToast(rs.returnErrMsg);
                break;

            case CARNET_1021:
                showToast(rs.returnErrMsg);
                break;

            case CARNET_2000:
                showToastResource(R.string.username_or_password_error);
                break;

            case CARNET_9000:
                showToastResource(R.string.have_get_package);
                break;

            // Bare codes without a prefix, distinct from CARNET_0000 and VC_0000.
            case "0000":
                showToastResource(R.string.system_error);
                break;
            case "0001":
                showToastResource(R.string.arg_error_input);
                break;

            case VC_0000:
            case VC_1001:
            case VC_2001:
            case VC_3002:
            case VC_3003:
                // Shows the caller's text with the code appended, e.g. "Load failed (VC_1001)".
                // The fallback wording differs slightly from the default branch.
                showToast(((TextUtils.isEmpty(defaultMsg) ? "未知错误, 请稍后重试" : defaultMsg)) + " (" + rs.returnErrCode + ")");
                break;

            case VC_0005:
                showToastResource(R.string.content_error);
                break;

            case VC_1002:
                showToastResource(R.string.have_bind);
                break;

            case VC_1003:
                showToastResource(R.string.sms_error);
                break;

            case VC_1004:
                showToastResource(R.string.login_error);
                break;

            case VC_1007:
                showToastResource(R.string.user_have_exist);
                break;

            case VC_1008:
                showToastResource(R.string.register_fail2);
                break;

            case VC_1009:
                showToastResource(R.string.logout_fail);
                break;

            case VC_1010:
                showToastResource(R.string.nick_name_exist);
                break;

            case VC_1011:
                showToastResource(R.string.change_password_fail);
                break;

            // The order of labels in a String switch does not affect matching, so VC_0001 can sit
            // after the VC_1xxx cases. A duplicate label anywhere in the switch would fail to
            // compile.
            case VC_0001:
                showToastResource(R.string.para_error);
                break;

            case VC_2002:
                showToastResource(R.string.share_not_exist);
                break;

            case VC_2003:
                showToastResource(R.string.share_not_allow_comment);
                break;

            case VC_2004:
                showToastResource(R.string.share_not_allow_delete);
                break;

            case VC_3001:
                showToastResource(R.string.reported);
                break;

            default:
                // Any unlisted code, including unknown formats, ends here in the same "message
                // (code)" form.
                showToast(((TextUtils.isEmpty(defaultMsg) ? "未知错误, 请稍后再试!" : defaultMsg)) + " (" + rs.returnErrCode + ")");
                break;
        }
        // Every code that reaches the switch returns true, unknown ones included. So true means a
        // toast was chosen for a code, not that the request succeeded.
        return true;
    }
}
