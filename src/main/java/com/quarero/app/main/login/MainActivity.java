/*
 * Login screen offering password login, SMS-code login and third-party login through the Weibo and
 * WeChat SDKs; each successful path saves the user and sends the local ACTION_LOGIN_SUCCESS
 * broadcast before finishing. loginMode decides what clickProcess does and how the two text
 * watchers gate processBtn; enablePWDLogin switches it, and onCreate ends in password mode. SMS
 * login, password reset and phone binding leave through startActivityForResult and come back
 * through onActivityResult, routed by the REQUEST_ constants. A WeChat code arrives as a
 * THIRD_LOGIN_ACTION broadcast, is exchanged for a token on WeChatAccessTokenThread and posted
 * back through handler; Weibo tokens arrive through SelfWbAuthListener. Both routes end in
 * thirdLogin.
 */
package com.quarero.app.main.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quarero.app.main.login.common.CodeType;
import com.quarero.app.main.login.common.Constant;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.HttpConnectionManager;
import com.quarero.app.main.login.net.entity.HttpResult;
import com.quarero.app.main.login.net.request.ReqCheckUser;
import com.quarero.app.main.login.net.request.ReqLoginPWD;
import com.quarero.app.main.login.net.request.ReqLoginSMS;
import com.quarero.app.main.login.net.request.ReqThirdLogin;
import com.quarero.app.main.login.net.response.ResCheckUser;
import com.quarero.app.main.login.net.response.ResLogin;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.app.main.login.utils.Utils;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.view.ClearAllEditText;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserVipInfo;
import com.quarero.carnet.util.Md5Util;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.quarero.carnet.m.main.fake.Small;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private TimaLoadingDialog loadingDialog;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Static, so it is shared by every instance of this activity; wechatLogin replaces it with a
	 * new instance on each tap.
	 */
	private static IWXAPI WXapi;
	private ImageView passwordTrigger;
	private Button processBtn;// 登录按钮
	private ClearAllEditText phoneNumberEdt;
	private ClearAllEditText passwordEdt;

	private String phoneNum;
	private String password;

	/**
	 * phoneDone and passwordDown cache each field's length check so that either watcher can decide
	 * the button state using the other field's last result.
	 */
	private boolean phoneDone;
	private boolean passwordDown;

	private static final int LOGIN_MODE_SMS = 0;// 验证码登录
	private static final int LOGIN_MODE_PWD = 1;// 密码登录
	private static final int LOGIN_MODE_3RD = 2;// 三方登录
	/**
	 * These request codes must stay distinct, because onActivityResult routes on them alone.
	 */
	private final int REQUEST_LOGIN_SMS = 10;
	private final int REQUEST_RESET_PWD = 11;
	private final int REQUEST_RESET_3RD = 12;

	/**
	 * The receiver filter is built from this value and onReceive compares against it again, so
	 * both must use the same string.
	 */
	public  String THIRD_LOGIN_ACTION = "com.quarero.carnet.m.main.app.login.THIRD_LOGIN_ACTION";
	private String key = "key";
	/**
	 * weChat and xinLang are the appType values passed to thirdLogin, and are forwarded to
	 * BindPhoneActivity as "app_type" when the account has no bound phone.
	 */
	private String weChat = "WE_CHAT";
	private String xinLang = "WEI_BO";

	/**
	 * Starts as SMS, but onCreate switches to password mode at its end.
	 */
	private int loginMode = LOGIN_MODE_SMS;// 登录模式【验证码/密码】

	/**
	 * Created on the main thread with the activity, so runnables posted from
	 * WeChatAccessTokenThread run on the main thread.
	 */
	private Handler handler = new Handler();
	private WeChatAccessTokenThread weChatAccessTokenThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_login);

		// Must run first: the watchers and enablePWDLogin below use the views it looks up.
		initView();

		// 微博
		WbSdk.install(this, new AuthInfo(this, Constant.WEI_BO_APP_ID, "http://m.portal.example", "follow_app_official_microblog"));
		mSsoHandler = new SsoHandler(this);
		// Any stored token read here is replaced by the token delivered to
		// SelfWbAuthListener.onSuccess.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);

		// Starts disabled; the watchers and enablePWDLogin(false) are what enable it later.
		processBtn.setEnabled(false);
		editTextChangeListener();
		// 注册三方登录广播接收者
		thirdLoginBroadCastReceiver = new ThirdLoginBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(THIRD_LOGIN_ACTION);
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps'
		// broadcasts do not reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(thirdLoginBroadCastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(thirdLoginBroadCastReceiver, intentFilter);
		}
		// Runs after the watchers are attached, so clearing the password here goes through the
		// password watcher, which leaves the button disabled.
		enablePWDLogin(true);// 进入页面默认使用密码登录
	}

	public void initView() {
		passwordTrigger = (ImageView) findViewById(R.id.show_hide_pwd);
		processBtn = (Button) findViewById(R.id.process_btn);
		phoneNumberEdt = (ClearAllEditText) findViewById(R.id.phone_number_edt);
		passwordEdt = (ClearAllEditText) findViewById(R.id.password_edt);

		// 用户协议
		initAgreementView();
	}

	private void initAgreementView() {
		TextView agreementView = (TextView) findViewById(R.id.agreement_tv);
		SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.login_agreement));
		ClickableSpan span = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				try {
					// The page address is URL-encoded because it travels as the value of the url
					// query parameter; "utf-8" is a standard charset, so the catch is not expected
					// to run.
					Small.openUri("h5/main?url=" + URLEncoder
							.encode(TimaConfig.hosts().HOST_PAY + "/bs_pay/disclaimer.html", "utf-8"), MainActivity.this);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				// Only the colour is set and super is not called, so the span text is coloured
				// without ClickableSpan's default underline.
				ds.setColor(Color.parseColor("#FF933A"));
			}
		};
		// Fixed offsets: the span covers characters 12 to 20 of login_agreement, end exclusive, so
		// the string must have at least 21 characters or setSpan throws.
		builder.setSpan(span, 12, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what lets the ClickableSpan receive taps on the TextView.
		agreementView.setMovementMethod(LinkMovementMethod.getInstance());
		agreementView.setText(builder);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		if (thirdLoginBroadCastReceiver != null) unregisterReceiver(thirdLoginBroadCastReceiver);
	}

	/**
	 * 返回上级菜单
	 */
	public void clickBack(View view) {
		closeSoft();
		finish();
	}

	public void clickShowPWD(View view) {
		// checked is true while the password is visible; the tap switches to the other mode and
		// swaps the icon to match, then puts the cursor back after the last character.
		boolean checked = passwordEdt.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance());
		passwordEdt.setTransformationMethod(checked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod
				.getInstance());
		passwordTrigger.setImageResource(checked ? R.drawable.hide_password : R.drawable.display_password);
		String pswtext = passwordEdt.getText().toString();
		if (!TextUtils.isEmpty(pswtext)) {
			passwordEdt.setSelection(pswtext.length());
		}
	}

	/**
	 * 忘记密码
	 */
	public void clickForgetPWD(View view) {
		// The analytics event is logged whether or not the number passes the check.
		if (isCorrectPhoneNum()) forgetPassword();
		MobclickAgent.onEvent(this, "click_forget_pwd");
	}

	public void clickLoginPWD(View view) {
		enablePWDLogin(true);
		MobclickAgent.onEvent(this, "click_pwd_login");
	}

	public void clickLoginVerifyCode(View view) {
		enablePWDLogin(false);
		MobclickAgent.onEvent(this, "click_verification_login");
	}

	private void enablePWDLogin(boolean isLoginPWD) {
		loginMode = isLoginPWD ? LOGIN_MODE_PWD : LOGIN_MODE_SMS;
		findViewById(R.id.password_login_tv).setVisibility(isLoginPWD ? View.GONE : View.VISIBLE);
		findViewById(R.id.sms_login_hint_tv).setVisibility(isLoginPWD ? View.GONE : View.VISIBLE);
		findViewById(R.id.layout_sms_login).setVisibility(isLoginPWD ? View.VISIBLE : View.GONE);
		findViewById(R.id.password_rl).setVisibility(isLoginPWD ? View.VISIBLE : View.GONE);
		findViewById(R.id.password_rl_line).setVisibility(isLoginPWD ? View.VISIBLE : View.GONE);
		processBtn.setText(getString(isLoginPWD ? R.string.login : R.string.get_verification));
        // In password mode the cleared text fires the password watcher, which disables the button.
        // In SMS mode the state is set directly, since the phone watcher only fires when the text
        // changes: for example, 11 characters already typed enables it right away.
        if(isLoginPWD) {
            passwordEdt.setText("");
        } else {
            boolean phoneNumComplete = phoneNumberEdt.getEditableText().toString().length() == 11;
            processBtn.setEnabled(phoneNumComplete);
            processBtn.setBackground(ContextCompat.getDrawable(this, phoneNumComplete ? R.drawable.btn_selector_enabled : R.drawable
                    .btn_selector));
        }
	}


	public void clickWechatLogin(View view) {
		wechatLogin();
		MobclickAgent.onEvent(this, "click_wechat_login");
	}

	public void clickWeiboLogin(View view) {
		mSsoHandler.authorize(new SelfWbAuthListener());
		MobclickAgent.onEvent(this, "click_microblog_login");
	}

	public void clickProcess(View view) {
		// Password mode sends the login request at once; SMS mode first opens the verification
		// screen.
		switch (loginMode) {
			case LOGIN_MODE_PWD:
				loginWithPWD();
				MobclickAgent.onEvent(this, "click_login");
				break;
			case LOGIN_MODE_SMS:
				loginWithSMS();
				MobclickAgent.onEvent(this, "click_get_verification");
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data can be null, for example when the started activity returns without a result;
		// verifyCode then stays null and both code-based cases below do nothing.
		String verifyCode = null;

		if (data != null) verifyCode = data.getStringExtra("verify_code");

		switch (requestCode) {
			case REQUEST_LOGIN_SMS:// 登录获取验证码
				if (resultCode == RESULT_OK && !TextUtils.isEmpty(verifyCode)) {
					doLoginWithSMS(verifyCode);// 发送验证码完成登录
				}
				break;
			case REQUEST_RESET_PWD:// 重设密码
				// The code and phoneNum go on to ForgetPasswordActivity without finishing this
				// screen, so the user returns here afterwards.
				if (resultCode == RESULT_OK && !TextUtils.isEmpty(verifyCode)) {
					Intent intent = new Intent(MainActivity.this, ForgetPasswordActivity.class);
					intent.putExtra("verify_code", verifyCode);
					intent.putExtra("phone_number", phoneNum);
					startActivity(intent);
				}
				break;
			case REQUEST_RESET_3RD:// 绑定手机
				// This case reads no code: RESULT_OK from BindPhoneActivity ends login here with
				// the same broadcast as the other paths.
				if (resultCode == RESULT_OK) {
					LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.quarero.carnet.ACTION_LOGIN_SUCCESS"));
					MainActivity.this.finish();
				}
				break;
		}
		// Every result, including the three handled above, is also handed to the Weibo SsoHandler
		// so its authorization can complete.
		if (mSsoHandler != null) mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	public void editTextChangeListener() {
		phoneNumberEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				phoneNum = s.toString().trim();
				// The length counts after trimming: "12345678901" with spaces around it still
				// gives 11 and sets phoneDone.
				phoneDone = phoneNum.length() == 11;
				switch (loginMode) {
					case LOGIN_MODE_PWD:
						processBtn.setEnabled(phoneDone && passwordDown);
						break;
					case LOGIN_MODE_SMS:
						processBtn.setEnabled(phoneDone);
						processBtn.setBackground(ContextCompat.getDrawable(MainActivity.this, phoneDone ? R.drawable
								.btn_selector_enabled : R.drawable.btn_selector));
						break;
				}
			}
		});
		passwordEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				password = s.toString().trim();
				// At least 6 characters after trimming; "12345" leaves the button disabled while
				// "123456" enables it once phoneDone is true. In SMS mode this watcher only
				// records the state.
				passwordDown = password.length() >= 6;
				switch (loginMode) {
					case LOGIN_MODE_PWD:
						processBtn.setEnabled(phoneDone && passwordDown);
						processBtn.setBackground(ContextCompat.getDrawable(MainActivity.this, phoneDone && passwordDown ? R
								.drawable.btn_selector_enabled : R.drawable.btn_selector));
						break;
				}
			}
		});
	}

	/**
	 * 校验手机号
	 */
	private boolean isCorrectPhoneNum() {
		// A null phoneNum, before any typing, counts as empty and gets the phoneNumber_null
		// message instead of the format error.
		boolean isCorrect = false;
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, getString(R.string.phoneNumber_null), Toast.LENGTH_LONG).show();
		} else if (!Utils.isMobileNumber(phoneNum)) {
			Toast.makeText(this, getString(R.string.phoneNumber_error), Toast.LENGTH_LONG).show();
		} else isCorrect = true;
		return isCorrect;
	}

	/**
	 * 校验密码
	 */
	private boolean isCorrectPassword() {
		boolean isCorrect = false;
		// The checks run in order and show one toast for the first failure: phone format, then
		// empty password, then Utils.isPassword.
		if (!Utils.isMobileNumber(phoneNum)) {
			Toast.makeText(this, getString(R.string.phoneNumber_error), Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, getString(R.string.password_null), Toast.LENGTH_LONG).show();
		} else if (!Utils.isPassword(password)) {
			Toast.makeText(this, getString(R.string.password_not_rule), Toast.LENGTH_LONG).show();
		} else isCorrect = true;
		return isCorrect;
	}

	/**
	 * 密码登录
	 */
	private void loginWithPWD() {
		if (isCorrectPassword()) {
			ReqLoginPWD reqLoginPwdInfo = new ReqLoginPWD();
			reqLoginPwdInfo.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
			reqLoginPwdInfo.userName = phoneNum;
			// The typed password is passed through Md5Util.stringToMD5 before it goes into the
			// request, and the phone number is sent as userName.
			reqLoginPwdInfo.password = Md5Util.stringToMD5(password);
			ApiManager.getInstance().loginPWD(reqLoginPwdInfo, new ApiCallback<ResLogin>() {

				@Override
				public void onStart() {
					showLoading();
				}

				@Override
				public void onStop() {
					hideLoading();
				}

				@Override
				public void onSuccess(ResLogin info, boolean isCache) {
					// The callback can arrive after the screen has begun finishing; then nothing
					// is shown or saved.
					if (!isFinishing()) {
						closeSoft();// 隐藏键盘
						hideLoading();
						if (info != null) {
							info.fill();
							saveUser(info.userInfo, info.userVipInfo);
						}
						// The success broadcast is sent even when info is null, in which case no
						// user is saved.
						LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.quarero.carnet.ACTION_LOGIN_SUCCESS"));
						MainActivity.this.finish();
					}
				}

				@Override
				public void onFailed(Response reqBase) {
					if (!isFinishing()) {
						hideLoading();
						ApiErrorCodeChecker.check(MainActivity.this, reqBase, reqBase.returnErrMsg,
								(errorCode, errorDesc) -> Toast.makeText(MainActivity.this, errorDesc, Toast.LENGTH_LONG).show());
					}
				}
			});
		}
	}

	/**
	 * 点击获取验证码登录
	 */
	private void loginWithSMS() {
		if (isCorrectPhoneNum()) startToVerify(phoneNum, CodeType.LOGIN, REQUEST_LOGIN_SMS);
	}

	/**
	 * 发送验证码完成登录
	 */
	private void doLoginWithSMS(String verificationCode) {
		ReqLoginSMS reqLoginSMSInfo = new ReqLoginSMS();
		reqLoginSMSInfo.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
		reqLoginSMSInfo.mobileNo = phoneNum;
		reqLoginSMSInfo.verificationCode = verificationCode;
		ApiManager.getInstance().loginSMS(reqLoginSMSInfo, new ApiCallback<ResLogin>() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onStop() {
				hideLoading();
			}

			@Override
			public void onSuccess(ResLogin info, boolean isCache) {
				if (!isFinishing()) {
					closeSoft();// 隐藏键盘
					hideLoading();
					if (info != null) {
						info.fill();
						saveUser(info.userInfo, info.userVipInfo);
						// A new user also gets FansInfoActivity opened before this screen
						// finishes.
						if (info.newUser) {
							startActivity(new Intent(MainActivity.this, FansInfoActivity.class));
						}
					}
					LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.quarero.carnet.ACTION_LOGIN_SUCCESS"));
					MainActivity.this.finish();
				}
			}

			@Override
			public void onFailed(Response reqBase) {
				if (!isFinishing()) {
					hideLoading();
					ApiErrorCodeChecker.check(MainActivity.this, reqBase, reqBase.returnErrMsg,
							(errorCode, errorDesc) -> Toast.makeText(MainActivity.this, errorDesc, Toast.LENGTH_LONG).show());
				}
			}
		});
	}

	/**
	 * 忘记密码
	 */
	private void forgetPassword() {
		ReqCheckUser reqPwdInfo = new ReqCheckUser();
		reqPwdInfo.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
		reqPwdInfo.mobileNo = phoneNum;
		ApiManager.getInstance().checkUser(reqPwdInfo, new ApiCallback<ResCheckUser>() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onStop() {
				hideLoading();
			}

			@Override
			public void onSuccess(ResCheckUser info, boolean isCache) {
				// A null response or userExist false shows user_not_exist; only an existing user
				// goes on to verification with REQUEST_RESET_PWD.
				if (info != null && info.userExist) startToVerify(phoneNum, CodeType.PASSWORD, REQUEST_RESET_PWD);
				else Toast.makeText(MainActivity.this, R.string.user_not_exist, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailed(Response reqBase) {
				if (!isFinishing()) {
					hideLoading();
					ApiErrorCodeChecker.check(MainActivity.this, reqBase, reqBase.returnErrMsg);
				}
			}
		});
	}

	/**
	 * VIP info is saved only together with a non-null user.
	 */
	public void saveUser(User user, UserVipInfo userVipInfo) {
		if (user != null) {
			UserManage.getInstance().saveUser(user);
			UserManage.getInstance().saveUserVipInfo(userVipInfo);
		}
	}

	private void wechatLogin() {
		// registerApp and the auth request run only when the WeChat app is installed. Nothing here
		// waits for the reply; ThirdLoginBroadCastReceiver acts on a later THIRD_LOGIN_ACTION
		// broadcast.
		WXapi = WXAPIFactory.createWXAPI(this, TimaConfig.keys().WX_APP_ID, true);
		if (WXapi.isWXAppInstalled()) {
			WXapi.registerApp(TimaConfig.keys().WX_APP_ID);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "appstate";
			WXapi.sendReq(req);
		} else {
			Toast.makeText(this, getString(R.string.not_install_we_chat), Toast.LENGTH_LONG).show();
		}
	}

	// 三方登录
	private ThirdLoginBroadCastReceiver thirdLoginBroadCastReceiver;

	public class ThirdLoginBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(THIRD_LOGIN_ACTION)) {
				Bundle bundle = intent.getExtras();
				if (bundle == null) return;
				// A missing login way defaults to 1, the only value handled. A missing code
				// defaults to 0, the success case, and any other code is ignored without a
				// message.
				int loginWay = bundle.getInt(Constant.THIRD_LOGIN_WAY, 1);
				switch (loginWay) {
					case 1:
						int code = bundle.getInt("code", 0);
						switch (code) {
							case 0:// 成功回调
								// Loading is shown before the thread starts; the thread's non-200
								// branch hides it, and otherwise thirdLogin's callbacks do.
								showLoading();
								String firstCode = bundle.getString(Constant.THIRD_LOGIN_FIRST_CODE);
								// The field keeps only the latest thread; a second broadcast
								// starts another one.
								weChatAccessTokenThread = new WeChatAccessTokenThread(firstCode);
								weChatAccessTokenThread.start();
								break;
						}
						break;
				}
			}
		}
	}

	//微博授权回调接口
	private class SelfWbAuthListener implements WbAuthListener {
		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs through runOnUiThread so the toast and the request start on the main
					// thread. An invalid session shows webo_fail instead of logging in.
					mAccessToken = token;
					if (mAccessToken.isSessionValid()) {
						String access_token = mAccessToken.getToken();
						String uid = mAccessToken.getUid();
						thirdLogin(access_token, uid, xinLang);
					}
					else {
						Toast.makeText(MainActivity.this, getString(R.string.webo_fail), Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		@Override
		public void cancel() {

		}

		@Override
		public void onFailure(WbConnectErrorMessage errorMessage) {
			// Shows the SDK's own error text.
			Toast.makeText(MainActivity.this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// 第三方登陆
	private void thirdLogin(String accessToken, String appUid, String appType) {
		ReqThirdLogin reqThirdLoginInfo = new ReqThirdLogin();
		reqThirdLoginInfo.accessToken = accessToken;
		reqThirdLoginInfo.appType = appType;
		reqThirdLoginInfo.appUid = appUid;
		reqThirdLoginInfo.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
		ApiManager.getInstance().thirdLogin(reqThirdLoginInfo, new ApiCallback<ResLogin>() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onStop() {
				hideLoading();
			}

			@Override
			public void onSuccess(ResLogin info, boolean isCache) {
				if (!isFinishing()) {
					hideLoading();
					if (info != null) {
						info.fill();
						// 判断是否绑定手机
						if (info.bindMobileNo) {
							saveUser(info.userInfo, info.userVipInfo);
							LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.quarero.carnet.ACTION_LOGIN_SUCCESS"));
							MainActivity.this.finish();
						} else {
							Intent intent = new Intent(MainActivity.this, BindPhoneActivity.class);
							intent.putExtra("app_type", reqThirdLoginInfo.appType);
							intent.putExtra("app_uid", reqThirdLoginInfo.appUid);
							startActivityForResult(intent, REQUEST_RESET_3RD);
						}
					}
				}
			}

			@Override
			public void onFailed(Response reqBase) {
				if (!isFinishing()) {
					hideLoading();
					ApiErrorCodeChecker.check(MainActivity.this, reqBase, reqBase.returnErrMsg);
				}
			}
		});
	}

	private class WeChatAccessTokenThread extends Thread {

		private String code;

		public WeChatAccessTokenThread(String code) {
			this.code = code;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<>();
			map.put("appid", TimaConfig.keys().WX_APP_ID);
			map.put("secret", TimaConfig.keys().WX_APP_SECRET);
			map.put("code", code);
			map.put("grant_type", "authorization_code");
			// The blocking request runs on this worker thread; the result is posted through
			// handler because the toast, thirdLogin and hideLoading must run on the main thread.
			final HttpResult httpResult = HttpConnectionManager.getInstance().get(map);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// This local code is the HTTP status and hides the field of the same name. On
					// 200, optString gives "" for a missing key; any other status shows the raw
					// result text.
					int code = httpResult.getCode();
					String result = httpResult.getResult();
					if (code == 200) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String access_token = jsonObject.optString("access_token");
							String openid = jsonObject.optString("openid");
							thirdLogin(access_token, openid, weChat);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
						hideLoading();
					}
				}
			});
		}
	}

	/**
	 * 隐藏输入法
	 */
	private void closeSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever field has focus;
		// nothing happens if the service is null.
		if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * 去短信验证页面
	 */
	private void startToVerify(String phone, String type, int requestCode) {
		// VerificationActivity gets the number and code type; the code it returns is read as
		// "verify_code" in onActivityResult.
		Intent intent = new Intent(this, VerificationActivity.class);
		intent.putExtra("phone_number", phone);
		intent.putExtra("type", type);
		startActivityForResult(intent, requestCode);
	}

	// 加载框显示
	private void showLoading() {
		if (!isFinishing()) {
			// The dialog is created once and reused for every later request.
			if (loadingDialog == null) loadingDialog = new TimaLoadingDialog(this, null);
			loadingDialog.show();
		}
	}

	// 加载框隐藏
	private void hideLoading() {
		// A dialog that is already hidden, or never created, is left alone.
		if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
	}

}
