/*
 * Turns a failed API response into user feedback by mapping its returnErrCode to a toast. Known
 * codes show a string resource, some codes show the server's own returnErrMsg, and unknown codes
 * show the caller's defMsg or a fixed fallback, followed by the code. Login-expiry codes and
 * bind-required codes also send a local broadcast through LocalBroadcastManager before the toast,
 * so other components can react. returnSuccess is never read; only the code decides what happens.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.ToastUtils;

/**
 * 错误提示
 */

public class ApiErrorKit {
    /**
     * Both toast helpers go through ToastUtils.showShortSafe: this one takes a string resource id,
     * the next one takes literal text.
     */
    private static void showResToast(int resId) {
        ToastUtils.showShortSafe(resId);
    }
    private static void showMessageToast(String msg) {
        ToastUtils.showShortSafe(msg);
    }

    /**
     * 弹出错误提示
     * @param defMsg 默认错误信息， 可以为null
     * @return true 错误已处理，false 才需要处理错误
     */
    public static boolean handleError(ApiResponse.BaseResponse rs, String defMsg){
        // The empty check also keeps null away from the string switch below, which would throw
        // NullPointerException on a null code.
        if(rs == null || TextUtils.isEmpty(rs.returnErrCode)){
            showResToast(R.string.network_request_fail);
            return false;
        }
        switch (rs.returnErrCode){
            // 设备端已掉线
            case "CARNET_0000":
            case "CARNET_1004":
            case "CARNET_1005":
            case "CARNET_1006":
            case "CARNET_1007":
                showResToast(R.string.device_dropped);
                break;
            // 客户端Token失效，需要重新登录
            case "CARNET_0001":
            case "CARNET_0002":
            case "CARNET_0003":
            case "VC_0002":
            case "VC_0003":
            case "VC_0004":
            case "VC_0006":
            case "VC_1005":
            case "VC_1006":
                // The broadcast is sent before the toast. Receivers must register for exactly this
                // action string through LocalBroadcastManager to learn that the login has expired.
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN"));
                showResToast(R.string.login_invalid);
                break;

            case "0000":
                showResToast(R.string.system_error);
                break;
            // 输入错误
            case "0001":
                showResToast(R.string.arg_error_input);
                break;
            // 用户名或密码错误
            case "CARNET_2000":
                showResToast(R.string.username_or_password_error);
                break;
            // 已经申请过了
            case "CARNET_9000":
                showResToast(R.string.have_get_package);
                break;

            case "CARNET_1008": // 操作失败
                // The text shown is whatever the server put in returnErrMsg, so its wording is
                // controlled by the server rather than by app resources.
                showMessageToast(rs.returnErrMsg);
                break;
            case "CARNET_1009": // 远程操作失败
                showResToast(R.string.remote_fail);
                break;
            case "CARNET_1010":
                showResToast(R.string.lack_balance);
                break;
            case "CARNET_1011": // 设备没配置可显示的菜单
                showResToast(R.string.device_no_menu);
                break;
            case "CARNET_1013":
                showMessageToast(rs.returnErrMsg);
                break;
            case "CARNET_1014": // 请先绑定设备
                // Sends the same bind-required action as CARNET_1019, so a receiver cannot tell
                // the two codes apart from the intent alone.
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND"));
                showMessageToast(rs.returnErrMsg);
                break;
            case "CARNET_1016":
                showResToast(R.string.msg_error_1016);
                break;
            case "CARNET_1017":
                showResToast(R.string.msg_error_1017);
                break;
            case "CARNET_1019":
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND"));
                showMessageToast(rs.returnErrMsg);
                break;
            case "CARNET_1020":
            case "CARNET_1021":
                showMessageToast(rs.returnErrMsg);
                break;
            case "VC_0000":
            case "VC_1001":
            case "VC_2001":
            case "VC_3002":
            case "VC_3003":
                // Example: with defMsg null and code VC_2001, the fixed fallback text is shown
                // followed by " (VC_2001)". With defMsg "Upload failed", the toast reads "Upload
                // failed (VC_2001)".
                showMessageToast((TextUtils.isEmpty(defMsg) ? "未知错误, 请稍后重试" : defMsg) + " (" + rs.returnErrCode + ")");
                break;
            case "VC_0001":
                showResToast(R.string.para_error);
                break;
            case "VC_0005":
                showResToast(R.string.content_error);
                break;
            case "VC_1002":
                showResToast(R.string.have_bind);
                break;
            case "VC_1003":
                showResToast(R.string.sms_error);
                break;
            case "VC_1004":
                showResToast(R.string.login_error);
                break;
            case "VC_1007":
                showResToast(R.string.user_have_exist);
                break;
            case "VC_1008":
                showResToast(R.string.register_fail2);
                break;
            case "VC_1009":
                showResToast(R.string.logout_fail);
                break;
            case "VC_1010":
                showResToast(R.string.nick_name_exist);
                break;
            case "VC_1011":
                showResToast(R.string.change_password_fail);
                break;

            case "VC_2002":
                showResToast(R.string.share_not_exist);
                break;
            case "VC_2003":
                showResToast(R.string.share_not_allow_comment);
                break;
            case "VC_2004":
                showResToast(R.string.share_not_allow_delete);
                break;

            // 举报
            case "VC_3001":
                showResToast(R.string.reported);
                break;

            // Any code not listed above still produces a visible message with the code in
            // parentheses, so new server codes are never silently ignored.
            default:
                if (!TextUtils.isEmpty(defMsg)) {
                    showMessageToast(defMsg + " (" + rs.returnErrCode + ")");
                } else {
                    showMessageToast((TextUtils.isEmpty(defMsg) ? "未知错误, 请稍后再试!" : defMsg) + " (" + rs.returnErrCode + ")");
                }
                break;
        }
        // Reached from every branch of the switch, including default.
        return true;
    }

}
