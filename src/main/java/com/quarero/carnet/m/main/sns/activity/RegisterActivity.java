/*
 * Drives phone-number sign-up: the user enters a nickname, phone number, SMS code and password,
 * and the screen posts them to ApiClient to create an account. Four text watchers keep the
 * register button enabled only while every field holds non-blank text. Leaving the nickname field
 * starts a local check plus a remote sensitive-word check, which records its outcome in the shared
 * nickNameInvalid flag. Submitting runs validateInput first, then sends the request. On success it
 * stores the returned user data and finishes with a result for LoginSnsActivity.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.quarero.carnet.base.config.AppConfig2;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.common.constant.CommonConstants;
import com.quarero.carnet.m.main.sns.constant.SmsType;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.Validator;
import com.quarero.carnet.statistics.ActionEvent;
import com.quarero.carnet.statistics.ActionMonitor;
import com.quarero.timastar.transfer.TransferManager;
import com.quarero.timastar.transfer.bean.UserInfo;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created anew on each accepted code request; kept in a field so a failed SMS request can
	 * cancel it and reset the button early.
	 */
	CountDownTimer countDownTimer;
	/**
	 * Shared by the nickname check and the registration request; each shows it only if not already
	 * showing and dismisses it when its callback arrives.
	 */
	LoadingDialog loadingDialog;
	private Button getCodeButton;
	private Button registerButton;
	private ImageView passwordSwitch;
	private EditText nickNameEdit;
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private TextView namePrompt;
	private final String TAG = "RegisterActivity";
	/**
	 * Passed to setResult on successful registration, together with an intent carrying extraKey
	 * set to true.
	 */
	private int resultCode = 11;//注册结果码
	private boolean nameExists = false;
	private String extraKey = "key";
	/**
	 * Set by checkNickName, by the sensitive-word callback and by validateInput, and cleared on
	 * every nickname edit; submission is refused while it is true.
	 */
	private boolean nickNameInvalid = false;
	/**
	 * One flag per input, each true when that field's trimmed text is non-empty; all four must be
	 * true for the register button to be enabled.
	 */
	private boolean nameFilled = false;
	private boolean phoneFilled = false;
	private boolean codeFilled = false;
	private boolean passwordFilled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		bindClickListeners();
		addFocusListener();
		loadingDialog = new LoadingDialog(this, getString(R.string.progress_wait), false);
		// Starts disabled because all fields are empty; the watchers added next re-enable it once
		// every field has content.
		registerButton.setEnabled(false);
		addTextWatchers();
	}

	/**
	 * 初始化
	 */
	@Override
	public void initViews() {
		super.initViews();

		nickNameEdit = (EditText) findViewById(R.id.my_name_edt);
		phoneEdit = (EditText) findViewById(R.id.my_phone_edt);
		codeEdit = (EditText) findViewById(R.id.verification_code_edt);
		passwordEdit = (EditText) findViewById(R.id.password_edt);
		getCodeButton = (Button) findViewById(R.id.get_verification_btn);
		registerButton = (Button) findViewById(R.id.register_btn);
		passwordSwitch = (ImageView) findViewById(R.id.password_open_switch);
		namePrompt = (TextView) findViewById(R.id.my_name_prompt);

		titleView.setText(getString(R.string.register));
		rightView.setVisibility(View.GONE);


		// The hint is set in code, so it replaces any prompt text defined in the layout.
		namePrompt.setText("4-30个字符,支持中英文,数字,\"_\"或\"-\"");

	}

	/**
	 * 设置按钮点击监听
	 */
	public void bindClickListeners() {
		backView.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		passwordSwitch.setOnClickListener(this);
	}

	/**
	 * 监听输入框文字的变化,四个输入框都不为空时注册按钮可点击
	 */
	public void addTextWatchers() {
		// Each watcher updates only its own flag, then recomputes the button state from all four,
		// so the last edit to any field decides the state. Text that is only spaces counts as
		// empty, because the text is trimmed before the length test.
		nickNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Editing the name drops any earlier invalid verdict, so a stale rejection cannot
				// block submission. The name is checked again when focus leaves the field or when
				// the user submits.
				nickNameInvalid = false;

				if (editable.toString().trim().length() > 0) {
					nameFilled = true;
				} else {
					nameFilled = false;
				}

				if (nameFilled && phoneFilled && codeFilled && passwordFilled) {
					registerButton.setEnabled(true);
				} else {
					registerButton.setEnabled(false);
				}
			}
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

				if (editable.toString().trim().length() > 0) {
					phoneFilled = true;
				} else {
					phoneFilled = false;
				}

				if (nameFilled && phoneFilled && codeFilled && passwordFilled) {
					registerButton.setEnabled(true);
				} else {
					registerButton.setEnabled(false);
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
					codeFilled = true;
				} else {
					codeFilled = false;
				}

				if (nameFilled && phoneFilled && codeFilled && passwordFilled) {
					registerButton.setEnabled(true);
				} else {
					registerButton.setEnabled(false);
				}
			}
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().trim().length() > 0) {
					passwordFilled = true;
				} else {
					passwordFilled = false;
				}

				if (nameFilled && phoneFilled && codeFilled && passwordFilled) {
					registerButton.setEnabled(true);
				} else {
					registerButton.setEnabled(false);
				}
			}
		});

	}

	public void addFocusListener() {
		// Gaining focus restores black text, since a sensitive-word hit turns the name red. Losing
		// focus runs the full nickname check, including the remote call.
		nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nickNameEdit.setTextColor(getResources().getColor(R.color.black));
				} else {
					checkNickName();
				}

			}
		});
	}

	/**
	 * View的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get_verification_btn:
				requestVerificationCode();
				break;

			case R.id.password_open_switch:
				// When the field uses HideReturnsTransformationMethod, the password is visible, so
				// this branch masks it; otherwise it reveals it. The icon is swapped to match.
				if (passwordEdit.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance())) {
					//隐藏状态
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordSwitch.setImageResource(R.drawable.hide_password);
				} else {
					//显示状态
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordSwitch.setImageResource(R.drawable.display_password);
				}
				String password = passwordEdit.getText().toString();
				// Changing the transformation method moves the cursor, so it is put back at the
				// end of any existing text.
				if (!password.equals("")) {
					passwordEdit.setSelection(password.length());
				}
				break;


			case R.id.register_btn:
				submitRegister();
				break;

			case R.id.back_rl:
				// Back opens the login screen explicitly and finishes, instead of returning a
				// result as a successful registration does.
				startActivity(new Intent(RegisterActivity.this, LoginSnsActivity.class));
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 验证输入，稍后提交
	 */
	private boolean validateInput() {
		// Checks run in a fixed order and stop at the first failure, so the user sees one message
		// for the earliest problem: name, then phone, then code, then password.
		if (TextUtils.isEmpty(nickNameEdit.getText().toString())) {
			ToastUtil.show(this,getString(R.string.username_null));
			return false;
		}

		if (nameExists) {
			ToastUtil.show(this,getString(R.string.username_exist));
			return false;
		}
		//校验昵称合法性
		if (!Validator.isValidNickName(nickNameEdit.getText().toString())) {
			ToastUtil.show(this,getResources().getString(R.string.nick_name_error));
			nickNameInvalid = true;
		}
		// Also catches a verdict from an earlier focus-loss check, such as a sensitive-word hit,
		// even when the local format check just passed.
		if (nickNameInvalid) {
			ToastUtil.show(this,getString(R.string.nick_name_error));
			return false;
		}

		//昵称，不能为纯数字
		if (Validator.isAllDigits(nickNameEdit.getText().toString().trim())) {
			ToastUtil.show(this,getResources().getString(R.string.nick_name_can_not_number));
			return false;
		}
		if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
			ToastUtil.show(this,getString(R.string.phoneNumber_null));
			return false;
		}
		if (!Validator.isPhoneNumber(phoneEdit.getText().toString().trim())) {
			ToastUtil.show(this,getString(R.string.phoneNumber_error));
			return false;
		}

		if (TextUtils.isEmpty(codeEdit.getText().toString())) {
			ToastUtil.show(this,getString(R.string.verification_null));
			return false;
		}
		//判断验证码长度是否合法
		if (codeEdit.getText().toString().trim().length() != 6) {
			ToastUtil.show(this,getString(R.string.code_error));
			return false;
		}
		if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			ToastUtil.show(this,getString(R.string.password_null));
			return false;
		}
		//密码规则
		if (!Validator.isValidPassword(passwordEdit.getText().toString())) {
			ToastUtil.show(this,getString(R.string.password_not_rule));
			return false;
		}
		return true;
	}

	/**
	 * 请求发送验证码
	 */
	private void requestVerificationCode() {
		if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
			ToastUtil.show(this,getString(R.string.phoneNumber_null));
		} else if (!Validator.isPhoneNumber(phoneEdit.getText().toString().trim())) {
			ToastUtil.show(this,getString(R.string.phoneNumber_error));
		} else {
			// The button is disabled and greyed before the request is sent, so repeated taps
			// cannot send more SMS requests while the countdown runs.
			getCodeButton.setEnabled(false);
			getCodeButton.setBackgroundResource(R.drawable.gray_arc_shape);
			getCodeButton.setTextColor(getResources().getColor(R.color.gray_head_text));
			sendSmsCode();
			countDownTimer = new CountDownTimer(CommonConstants.VERIFY_CODE_COUNTDOWN_MILLIS, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division truncates, so 42,700 ms remaining shows as 42 followed by
					// the s_re_get string.
					String s = String.format("%s%s", millisUntilFinished / 1000, getString(R.string.s_re_get));
					getCodeButton.setText(s);
				}

				@Override
				public void onFinish() {
					// When the countdown ends, the button returns to its enabled yellow look and
					// its original label.
					getCodeButton.setEnabled(true);
					getCodeButton.setText(getString(R.string.get_verification));
					getCodeButton.setBackgroundResource(R.drawable.yellow_arc_shape);
					getCodeButton.setTextColor(getResources().getColor(R.color.header_yellow));
				}
			}.start();

		}
	}

	private void sendSmsCode() {
		Request.GetSmsVerifyCode request = new Request.GetSmsVerifyCode();
		request.phoneNo = phoneEdit.getText().toString().trim();
		// The sign is computed from phoneNo, type and timestamp, so these three must be set before
		// createSign is called.
		request.type = SmsType.REGISTER.toString();
		request.appKey = AppConfig2.AppKeyProvider.getAppKey();
		request.timestamp = String.valueOf(System.currentTimeMillis());
		request.sign = ApiClient.getInstance().createSign(request.phoneNo, request.type, request.timestamp);
		ApiClient.getInstance().getSmsVerifyCode(request, new ApiCallback2<Response>() {

			@Override
			public void onFailed(Response state) {
				super.onFailed(state);
				// Skips UI work when the callback arrives after the activity has started
				// finishing.
				if (!isFinishing()) {
					//用户已注册
					if (state != null && state.returnErrCode != null && state.returnErrCode.equals("VC_1007")) {
						ToastUtil.show(RegisterActivity.this,RegisterActivity.this.getResources().getString(R.string.user_have_exist));
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						getCodeButton.setEnabled(true);
						getCodeButton.setText(getString(R.string.get_verification));
						getCodeButton.setBackgroundResource(R.drawable.yellow_arc_shape);
						getCodeButton.setTextColor(getResources().getColor(R.color.header_yellow));
					} else {
						ApiErrorHandler.handle(RegisterActivity.this,state,null);
					}

				}
			}

			@Override
			public void onSuccess(Response response, boolean isCache) {
				if (!isFinishing()) {

					ToastUtil.show(RegisterActivity.this, getString(R.string.get_verification_success));

				}
			}


		});
	}

	/**
	 * 校验昵称
	 */
	private boolean checkNickName() {

		// Returns nickNameInvalid. On the branch that calls the server, the result arrives later
		// in the callback, so the value returned here is whatever the flag held before the
		// request. The focus listener ignores the return value.
		String nickName = nickNameEdit.getText().toString();
		//判空
		if (TextUtils.isEmpty(nickName)) {
			nickNameInvalid = true;
			ToastUtil.show(this,getResources().getString(R.string.username_null));
		} else if (!Validator.isValidNickName(nickName)) {
			//昵称合法性校验
			ToastUtil.show(this,getResources().getString(R.string.nick_name_error));
			nickNameInvalid = true;
		} else {
			//校验是否为纯数字
			if (Validator.isAllDigits(nickName)) {
				ToastUtil.show(this, getResources().getString(R.string.nick_name_can_not_number));
				nickNameInvalid = true;
			} else {
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}

				ApiClient.getInstance().isContainSensitiveWord(nickName.trim(), new ApiCallback2<Response.IsContainSensitiveWord>() {

					@Override
					public void onSuccess(Response.IsContainSensitiveWord state, boolean isCache) {
						if (!isFinishing()) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							// A null response is treated as no sensitive word found and clears the
							// flag.
							if (state != null) {
								if (state.containt) {
									nickNameEdit.setTextColor(getResources().getColor(R.color.red));
									nickNameInvalid = true;
									ToastUtil.show(RegisterActivity.this,getResources().getString(R.string.contain_sensitive_word));
								} else {
									nickNameEdit.setTextColor(getResources().getColor(R.color.black));
									nickNameInvalid = false;
								}
							} else
								nickNameInvalid = false;
						}
					}

					@Override
					public void onFailed(Response response) {
						super.onFailed(response);
						// On failure the flag is left as it was, so a name is not rejected just
						// because the remote check could not complete.
						if (loadingDialog.isShowing() && !isFinishing()) {
							loadingDialog.dismiss();
						}
						ApiErrorHandler.handle(RegisterActivity.this,response,null);
					}
				});
			}
		}
		return nickNameInvalid;
	}

	/**
	 * 提交注册
	 */
	private void submitRegister() {
		// Local validation runs first; when it fails, no dialog is shown and no request is made.
		if (!validateInput()) {
			return;
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		Request.Register request = new Request.Register();
		request.autoLogin = true;
		// The device token comes from preferences under "token" and is sent with the request
		// alongside autoLogin.
		request.deviceToken = PreferenceHelper.getInstance(this).getString("token");
		request.nickName = nickNameEdit.getText().toString().trim();
		request.userName = phoneEdit.getText().toString().trim();
		request.smsVerifyCode = codeEdit.getText().toString().trim();
		// The trimmed password is sent as its MD5 hex string produced by EncryptUtils, not as the
		// typed text.
		request.password = EncryptUtils.encryptMD5ToString(passwordEdit.getText().toString().trim());
		//注册
		ApiClient.getInstance().register(request, new ApiCallback2<Response.Register>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Response.Register registerResponse, boolean isCache) {

				if (!isFinishing()) {
					// The registration event is recorded once the server reports success and
					// before the activity finishes.
					ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.USER_REGISTER);
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// When the response carries user info, its fields are copied into preferences
					// under UserPrefKey names. The user name, token and nickname also go to
					// TransferManager. Without user info, the result is still returned and the
					// screen closes.
					if (registerResponse != null && registerResponse.userInfo != null) {
						Response.UserInfo userInfo = registerResponse.userInfo;
						PreferenceHelper instance = PreferenceHelper.getInstance(RegisterActivity.this);
						instance.put(UserPrefKey.GENDER.toString(), userInfo.gender);
						instance.put(UserPrefKey.INTRODUCTION.toString(), userInfo.introduction);
						instance.put(UserPrefKey.LOGO_URL.toString(), userInfo.logoUrl);
						instance.put(UserPrefKey.USER_NICK_NAME.toString(), userInfo.nickName);
						instance.put(UserPrefKey.REAL_NAME.toString(), userInfo.realName);
						instance.put(UserPrefKey.USER_ID.toString(), userInfo.userId);
						instance.put(UserPrefKey.USER_NAME.toString(), userInfo.userName);
						instance.put(UserPrefKey.USER_TOKEN.toString(), userInfo.userToken);


						UserInfo info = new UserInfo();
						info.setUserName(userInfo.userName);
						info.setUserToken(userInfo.userToken);
						info.setNickName(userInfo.nickName);
						TransferManager.getInstance().setUserInfo(info);
					}

					Intent intent = new Intent(RegisterActivity.this, LoginSnsActivity.class);
					intent.putExtra(extraKey, true);
					setResult(resultCode, intent);
					finish();
				}
			}

			@Override
			public void onFailed(Response response) {
				super.onFailed(response);
				if (!isFinishing()) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ApiErrorHandler.handle(RegisterActivity.this,response,null);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

}
