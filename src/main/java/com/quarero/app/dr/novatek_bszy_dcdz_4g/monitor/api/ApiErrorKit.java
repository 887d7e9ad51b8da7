/*
 * Turns a failed server reply into user feedback. handleError reads the reply's error code and
 * shows one short toast chosen for that code. For some codes it first sends a local broadcast on
 * the ContextForever context: RESPONSE_NEED_LOGIN for the session group, and RESPONSE_NEED_BIND
 * for CARNET_1014 and CARNET_1019. Toast text comes from a string resource, from the server's
 * returnErrMsg, or from the caller's err text with the code appended.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.ToastUtils;

public class ApiErrorKit {

    /**
     * Both helpers go through ToastUtils.showShortSafe, so each branch below ends in exactly one
     * short toast; this one takes a string resource id, the other raw text.
     */
    private static void showToastRes(int resId) {
        ToastUtils.showShortSafe(resId);
    }

    private static void showToast(String msg) {
        ToastUtils.showShortSafe(msg);
    }

    /**
     * Returns false only when there is no reply or no error code, after a generic network-failure
     * toast. Any other input returns true, even a code listed nowhere below. The err argument is
     * read only by the VC_0000 group and the default branch. Example: returnErrCode "VC_1004"
     * shows the login_error resource and returns true.
     */
    public static boolean handleError(ApiResponse.BaseResponse rs, String err) {
        if (rs == null || TextUtils.isEmpty(rs.returnErrCode)) {
            showToastRes(R.string.network_request_fail);
            return false;
        }
        // Matching is exact and case-sensitive on the whole string, so "0000" and "CARNET_0000"
        // lead to different toasts.
        switch (rs.returnErrCode) {
            case "CARNET_0000":
            case "CARNET_1004":
            case "CARNET_1005":
            case "CARNET_1006":
            case "CARNET_1007":
                showToastRes(R.string.device_dropped);
                break;
            case "CARNET_0001":
            case "CARNET_0002":
            case "CARNET_0003":
            case "VC_0002":
            case "VC_0003":
            case "VC_0004":
            case "VC_0006":
            case "VC_1005":
            case "VC_1006":
                // The login broadcast goes out before the toast and carries only the action, no
                // extras.
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent(RemoteKitThread.RESPONSE_NEED_LOGIN));
                showToastRes(R.string.login_invalid);
                break;
            // CARNET_1008, CARNET_1013, CARNET_1020 and CARNET_1021 all show the server's
            // returnErrMsg exactly as received.
            case "CARNET_1008":
                showToast(rs.returnErrMsg);
                break;
            case "CARNET_1009":
                showToastRes(R.string.remote_fail);
                break;
            case "CARNET_1010":
                showToastRes(R.string.lack_balance);
                break;
            case "CARNET_1011":
                showToastRes(R.string.device_no_menu);
                break;
            case "CARNET_1013":
                showToast(rs.returnErrMsg);
                break;
            case "CARNET_1014":
            case "CARNET_1019":
                // This pair asks local receivers for a device binding and shows the server's own
                // message rather than a resource.
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent(RemoteKitThread.RESPONSE_NEED_BIND));
                showToast(rs.returnErrMsg);
                break;
            case "CARNET_1016":
                showToastRes(R.string.msg_error_1016);
                break;
            case "CARNET_1017":
                showToastRes(R.string.msg_error_1017);
                break;
            case "CARNET_1020":
                showToast(rs.returnErrMsg);
                break;
            case "CARNET_1021":
                showToast(rs.returnErrMsg);
                break;

            case "CARNET_2000":
                showToastRes(R.string.username_or_password_error);
                break;

            case "CARNET_9000":
                showToastRes(R.string.have_get_package);
                break;

            case "0000":
                showToastRes(R.string.system_error);
                break;
            case "0001":
                showToastRes(R.string.arg_error_input);
                break;
            case "VC_0000":
            case "VC_1001":
            case "VC_2001":
            case "VC_3002":
            case "VC_3003":
                // Example: err "timeout" with code "VC_2001" shows "timeout (VC_2001)". A null or
                // empty err puts a built-in fallback text before the code instead.
                showToast(
                        (TextUtils.isEmpty(err) ? "未知错误, 请稍后重试" : err)
                                + " (" + rs.returnErrCode + ")");
                break;
            case "VC_0001":
                showToastRes(R.string.para_error);
                break;

            case "VC_0005":
                showToastRes(R.string.content_error);
                break;

            case "VC_1002":
                showToastRes(R.string.have_bind);
                break;

            case "VC_1003":
                showToastRes(R.string.sms_error);
                break;

            case "VC_1004":
                showToastRes(R.string.login_error);
                break;

            case "VC_1007":
                showToastRes(R.string.user_have_exist);
                break;

            case "VC_1008":
                showToastRes(R.string.register_fail2);
                break;

            case "VC_1009":
                showToastRes(R.string.logout_fail);
                break;

            case "VC_1010":
                showToastRes(R.string.nick_name_exist);
                break;

            case "VC_1011":
                showToastRes(R.string.change_password_fail);
                break;

            case "VC_2002":
                showToastRes(R.string.share_not_exist);
                break;

            case "VC_2003":
                showToastRes(R.string.share_not_allow_comment);
                break;

            case "VC_2004":
                showToastRes(R.string.share_not_allow_delete);
                break;

            case "VC_3001":
                showToastRes(R.string.reported);
                break;

            default:
                // Any unlisted code lands here and is still shown with its code in brackets.
                showToast((TextUtils.isEmpty(err) ? "未知错误, 请稍后再试!" : err)
                        + " (" + rs.returnErrCode + ")");
                break;
        }
        return true;
    }
}
