/*
 * Turns a server error code and its message into one user-facing string in msg, and sets needLogin
 * when the code means the session or authentication is no longer valid. The constructor does all
 * the work: a first switch maps each known code string to an internal type number, a second switch
 * picks a string resource for that type, and a final fallback fills msg whenever neither switch
 * set it. Callers read the two public fields after construction; nothing else changes them.
 */
package com.quarero.carnet.m.main.lib.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quarero.lib.main.common.R;

public class ApiErrorCodeHelp {
    // 消息
    public String msg;
    /**
     * Set to true only for types 13 through 19 and 33; every other path leaves it false, so
     * callers can use it to decide whether to send the user back to sign-in.
     */
    public boolean needLogin = false;

    /**
     * context is used only to read string resources; code may be null or empty, in which case both
     * switches are skipped and the fallback below builds msg from errorMessage.
     */
    public ApiErrorCodeHelp(Context context, String code, String errorMessage) {
        // The isEmpty check also keeps a null code out of the string switch, which would otherwise
        // throw a NullPointerException.
        if (!TextUtils.isEmpty(code)) {// 返回数据 code 不为空验证错误码
            // -1 marks a code not listed below; it matches no case in the second switch, so msg
            // stays null and the fallback handles it, as for "CARNET_9999".
            int type = -1;
            // The type numbers are internal and do not follow the order of the codes; a new code
            // needs a new number that is also handled in the second switch, or it falls to
            // default.
            switch (code) {
                case "CARNET_1004":
                    type = 1;
                    break;
                case "CARNET_1005":
                    type = 2;
                    break;
                case "CARNET_1006":
                    type = 3;
                    break;
                case "CARNET_1007":
                    type = 4;
                    break;
                case "CARNET_0000":
                    type = 0;
                    break;
                case "0000":
                    type = 5;
                    break;
                case "0001":
                    type = 6;
                    break;
                case "VC_0000":
                    type = 7;
                    break;
                case "VC_1001":
                    type = 8;
                    break;
                case "VC_2001":
                    type = 9;
                    break;
                case "VC_3002":
                    type = 10;
                    break;
                case "VC_3003":
                    type = 11;
                    break;
                case "VC_6004":
                    type = 12;
                    break;
                case "CARNET_0001":
                    type = 13;
                    break;
                case "CARNET_0002":
                    type = 14;
                    break;
                case "CARNET_0003":
                    type = 15;
                    break;
                case "VC_0002":
                    type = 16;
                    break;
                case "VC_0003":
                    type = 17;
                    break;
                case "VC_0004":
                    type = 18;
                    break;
                case "VC_1005":
                    type = 19;
                    break;
                case "VC_3006":
                    type = 20;
                    break;
                case "VC_2008":
                    type = 21;
                    break;
                case "VC_3007":
                    type = 22;
                    break;
                case "CARNET_1008":
                    type = 23;
                    break;
                case "CARNET_1009":
                    type = 24;
                    break;
                case "CARNET_1010":
                    type = 25;
                    break;
                case "CARNET_2000":
                    type = 26;
                    break;
                case "CARNET_9000":
                    type = 27;
                    break;
                case "VC_0001":
                    type = 28;
                    break;
                case "VC_0005":
                    type = 29;
                    break;
                case "VC_1002":
                    type = 30;
                    break;
                case "VC_1003":
                    type = 31;
                    break;
                case "VC_1004":
                    type = 32;
                    break;
                case "VC_1006":
                    type = 33;
                    break;
                case "VC_1007":
                    type = 34;
                    break;
                case "VC_1008":
                    type = 35;
                    break;
                case "VC_1009":
                    type = 36;
                    break;
                case "VC_1010":
                    type = 37;
                    break;
                case "VC_1011":
                    type = 38;
                    break;
                case "VC_2002":
                    type = 39;
                    break;
                case "VC_2003":
                    type = 40;
                    break;
                case "VC_2004":
                    type = 41;
                    break;
                case "VC_3001":
                    type = 42;
                    break;
                case "VC_6001":
                    type = 43;
                    break;
                case "VC_6003":
                    type = 44;
                    break;
                case "VC_6005":
                    type = 45;
                    break;
            }
            // For example "VC_1006" becomes type 33, which reads R.string.token_error and sets
            // needLogin, while "VC_3006" becomes type 20 and reads R.string.reported_not_allow
            // without touching needLogin.
            switch (type) {
                // Types 0 through 12 keep the server's own message, or the generic request_error
                // text when that is empty, and append the code in parentheses: errorMessage "busy"
                // with code "VC_1001" gives "busy (VC_1001)".
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    msg = (TextUtils.isEmpty(errorMessage) ? context.getResources().getString(R.string.request_error) : errorMessage) + " (" + code + ")";
                    break;
                // These seven types share one message and all set needLogin.
                case 13:// 无有效认证
                case 14:// 认证失败
                case 15:// 认证失效
                case 16:// token失效
                case 17:// token过期
                case 18:// token不合法
                case 19:// 修改密码验证失败,请重新登录
                    msg = context.getResources().getString(R.string.token_error);
                    needLogin = true;
                    break;
                case 20:
                    msg = context.getResources().getString(R.string.reported_not_allow);
                    break;
                case 21:
                    msg = context.getResources().getString(R.string.publish_not_allow);
                    break;
                case 22:
                    msg = context.getResources().getString(R.string.comment_not_allow);
                    break;
                case 23:// 未绑定
                    msg = context.getResources().getString(R.string.device_not_bind);
                    break;
                case 24:// 远程失败
                    msg = context.getResources().getString(R.string.remote_fail);
                    break;
                case 25:
                    msg = context.getResources().getString(R.string.lack_balance);
                    break;
                case 26:// 用户不存在/密码错误
                    msg = context.getResources().getString(R.string.username_or_password_error);
                    break;
                case 27:// 已领取
                    msg = context.getResources().getString(R.string.have_get_package);
                    break;
                case 28:// 参数错误
                    msg = context.getResources().getString(R.string.para_error);
                    break;
                case 29:// 内容不合法或不存在
                    msg = context.getResources().getString(R.string.content_error);
                    break;
                case 30:// 已绑定该APP！
                    msg = context.getResources().getString(R.string.have_bind);
                    break;
                case 31:// 验证码错误或者过期！
                    msg = context.getResources().getString(R.string.sms_error);
                    break;
                case 32:// 登录失败！
                    msg = context.getResources().getString(R.string.login_error);
                    break;
                // Type 33 gets the same text and needLogin flag as types 13 to 19.
                case 33:
                    msg = context.getResources().getString(R.string.token_error);
                    needLogin = true;
                    break;
                case 34:// 注册失败， 用户账户已经存在！
                    msg = context.getResources().getString(R.string.user_have_exist);
                    break;
                case 35:// 注册失败
                    msg = context.getResources().getString(R.string.register_fail2);
                    break;
                case 36:// 退出失败！
                    msg = context.getResources().getString(R.string.logout_fail);
                    break;
                case 37:// 账户昵称重复!
                    msg = context.getResources().getString(R.string.nick_name_exist);
                    break;
                case 38:// 修改密码失败，请重新再试!
                    msg = context.getResources().getString(R.string.change_password_fail);
                    break;
                case 39:// 共享信息不存在!
                    msg = context.getResources().getString(R.string.share_not_exist);
                    break;
                case 40:// 该共享信息不允许评论!
                    msg = context.getResources().getString(R.string.share_not_allow_comment);
                    break;
                case 41:// 该共享信息不允许删除!
                    msg = context.getResources().getString(R.string.share_not_allow_delete);
                    break;
                case 42:
                    msg = context.getResources().getString(R.string.reported);
                    break;
                case 43:
                    msg = context.getResources().getString(R.string.fail_code);
                    break;
                case 44:// 参数错误,time过期!
                    msg = context.getResources().getString(R.string.arg_error_time);
                    break;
                case 45:
                    msg = context.getResources().getString(R.string.repeat_code);
                    break;
                // Reached only by type -1, so msg stays null here.
                default:
                    break;
            }
        }
        // msg is still null when code was empty or unknown; every branch below assigns it, so msg
        // is never null after construction.
        if (msg == null) {
            if (TextUtils.isEmpty(errorMessage)) {
                // With a null code this appends " (null)", since string concatenation renders null
                // that way.
                msg = context.getResources().getString(R.string.request_error) + " (" + code + ")";
            } else if (errorMessage.contains("Unable to resolve host")) {
                // A message containing the host-lookup failure text is replaced by a fixed
                // Chinese-language literal asking the user to check the network connection; it is
                // not a string resource and carries no code.
                msg = "网络连接异常，请检查网络连接";
            } else {
                // Any other server message is shown as is, with the code appended.
                msg = errorMessage + " (" + code + ")";
            }
        }
    }
}
