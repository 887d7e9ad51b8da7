/*
 * Turns a failed API response into user feedback. handleError matches the response's returnErrCode
 * against fixed server codes and shows a short toast, taken from a string resource, from the
 * server's returnErrMsg, or from the caller's text plus the code. For session or binding codes it
 * also sends a local broadcast, so other parts of the app can react. The two broadcast actions are
 * the private constants, and a receiver must register for the exact same action string. The
 * boolean result says only whether a code was present, not whether it was recognised.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.ToastUtils;

public class ApiErrorKit {

    /**
     * Local broadcast action sent for the codes that end the session: CARNET_0001 to CARNET_0003,
     * VC_0002 to VC_0004, VC_0006, VC_1005 and VC_1006. Receivers must use this exact string.
     */
    private static final String RESPONSE_NEED_LOGIN = "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_LOGIN";
    /**
     * Local broadcast action sent for CARNET_1014 and CARNET_1019, the codes that ask for the
     * device to be bound.
     */
    private static final String RESPONSE_NEED_BIND = "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_NEED_BIND";

    /**
     * Both toast helpers delegate to ToastUtils.showShortSafe, one with a string resource id and
     * one with literal text, so every message in handleError goes through the same short toast.
     */
    private static void showToastRes(int resId) {
        ToastUtils.showShortSafe(resId);
    }

    private static void showToastText(String text) {
        ToastUtils.showShortSafe(text);
    }

    /**
     * 通用错误处理
     *
     * @param errorResponse 错误对象
     */
    public static boolean handleError(ApiResponse.BaseResponse errorResponse, String text) {
        // A null response or an empty code is treated like a failed request: it shows the generic
        // network failure toast and returns false, so the caller knows that no server code was
        // handled.
        if (errorResponse == null || TextUtils.isEmpty(errorResponse.returnErrCode)) {
            showToastRes(R.string.network_request_fail);
            return false;
        }
        // Codes are compared as exact, case-sensitive strings, and anything not listed falls to
        // default. Cases that fall through share one action; for example, CARNET_1004 to
        // CARNET_1007 all show the device-dropped message.
        switch (errorResponse.returnErrCode) {
            case "CARNET_0000":
                showToastRes(R.string.device_dropped);
                break;
            case "CARNET_0001":
            case "CARNET_0002":
                //全局发送此消息
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RESPONSE_NEED_LOGIN));
                showToastRes(R.string.login_invalid);
                break;
            case "CARNET_0003": //用户未登录
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RESPONSE_NEED_LOGIN));
                showToastRes(R.string.login_invalid);
                break;

            case "CARNET_1004": //没有发现设备
            case "CARNET_1005": //当前用户无此设备权限
            case "CARNET_1006": //同一账号不同设备
            case "CARNET_1007": //设备掉线
                showToastRes(R.string.device_dropped);
                break;
            case "CARNET_1008": //共享2V页面后台返回提示
                // CARNET_1008, 1013, 1014, 1019, 1020 and 1021 display returnErrMsg as sent, so
                // their wording comes from the server rather than from string resources.
                showToastText(errorResponse.returnErrMsg);
                break;
            case "CARNET_1009": //设备远程指令失败
                showToastRes(R.string.remote_fail);
                break;
            case "CARNET_1010": //余额不足
                showToastRes(R.string.lack_balance);
                break;
            case "CARNET_1011": //设备缺少菜单无法显示
                showToastRes(R.string.device_no_menu);
                break;
            case "CARNET_1013": //序列号未被授权或鉴权失败，提示用户
                showToastText(errorResponse.returnErrMsg);
                break;
            case "CARNET_1014": //RDT序列号未被授权或鉴权未通过
                //全局发送消息，通知需要绑定
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RESPONSE_NEED_BIND));
                showToastText(errorResponse.returnErrMsg);
                break;
            case "CARNET_1016": //绑定nvtCloud失败
                showToastRes(R.string.msg_error_1016);
                break;
            case "CARNET_1017": //解绑nvtCloud失败
                showToastRes(R.string.msg_error_1017);
                break;
            case "CARNET_1019": //设备未绑定
                //全局发送消息，通知需要绑定
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RESPONSE_NEED_BIND));
                showToastText(errorResponse.returnErrMsg);
                break;
            case "CARNET_1020": //序列号已被绑定到其他sim卡，需要弹窗提示用户
            case "CARNET_1021": //需要注销设备并转移手机通道到原手机（此情景为一个手机号绑定两个设备，不同设备绑定不同手机号时，更换了设备的手机号），须提示用户具体信息
                showToastText(errorResponse.returnErrMsg);
                break;
            case "CARNET_2000": //用户名或密码错误
                showToastRes(R.string.username_or_password_error);
                break;
            case "CARNET_9000": //已领取过流量包
                showToastRes(R.string.have_get_package);
                break;

            // Codes without a CARNET_ or VC_ prefix are matched here too, so a bare 0000 shows the
            // system error, unlike CARNET_0000.
            case "0000":
                showToastRes(R.string.system_error);
                break;
            case "0001":
                showToastRes(R.string.arg_error_input);
                break;
            case "VC_0000":
                // Shows the caller's text with the code in parentheses. Text "Upload failed" with
                // VC_0000 gives "Upload failed (VC_0000)", and empty or null text gives "未知错误,
                // 请稍后重试 (VC_0000)".
                showToastText((TextUtils.isEmpty(text) ? "未知错误, 请稍后重试" : text) + " (" + errorResponse.returnErrCode + ")");
                break;
            case "VC_0001": //身份认证失败
                showToastRes(R.string.para_error);
                break;
            case "VC_0002":  //数据识别失败
            case "VC_0003":  //数据库错误
            case "VC_0004": //登录用户数量重复
                //全局发送消息
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RESPONSE_NEED_LOGIN));
                showToastRes(R.string.login_invalid);
                break;
            case "VC_0005": //框架层：错误修改用户注册时信息
                showToastRes(R.string.content_error);
                break;
            case "VC_0006": //请求时间戳无效
                //全局发送消息
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RESPONSE_NEED_LOGIN));
                showToastRes(R.string.login_invalid);
                break;
            case "VC_1001": //绑定设备失败
                showToastText((TextUtils.isEmpty(text) ? "未知错误, 请稍后重试" : text) + " (" + errorResponse.returnErrCode + ")");
                break;
            case "VC_1002": //此设备已被绑定
                showToastRes(R.string.have_bind);
                break;
            case "VC_1003": //验证码错误
                showToastRes(R.string.sms_error);
                break;
            case "VC_1004": //登录信息错误
                showToastRes(R.string.login_error);
                break;
            case "VC_1005":
            case "VC_1006":
                //全局发送消息
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent(RESPONSE_NEED_LOGIN));
                showToastRes(R.string.login_invalid);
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
            case "VC_2001":
                showToastText((TextUtils.isEmpty(text) ? "未知错误, 请稍后重试" : text) + " (" + errorResponse.returnErrCode + ")");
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
            case "VC_3002": //删除好友失败
            case "VC_3003": //更新好友失败
                showToastText((TextUtils.isEmpty(text) ? "未知错误, 请稍后重试" : text) + " (" + errorResponse.returnErrCode + ")");
                break;
            default:
                // Unknown codes use the same pattern with a slightly different fallback wording;
                // for example, code X_9 with no text gives "未知错误, 请稍后再试! (X_9)".
                showToastText((TextUtils.isEmpty(text) ? "未知错误, 请稍后再试!" : text) + " (" + errorResponse.returnErrCode + ")");
                break;
        }
        // Reached for every non-empty code, whether recognised or not.
        return true;
    }

}
