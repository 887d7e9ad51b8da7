/*
 * Resets or changes the sign-in password in two steps: an SMS code is requested for the phone
 * number, then the code and a new password are sent to the server. The "type" extra picks the
 * mode. In change mode the phone field is filled and locked, and every request uses the number
 * stored under USER_NAME instead of the field text. Three filled flags, one per input, gate the
 * change button. On success the returned user details are stored and a result goes back to the
 * caller before the screen closes.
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

import com.blankj.utilcode.util.EncryptUtils;
import com.quarero.carnet.base.config.AppConfig2;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.PhoneFormatter;
import com.quarero.carnet.m.main.util.Validator;
import com.quarero.carnet.m.main.common.constant.CommonConstants;
import com.quarero.carnet.m.main.sns.constant.ActivityExtraType;
import com.quarero.carnet.m.main.sns.constant.SmsType;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private String tag = "ForgetPasswordActivityTag";

    private EditText phoneEdit, codeEdit, passwordEdit;
    private Button getCodeButton, changeButton;
    private ImageView passwordSwitch;

    /**
     * Mode from the "type" extra, compared with ActivityExtraType names. It must be non-null
     * because initViews calls equals on it.
     */
    String pageType;
    LoadingDialog loadingDialog;

    /**
     * Result code and extra key returned to the caller after a successful reset; the extra is set
     * to true.
     */
    private final int resultCode = 10;
    private String extraKey = "change";

    /**
     * One flag per input, kept current by the text watchers. phoneFilled is also set directly in
     * initViews because the watchers are added after the phone text is filled in.
     */
    private boolean phoneFilled = false;
    private boolean codeFilled = false;
    private boolean passwordFilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_forget_password);
        pageType = getIntent().getStringExtra("type");
        initViews();
        bindClicks();
        loadingDialog = new LoadingDialog(this, getString(R.string.progress_wait), false);
        changeButton.setEnabled(false);
        // Watchers go on last, so filling the phone field in initViews does not trigger them, and
        // the button stays disabled until the user types.
        addTextWatchers();
    }

    @Override
    public void initViews() {
        super.initViews();
        phoneEdit = (EditText) findViewById(R.id.my_phone_edt);
        codeEdit = (EditText) findViewById(R.id.verification_code_edt);
        passwordEdit = (EditText) findViewById(R.id.password_edt);
        getCodeButton = (Button) findViewById(R.id.get_verification_btn);
        changeButton = (Button) findViewById(R.id.change_btn);
        passwordSwitch = (ImageView) findViewById(R.id.password_open_switch);

        // Any type other than the forget-password value, including the change-password one, takes
        // the change branch.
        if (pageType.equals(ActivityExtraType.FORGET_PASSWORD.toString())) {
            titleView.setText(getString(R.string.forget_password2));
            phoneEdit.setEnabled(true);
            phoneFilled = false;
        } else {
            titleView.setText(getString(R.string.change_password));
            phoneFilled = true;
            phoneEdit.setEnabled(false);

            String phoneNo = PreferenceHelper.getInstance(this).getString(UserPrefKey.USER_NAME.toString());
            // Only an 11-character stored number is shown. PhoneFormatter turns it into display
            // text, which is why requests later read the stored number rather than this field.
            if (phoneNo != null && phoneNo.length() == 11) {
                String formatted = PhoneFormatter.format(phoneNo);
                phoneEdit.setText(formatted);
            }
        }
    }

    /**
     * All four clicks route to onClick, which switches on the view id.
     */
    private void bindClicks() {
        backLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        passwordSwitch.setOnClickListener(this);
    }

    // The change button is enabled only while phone, code and password are all filled in.
    private void addTextWatchers() {
        // The three watchers differ only in which flag they set. After every edit, each one
        // recomputes the button state from all three flags.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as empty.
                String input = editable.toString().trim();
                if (input.length() > 0) {
                    phoneFilled = true;
                } else {
                    phoneFilled = false;
                }
                if (phoneFilled && codeFilled && passwordFilled) {
                    changeButton.setEnabled(true);
                } else {
                    changeButton.setEnabled(false);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString().trim();
                if (input.length() > 0) {
                    codeFilled = true;
                } else {
                    codeFilled = false;
                }
                if (phoneFilled && codeFilled && passwordFilled) {
                    changeButton.setEnabled(true);
                } else {
                    changeButton.setEnabled(false);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString().trim();
                if (input.length() > 0) {
                    passwordFilled = true;
                } else {
                    passwordFilled = false;
                }
                if (phoneFilled && codeFilled && passwordFilled) {
                    changeButton.setEnabled(true);
                } else {
                    changeButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_rl:
                finish();
                break;
            case R.id.get_verification_btn:
                startCountdown();
                break;
            case R.id.change_btn:
                submitPasswordReset();
                break;
            case R.id.password_open_switch:
                // HideReturnsTransformationMethod means the password is visible, so this click
                // hides it; any other method makes it visible.
                if (passwordEdit.getTransformationMethod()
                        .equals(HideReturnsTransformationMethod.getInstance())) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    passwordSwitch.setImageResource(R.drawable.hide_password);
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    passwordSwitch.setImageResource(R.drawable.display_password);
                }
                // Puts the cursor back at the end of the text after the transformation changes.
                String pw = passwordEdit.getText().toString();
                if (pw != null && !pw.equals(""))
                    passwordEdit.setSelection(pw.length());
                break;
        }
    }

    /**
     * Validates the number the same way checkInputs does, then starts the code request and the
     * countdown together.
     */
    private void startCountdown() {
        // The emptiness check looks at the raw field text; in change mode the number that is
        // validated and sent is the stored one.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.show(this, getString(R.string.phoneNumber_null));
            return;
        }

        String phoneNo = phoneEdit.getText().toString().trim();
        if (pageType.equals(ActivityExtraType.CHANGE_PASSWORD.toString())) {
            phoneNo = PreferenceHelper.getInstance(this).getString(UserPrefKey.USER_NAME.toString());
        }
        if (!Validator.isPhoneNumber(phoneNo)) {
            ToastUtil.show(this, getString(R.string.phoneNumber_error));
            return;
        }

        // The button is greyed and disabled before the request, so a second tap cannot start a
        // second timer. It comes back only in onFinish.
        getCodeButton.setBackgroundResource(R.drawable.gray_arc_shape);
        getCodeButton.setTextColor(getResources().getColor(R.color.gray_head_text));
        getCodeButton.setEnabled(false);
        sendSmsCode();
        // Ticks once a second, and onTick shows whole seconds left, so 5,500 ms left shows 5
        // followed by the s_re_get text.
        new CountDownTimer(CommonConstants.SMS_COUNTDOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String second = millisUntilFinished / 1000 + getString(R.string.s_re_get);
                getCodeButton.setText(second);
            }

            // Restores the label, colours and enabled state that were changed before the request.
            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(getString(R.string.get_verification));
                getCodeButton.setBackgroundResource(R.drawable.yellow_arc_shape);
                getCodeButton.setTextColor(getResources().getColor(R.color.header_yellow));
            }
        }.start();
    }

    /**
     * Picks the number the same way as startCountdown, so the code goes to the number that was
     * just validated.
     */
    private void sendSmsCode() {
        Request.GetSmsVerifyCode request = new Request.GetSmsVerifyCode();
        String phoneNo = phoneEdit.getText().toString().trim();
        if (pageType.equals(ActivityExtraType.CHANGE_PASSWORD.toString())) {
            phoneNo = PreferenceHelper.getInstance(this).getString(UserPrefKey.USER_NAME.toString());
        }
        request.phoneNo = phoneNo;
        request.type = SmsType.PASSWORD_MAINTENANCE.toString();
        request.appKey = AppConfig2.AppKeyProvider.getAppKey();
        // The timestamp is the current time in milliseconds and is part of the signed data.
        request.timestamp = String.valueOf(System.currentTimeMillis());
        // createSign covers phone, type and timestamp only; appKey is sent but is not passed to
        // it.
        String sign = ApiClient.getInstance().createSign(request.phoneNo, request.type, request.timestamp);
        request.sign = sign;
        ApiClient.getInstance().getSmsVerifyCode(request, new ApiCallback2<Response>() {
            @Override
            public void onFailure(Response error) {
                // Callbacks can arrive after the screen starts closing, so UI work is skipped
                // then.
                if (!isFinishing()) {
                    super.onFailure(error);
                    ApiErrorHandler.handle(ForgetPasswordActivity.this, error, null);
                }
            }

            @Override
            public void onSuccess(Response body, boolean cache) {
                // Success only shows a toast; the countdown keeps running.
                if (!isFinishing()) {
                    ToastUtil.show(ForgetPasswordActivity.this, getString(R.string
                            .get_verification_success));
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: phone present,
     * phone valid, code present, password present, password valid, and code exactly 6 characters
     * after trimming.
     */
    private boolean checkInputs() {
        boolean result = false;

        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.show(this, getString(R.string.phoneNumber_null));
            return result;
        }
        String phoneNo = phoneEdit.getText().toString().trim();
        if (pageType.equals(ActivityExtraType.CHANGE_PASSWORD.toString())) {
            phoneNo = PreferenceHelper.getInstance(this).getString(UserPrefKey.USER_NAME.toString());
        }
        if (!Validator.isPhoneNumber(phoneNo)) {
            ToastUtil.show(this, getString(R.string.phoneNumber_error));
            return result;
        }

        // Either test alone catches empty text; together they also reject a code made only of
        // spaces.
        if (codeEdit.getText().toString().equals("") || codeEdit.getText()
                .toString().trim().equals("")) {
            ToastUtil.show(this, getString(R.string.verification_null));
            return result;
        }

        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            ToastUtil.show(this, getString(R.string.password_null));
            return result;
        }
        if (!Validator.isValidPassword(passwordEdit.getText().toString())) {
            ToastUtil.show(this, getString(R.string.password_not_rule));
            return result;
        }

        // This check comes after the password checks, so a wrong-length code is reported only once
        // the password passes; for example "12345" gives code_error.
        if (codeEdit.getText().toString().trim().length() != 6) {
            ToastUtil.show(this, getString(R.string.code_error));
            return result;
        }
        result = true;
        return result;
    }

    private void submitPasswordReset() {
        // Nothing is sent and no dialog is shown unless every check passes.
        if (!checkInputs()) return;

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        Request.ResetLoginPwd request = new Request.ResetLoginPwd();
        request.deviceToken = PreferenceHelper.getInstance(this).getString("token");
        // The server gets the MD5 hex string of the trimmed password, not the plain text.
        String pwdEncrypted = EncryptUtils.encryptMD5ToString(passwordEdit.getText().toString().trim());
        request.password = pwdEncrypted;
        String phoneNo = phoneEdit.getText().toString().trim();
        if (pageType.equals(ActivityExtraType.CHANGE_PASSWORD.toString())) {
            phoneNo = PreferenceHelper.getInstance(this).getString(UserPrefKey.USER_NAME.toString());
        }
        request.phone = phoneNo;
        request.smsVerifyCode = codeEdit.getText().toString().trim();

        // The dialog is dismissed on both outcomes, but only while the screen is not finishing.
        ApiClient.getInstance().resetLoginPwd(request, new ApiCallback2<Response.ResetLoginPwd>() {
            @Override
            public void onSuccess(Response.ResetLoginPwd body, boolean cache) {
                if (!isFinishing()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(ForgetPasswordActivity.this, getString(R.string.reset_password_success));
                    // User details are stored only when the server returns them; the reset counts
                    // as successful either way.
                    if (body != null && body.userInfo != null) {
                        Response.UserInfo userInfo = body.userInfo;
                        PreferenceHelper pHelper = PreferenceHelper.getInstance(ForgetPasswordActivity.this);
                        pHelper.put(UserPrefKey.GENDER.toString(), userInfo.gender);
                        pHelper.put(UserPrefKey.INTRODUCTION.toString(), userInfo.introduction);
                        pHelper.put(UserPrefKey.LOGO_URL.toString(), userInfo.logoUrl);
                        pHelper.put(UserPrefKey.USER_NICK_NAME.toString(), userInfo.nickName);
                        pHelper.put(UserPrefKey.REAL_NAME.toString(), userInfo.realName);
                        pHelper.put(UserPrefKey.USER_ID.toString(), userInfo.userId);
                        // USER_NAME is the key change mode reads its phone number from, so it is
                        // overwritten with the name the server returns.
                        pHelper.put(UserPrefKey.USER_NAME.toString(), userInfo.userName);
                        pHelper.put(UserPrefKey.USER_TOKEN.toString(), userInfo.userToken);
                    }

                    // The intent only carries the "change" extra back; its target class does not
                    // affect how the result is delivered.
                    Intent intent = new Intent(ForgetPasswordActivity.this, LoginSnsActivity.class);
                    intent.putExtra(extraKey, true);
                    // Sets result code 10 rather than RESULT_OK.
                    ForgetPasswordActivity.this.setResult(resultCode, intent);

                    finish();
                }
            }

            @Override
            public void onFailure(Response error) {
                if (!isFinishing()) {
                    // The base failure handling runs before the dialog is dismissed and the error
                    // is passed to ApiErrorHandler.
                    super.onFailure(error);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ApiErrorHandler.handle(ForgetPasswordActivity.this, error, null);
                }
            }
        });
    }
}
