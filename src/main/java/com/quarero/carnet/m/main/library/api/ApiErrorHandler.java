/*
 * Turns a failed API Response into user feedback based on its returnErrCode. Session codes open a
 * re-login dialog, known codes show a matching string resource as a toast, and the rest show the
 * caller's fallback message or a generic request-error string. A missing response or empty code is
 * reported as a network error. With the four-argument entry a caller can take over the session
 * codes through ErrorHandleInterface, which then receives the code and a ready message instead of
 * the dialog.
 */
package com.quarero.carnet.m.main.library.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;

import com.quarero.carnet.dialog.ConfirmDialog;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.library.api.bean.Response;
import com.quarero.carnet.m.main.sns.activity.LoginSnsActivity;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.timastar.transfer.TransferManager;

public class ApiErrorHandler {

	/**
	 * 默认错误处理
	 * 
	 * @param context
	 *            上下文
	 * @param response
	 *            返回参数
	 * @param defaultErrorString
	 *            自定义错误信息
	 */
	private static void defaultErrorHandle(final Context context, Response response, String defaultErrorString) {
		// Switching on a null String throws, so this is only called from the public entry points,
		// which check the code first.
		switch (response.returnErrCode) {
		// VC_1006 and the token codes below end in the same re-login dialog here; only the
		// four-argument entry tells them apart.
		case "VC_1006":// 重复登录
			reLogin(context);
			break;
		case "CARNET_0001":
		case "CARNET_0002":
		case "CARNET_0003":
		case "VC_0002":
		case "VC_0003":
		case "VC_0004":
		case "VC_1005":// token过期
			reLogin(context);
			break;
		// Each listed code maps to one string resource, and codes in the same case group share a
		// message.
		case "VC_1007":
			ToastUtil.show(context, context.getResources().getString(R.string.user_have_exist));
			break;
		case "CARNET_2000":
			ToastUtil.show(context, context.getResources().getString(R.string.username_or_password_error));
			break;
		case "CARNET_1008":
			ToastUtil.show(context, context.getResources().getString(R.string.device_not_bind));
			break;
		case "CARNET_1009":
			ToastUtil.show(context, context.getResources().getString(R.string.remote_fail));
			break;
		case "CARNET_1010":
			ToastUtil.show(context, context.getResources().getString(R.string.lack_balance));
			break;
		// Fallback rule shared by several codes and the default branch: a null or empty
		// defaultErrorString shows the request_error text, otherwise the caller's text is shown.
		case "0000":
		case "0001":
			ToastUtil.show(context, defaultErrorString == null || defaultErrorString.equals("")
					? context.getResources().getString(R.string.request_error) : defaultErrorString);
			break;
		case "VC_0000":
		case "CARNET_0000":
		case "CARNET_1004":
		case "CARNET_1005":
		case "CARNET_1006":
		case "CARNET_1007":
			ToastUtil.show(context, defaultErrorString == null || defaultErrorString.equals("")
					? context.getResources().getString(R.string.request_error) : defaultErrorString);
			break;
		case "VC_0001":
			ToastUtil.show(context, context.getResources().getString(R.string.para_error));
			break;
		case "VC_0005":
			ToastUtil.show(context, context.getResources().getString(R.string.content_error));
			break;
		case "VC_1001":
			ToastUtil.show(context, defaultErrorString == null || defaultErrorString.equals("")
					? context.getResources().getString(R.string.request_error) : defaultErrorString);
			break;
		case "VC_1002":
			ToastUtil.show(context, context.getResources().getString(R.string.have_bind));
			break;
		case "VC_1003":
			ToastUtil.show(context, context.getResources().getString(R.string.sms_error));
			break;
		case "VC_1004":
			ToastUtil.show(context, context.getResources().getString(R.string.login_error));
			break;
		case "VC_1008":
			ToastUtil.show(context, context.getResources().getString(R.string.register_fail2));
			break;
		case "VC_1009":
			ToastUtil.show(context, context.getResources().getString(R.string.logout_fail));
			break;
		case "VC_1010":
			ToastUtil.show(context, context.getResources().getString(R.string.nick_name_exist));
			break;
		case "VC_1011":
			ToastUtil.show(context, context.getResources().getString(R.string.change_password_fail));
			break;
		case "VC_2001":
			ToastUtil.show(context, defaultErrorString == null || defaultErrorString.equals("")
					? context.getResources().getString(R.string.request_error) : defaultErrorString);
			break;
		case "VC_2002":
			ToastUtil.show(context, context.getResources().getString(R.string.share_not_exist));
			break;
		case "VC_2003":
			ToastUtil.show(context, context.getResources().getString(R.string.share_not_allow_comment));
			break;
		case "VC_2004":
			ToastUtil.show(context, context.getResources().getString(R.string.share_not_allow_delete));
			break;
		case "VC_2008":
			ToastUtil.show(context, context.getResources().getString(R.string.publish_not_allow));
			break;
		case "VC_3001":
			ToastUtil.show(context, context.getResources().getString(R.string.reported));
			break;
		case "VC_3002":
		case "VC_3003":
			ToastUtil.show(context, defaultErrorString == null || defaultErrorString.equals("")
					? context.getResources().getString(R.string.request_error) : defaultErrorString);
			break;
		case "VC_3006":
			ToastUtil.show(context, context.getResources().getString(R.string.reported_not_allow));
			break;
		case "VC_3007":
			ToastUtil.show(context, context.getResources().getString(R.string.comment_not_allow));
			break;
		// Any unlisted code, such as the -500 that ApiMainManager assigns to transport failures,
		// uses the fallback message.
		default:
			ToastUtil.show(context, defaultErrorString == null || defaultErrorString.equals("")
					? context.getResources().getString(R.string.request_error) : defaultErrorString);
			break;
		}

	}

	/**
	 * 错误处理入口
	 * 
	 * @param context
	 *            上下文
	 * @param response
	 *            返回参数
	 * @param defaultErrorString
	 *            自定义错误信息
	 */
	public static void errorCodeHandle(Context context, Response response, String defaultErrorString) {
		// Responses that ApiMainManager builds for an empty body or a non-2xx status carry no
		// code, so they land here as a network error.
		if (response == null || response.returnErrCode == null || response.returnErrCode.equals("")) {
			ToastUtil.show(context, context.getResources().getString(R.string.network_error));
		} else
			defaultErrorHandle(context, response, defaultErrorString);
	}

	/**
	 * 错误处理入口
	 * 
	 * @param context
	 *            上下文
	 * @param response
	 *            返回参数
	 * @param defaultErrorString
	 *            自定义错误信息
	 * @param errorHandleInterface
	 *            返回错误码
	 */
	public static void errorCodeHandle(Context context, Response response, String defaultErrorString,
			ErrorHandleInterface errorHandleInterface) {
		if (response == null || response.returnErrCode == null || response.returnErrCode.equals("")) {
			ToastUtil.show(context, context.getResources().getString(R.string.network_error));
		} else {
			// Without a handler interface this behaves like the three-argument entry.
			if (errorHandleInterface != null) {
				switch (response.returnErrCode) {
				case "CARNET_0001":
				case "CARNET_0002":
				case "CARNET_0003":
				case "VC_0002":
				case "VC_0003":
				case "VC_0004":
				case "VC_1005":
					// The caller receives the code and the token_invalid text; no dialog is shown
					// and no stored user data is cleared.
					errorHandleInterface.errorHandle(response.returnErrCode,
							context.getResources().getString(R.string.token_invalid));
					break;
				// A repeat login yields the re_login_user text instead.
				case "VC_1006":
					errorHandleInterface.errorHandle(response.returnErrCode,
							context.getResources().getString(R.string.re_login_user));
					break;
				default:
					defaultErrorHandle(context, response, defaultErrorString);
					break;
				}
			} else {
				defaultErrorHandle(context, response, defaultErrorString);
			}
		}
	}

	/**
	 * SNS重复登录处理
	 * 
	 * @param context
	 *            上下文
	 */
	public static void reLogin(Context context) {
		// Cancel only dismisses the dialog; confirm also logs the user out locally and opens the
		// login screen with the given context.
		final ConfirmDialog timaDialog = new ConfirmDialog(context);
		timaDialog.setGravity(Gravity.CENTER);
		timaDialog.setTextSize(20.0F);
		// Arguments are a null title, the invalid-login message, the cancel label and listener,
		// then the confirm label and listener.
		timaDialog.setContent(null, context.getResources().getString(R.string.login_invalid),
				context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						timaDialog.dismiss();
					}
				}, context.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						timaDialog.dismiss();
						// SNS用户登出
						PreferenceHelper prefs = PreferenceHelper.getInstance(context);
						prefs.put(UserPrefKey.GENDER.toString(), "");
						prefs.put(UserPrefKey.INTRODUCTION.toString(), "");
						prefs.put(UserPrefKey.LOGO_URL.toString(), "");
						prefs.put(UserPrefKey.USER_NICK_NAME.toString(),
								"");
						prefs.put(UserPrefKey.REAL_NAME.toString(), "");
						prefs.put(UserPrefKey.USER_ID.toString(), 0);
						prefs.put(UserPrefKey.USER_NAME.toString(),
								"");
						prefs.put(UserPrefKey.USER_TOKEN.toString(),
								"");

						// Releases the TransferManager singleton before the login screen opens.
						TransferManager.getInstance().release();

						// 跳转至登录页面
						Intent intent = new Intent(context, LoginSnsActivity.class);
						context.startActivity(intent);
					}
                });
		timaDialog.show();
	}

	/**
	 * Lets a caller handle the session-expiry and repeat-login codes itself; only the
	 * four-argument errorCodeHandle uses it.
	 */
	public interface ErrorHandleInterface {
		/**
		 * @param code
		 *            错误码
		 * @param msg
		 *            自定义错误信息
		 */
		void errorHandle(String code, String msg);
	}
}
