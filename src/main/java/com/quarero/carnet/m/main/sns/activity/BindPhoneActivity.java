/*
 * Screen that links a phone number to a third-party login identity passed in through intent
 * extras. The user types a number and taps to get an SMS code, which sends a signed request and
 * starts a countdown that locks that button; two text watchers keep the bind button enabled only
 * while both fields hold non-blank text. Submitting validates both inputs and posts the bind
 * request with the stored device token. On success it saves the returned profile to preferences,
 * passes name, token and nickname to TransferManager, and hands result code 10 back to the caller
 * before finishing.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quarero.carnet.base.config.AppConfig2;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.Validator;
import com.quarero.carnet.m.main.common.constant.CommonConstants;
import com.quarero.carnet.m.main.sns.constant.SmsType;
import com.quarero.carnet.m.main.sns.constant.ThirdLoginExtra;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.timastar.transfer.TransferManager;
import com.quarero.timastar.transfer.bean.UserInfo;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private Button bindButton;
	/**
	 * Read from the intent in onCreate and sent unchanged in the bind request; getStringExtra
	 * gives null when the caller omits an extra.
	 */
	private String appType;
	private String appUid;
	/**
	 * Returned through setResult after a successful bind, so the caller receives code 10 with
	 * boolean true under "key".
	 */
	private int resultCode = 10;
	private String extraKey = "key";
	/**
	 * Per-field flags kept by the text watchers; the bind button follows their conjunction, so
	 * each watcher re-checks both flags, not just its own.
	 */
	private boolean phoneValid = false;
	private boolean codeValid = false;
	LoadingDialog loadingDialog;

	private void addTextWatchers () {
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Blank after trimming counts as empty, e.g. "   " trims to length 0 and keeps the
				// bind button disabled.
				if (editable.toString().trim().length() > 0) {
					phoneValid = true;
				} else {
					phoneValid = false;
				}

				if (phoneValid && codeValid) {
					bindButton.setEnabled(true);
				} else {
					bindButton.setEnabled(false);
				}
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().trim().length() > 0) {
					codeValid = true;
				} else {
					codeValid = false;
				}

				if (phoneValid && codeValid) {
					bindButton.setEnabled(true);
				} else {
					bindButton.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 绑定点击事件到对应的view 
	 */
	private void bindClickListeners () {
		backLayout.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
	}

	/**
	 * 请求短信验证码
	 */
	private void requestVerifyCode () {
		// Only emptiness is checked here; the phone number's format is validated by checkInputs at
		// submit time.
		if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
			ToastUtil.show(BindPhoneActivity.this, getString(R.string.phoneNumber_null));
			return;
		}
		// Button is locked and greyed before the request goes out, so repeat taps cannot send more
		// codes until onFinish restores it.
		getCodeButton.setEnabled(false);
		getCodeButton.setBackgroundResource(R.drawable.gray_arc_shape);
		getCodeButton.setTextColor(getResources().getColor(R.color.gray_head_text));
		sendSmsVerifyCode();
		// The countdown starts whatever the SMS request's outcome; each 1000 ms tick shows whole
		// seconds left, e.g. 59999 ms gives 59999 / 1000 = 59 followed by the re-get label.
		CountDownTimer timer = new CountDownTimer(CommonConstants.COUNT_DOWN_MILLIS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				final String countDownTime = String.format("%s%s",
                        millisUntilFinished / 1000, getString(R.string.s_re_get));
				getCodeButton.setText(countDownTime);
			}

			@Override
			public void onFinish() {
				// Restores the enabled state, label, background and text colour that were changed
				// when the request was sent.
				getCodeButton.setEnabled(true);
				getCodeButton.setText(getString(R.string.get_verification));
				getCodeButton.setBackgroundResource(R.drawable.yellow_arc_shape);
				getCodeButton.setTextColor(BindPhoneActivity.this.getResources().getColor(R.color.header_yellow));
			}
		};
		timer.start();
	}

	/**
	 * 校验手机号码和验证码
	 * @return 输入是否有效
	 */
	private boolean checkInputs () {
		// Checks run in order and stop at the first failure, showing one toast: empty phone, bad
		// phone format, empty code, then code length; e.g. a valid phone with code "12345" fails
		// the last check because the trimmed code must be exactly 6 characters.
		boolean ret = false;
		if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
			ToastUtil.show(BindPhoneActivity.this, getString(R.string.phoneNumber_null));
		} else if (!Validator.isPhoneNumber(phoneEdit.getText().toString().trim())) {
			ToastUtil.show(BindPhoneActivity.this, getString(R.string.phoneNumber_error));
		} else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
			ToastUtil.show(BindPhoneActivity.this, getString(R.string.verification_null));
		} else if (codeEdit.getText().toString().trim().length() != 6) {
			ToastUtil.show(BindPhoneActivity.this, getString(R.string.code_error));
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSmsVerifyCode () {
		Request.GetSmsVerifyCode request = new Request.GetSmsVerifyCode();
		request.phoneNo = phoneEdit.getText().toString().trim();
		request.type = SmsType.BIND_PHONE_NO.toString();
		request.appKey = AppConfig2.current.getAppKey();
		// Timestamp is epoch milliseconds as a string; this same string feeds sign below, so
		// phoneNo, type and timestamp must all be set before signing and left unchanged after.
		request.timestamp = String.valueOf(System.currentTimeMillis());
		request.sign = ApiClient.getInstance().sign(request.phoneNo, request.type, request.timestamp);
		ApiClient.getInstance().getSmsVerifyCode(request, new ApiCallback2<Response>() {

			@Override
			public void onSuccess(Response response, boolean isClientParseError) {
				// Replies can arrive after the user has left; the isFinishing check skips toasts
				// and UI work on a closing activity.
				if (!isFinishing()) {
					ToastUtil.show(BindPhoneActivity.this, getString(R.string.get_verification_success));
				}
			}

			@Override
			public void onError(Response response) {
				super.onError(response);
				if (!isFinishing()) {
					ApiErrorHandler.handle(BindPhoneActivity.this, response, null);
				}
			}
		});
	}

	/**
	 * 提交绑定手机号的请求
	 */
	private void submitBind () {
		// Nothing is sent and no dialog is shown unless checkInputs passes; it has already shown
		// the toast explaining the failure.
		if (checkInputs()){
			loadingDialog.show();
			Request.BindPhoneNo request = new Request.BindPhoneNo();
			request.appType = appType;
			request.appUid = appUid;
			// The device token is whatever is stored in preferences under "token", sent as is.
			request.deviceToken = PreferenceHelper.getInstance(this).getString("token");
			request.phoneNo = phoneEdit.getText().toString().trim();
			request.verifyCode = codeEdit.getText().toString().trim();
			ApiClient.getInstance().bindPhoneNo(request, new ApiCallback2<Response.BindPhoneNo>() {
				@Override
				public void onSuccess(Response.BindPhoneNo response, boolean isClientParseError) {
					if (!isFinishing()) {
						// The dialog is dismissed on both the success and error paths, so it does
						// not stay up after a reply.
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// The profile is saved only when the response and its userInfo are
						// present; either way the success result below is still returned.
						if (response != null) {
							Response.UserInfo info = response.userInfo;
							if (info != null) {
								// Writes eight profile fields; ChangeNickNameActivity later reads
								// back the user token, user name and nickname stored here.
								PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(BindPhoneActivity.this);
								preferenceHelper.putString(UserPrefKey.GENDER.toString(), info.gender);
								preferenceHelper.putString(UserPrefKey.INTRODUCTION.toString(), info.introduction);
								preferenceHelper.putString(UserPrefKey.LOGO_URL.toString(), info.logoUrl);
								preferenceHelper.putString(UserPrefKey.USER_NICK_NAME.toString(), info.nickName);
								preferenceHelper.putString(UserPrefKey.REAL_NAME.toString(), info.realName);
								preferenceHelper.putString(UserPrefKey.USER_ID.toString(), info.userId);
								preferenceHelper.putString(UserPrefKey.USER_NAME.toString(), info.userName);
								preferenceHelper.putString(UserPrefKey.USER_TOKEN.toString(), info.userToken);

								// Only user name, token and nickname go to TransferManager; the
								// other fields stay in preferences only.
								final UserInfo bindinfo = new UserInfo();
								bindinfo.setUserName(info.userName);
								bindinfo.setUserToken(info.userToken);
								bindinfo.setNickName(info.nickName);

								TransferManager.getInstance().updateUserInfo(bindinfo);
							}
						}

						// This intent is only the result payload for setResult; it is never
						// started.
						Intent intent = new Intent(BindPhoneActivity.this,
								LoginSnsActivity.class);
						intent.putExtra(extraKey, true);
						setResult(resultCode, intent);
						finish();
					}

				}

				@Override
				public void onError(Response response) {
					super.onError(response);
					if (!isFinishing()) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						ApiErrorHandler.handle(BindPhoneActivity.this, response, null);
					}
				}
			});
		}
	}

	@Override
	public void initViews () {
		super.initViews();
		// backLayout is assigned after super.initViews and before bindClickListeners, which
		// attaches the click listener to it.
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		phoneEdit = (EditText) findViewById(R.id.my_phone_edt);
		codeEdit = (EditText) findViewById(R.id.verification_code_edt);
		getCodeButton = (Button) findViewById(R.id.get_verification_btn);
		bindButton = (Button) findViewById(R.id.bind_phone_btn);
		titleView.setText(getString(R.string.bind_phone));
	}

	@Override
	public void onClick (View v) {
		switch (v.getId()) {
			case R.id.get_verification_btn:
				requestVerifyCode();
				break;
			case R.id.bind_phone_btn:
				submitBind();
				break;
			// Back closes the screen without calling setResult, so the caller gets no success
			// extra.
			case R.id.back_rl:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// setContentView must come before initViews because findViewById searches the inflated
		// layout, and bindClickListeners needs the views that initViews found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_bind_phone);
		initViews();
		bindClickListeners();

		appType = getIntent().getStringExtra(ThirdLoginExtra.APP_TYPE.toString());
		appUid = getIntent().getStringExtra(ThirdLoginExtra.APP_UID.toString());
		loadingDialog = new LoadingDialog(this, getString(R.string.progress_wait), false);
		// The button starts disabled and the watchers are attached afterwards; they change it only
		// once the user edits a field.
		bindButton.setEnabled(false);
		addTextWatchers();
	}
}
