/*
 * Turns a failed server reply into feedback for the user. handleError reads the reply's
 * returnErrCode and shows a short toast chosen by that code. For some codes it first sends a local
 * broadcast, so other parts of the app can react to a lost login or to a device that must be
 * bound. The toast text comes from a string resource, from the server's own returnErrMsg, or from
 * the caller's default message with the code appended.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.RemoteKitThread;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.ToastUtils;

/**
 * 错误信息处理
 */
public class ApiErrorKit {

    /**
     * 弹TOAST
     */
    private static void showToastRes(int resId) {
        ToastUtils.showShortSafe(resId);
    }

    /**
     * 弹TOAST
     */
    private static void showToast(String msg) {
        ToastUtils.showShortSafe(msg);
    }

    /**
     * 错误识别
     * 无响应或无错误码时返回false, 否则按错误码提示并返回true
     *
     * @param rs       result
     * @param def_msg  默认错误信息, 为空时使用通用提示
     */
    public static boolean handleError(ApiResponse.BaseResponse rs, String def_msg) {
        // A null reply or an empty code counts as a network failure: the generic network toast is
        // shown and false is returned, which tells the caller that no server error code was
        // present. Every other path returns true.
        if (rs == null || TextUtils.isEmpty(rs.returnErrCode)) {
            showToastRes(R.string.network_request_fail);
            return false;
        }
        // Codes are matched as exact, case-sensitive strings, and the CARNET_ family, the VC_
        // family and the bare 0000/0001 codes all share this one switch.
        switch (rs.returnErrCode) {
            case "CARNET_0001":
            case "CARNET_0002":
            case "CARNET_0003":
                // The Intent carries only the action constant, so every receiver registered with
                // LocalBroadcastManager for RESPONSE_NEED_LOGIN in this process gets it, and the
                // toast follows right after.
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent(RemoteKitThread.RESPONSE_NEED_LOGIN));
                showToastRes(R.string.login_invalid);
                break;
            // This code and CARNET_1019 send the need-bind broadcast and then show whatever text
            // the server put in returnErrMsg.
            case "CARNET_1014":
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent(RemoteKitThread.RESPONSE_NEED_BIND));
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
            // This code, like 1013, 1020 and 1021, passes returnErrMsg straight to the toast
            // without any resource lookup.
            case "CARNET_1008":
                showToast(rs.returnErrMsg);
                break;
            case "CARNET_0000":
            case "CARNET_1004":
            case "CARNET_1005":
            case "CARNET_1006":
            case "CARNET_1007":
                showToastRes(R.string.device_dropped);
                break;
            case "CARNET_1013":
                showToast(rs.returnErrMsg);
                break;
            case "CARNET_1016":
                showToastRes(R.string.msg_error_1016);
                break;
            case "CARNET_1017":
                showToastRes(R.string.msg_error_1017);
                break;
            case "CARNET_1019":
                LocalBroadcastManager.getInstance(ContextForever.get())
                        .sendBroadcast(new Intent(RemoteKitThread.RESPONSE_NEED_BIND));
                showToast(rs.returnErrMsg);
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
                // The caller's def_msg is used when it is not empty, and a built-in fallback text
                // is used otherwise. The code is appended in parentheses, so def_msg "Upload
                // failed" with code VC_1001 gives "Upload failed (VC_1001)".
                showToast((TextUtils.isEmpty(def_msg) ? "未知错误, 请稍后重试" : def_msg) + " (" + rs.returnErrCode + ")");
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

            // These session-related VC codes get the same handling as the CARNET_0001 group: the
            // need-login broadcast plus the login-invalid toast.
            case "VC_0002":
            case "VC_0003":
            case "VC_0004":
            case "VC_1005":
            case "VC_1006":
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RemoteKitThread.RESPONSE_NEED_LOGIN));
                showToastRes(R.string.login_invalid);
                break;
            // Has the same effect as the group above, but is written as its own case.
            case "VC_0006":
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RemoteKitThread.RESPONSE_NEED_LOGIN));
                showToastRes(R.string.login_invalid);
                break;
            default:
                // Every code not listed lands here and is shown in the same way as the VC group
                // above, with a slightly different built-in fallback text. The code is still
                // appended, so unknown codes stay visible to the user.
                showToast((TextUtils.isEmpty(def_msg) ? "未知错误, 请稍后再试!" : def_msg) + " (" + rs.returnErrCode + ")");
                break;
        }
        // true means that a server error code was present and handled, not that the request
        // succeeded.
        return true;
    }
}
