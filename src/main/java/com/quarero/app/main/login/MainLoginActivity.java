/*
 * Runs the sign-in screen, which has two modes. In password mode the phone number and an MD5 hash
 * of the password are sent straight to the login API. In SMS mode a verification screen is opened,
 * and its returned code is sent to the SMS login API. Text watchers keep the trimmed phone and
 * password in fields and enable the action button; these fields feed every later request. The
 * forgot-password path checks the account exists, verifies by SMS, then opens the reset screen. On
 * a successful login the user is saved, a local login-success broadcast goes out and the activity
 * finishes.
 */
package com.quarero.app.main.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.ToastUtils;
import com.quarero.app.main.login.common.CodeType;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.request.ReqCheckUser;
import com.quarero.app.main.login.net.request.ReqLoginPWD;
import com.quarero.app.main.login.net.request.ReqLoginSMS;
import com.quarero.app.main.login.net.response.ResCheckUser;
import com.quarero.app.main.login.net.response.ResLogin;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.app.main.login.utils.ThirdLoginTool;
import com.quarero.app.main.login.utils.Utils;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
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

public class MainLoginActivity extends BaseActivity {

    /**
     * Values of loginMode; clickProcess and both text watchers switch on them to decide what the
     * action button does and when it is enabled.
     */
    private final static int LOGIN_MODE_SMS = 0;
    private final static int LOGIN_MODE_PWD = 1;

    /**
     * Request codes that let onActivityResult tell an SMS-login verification result from a
     * password-reset one; any other code goes to thirdLoginTool.
     */
    private final int REQUEST_LOGIN_SMS = 10;
    private final int REQUEST_RESET_PWD = 11;

    private ClearAllEditText passwordEdt;
    private ClearAllEditText phoneNumberEdt;
    private ImageView passwordTrigger;
    private Button processBtn;

    private ThirdLoginTool thirdLoginTool;

    /**
     * Set by the phone watcher when the trimmed number has exactly 11 characters.
     */
    private boolean phoneDone;
    /**
     * Set by the password watcher when the trimmed password has at least 6 characters; only
     * matters in password mode.
     */
    private boolean passwordDown;
    /**
     * Trimmed copies of the two inputs kept current by the text watchers; every request and
     * validation reads these rather than the views.
     */
    private String phoneNum;
    private String password;
    /**
     * Starts as SMS, but onCreate immediately switches to password mode, so password login is what
     * the user sees first.
     */
    private int loginMode = LOGIN_MODE_SMS;

    private TimaLoadingDialog loadingDialog;

    private CheckBox mCbAgree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_login);

        initView();

        thirdLoginTool = new ThirdLoginTool(this, findViewById(R.id.rootView));

        // Disabled at start because no watcher has run yet, so there is no valid input.
        processBtn.setEnabled(false);

        // Listeners must be attached before enablePWDLogin(true), whose setText("") then runs the
        // password watcher, resetting password and passwordDown and keeping the button disabled.
        editTextChangeListener();
        enablePWDLogin(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The verification screen returns its code under "verify_code"; a missing or empty code
        // counts as failure even with RESULT_OK.
        String verifyCode = null;
        if (data != null) {
            verifyCode = data.getStringExtra("verify_code");
        }

        boolean isOK = (resultCode == RESULT_OK) && (!TextUtils.isEmpty(verifyCode));

        switch (requestCode) {
            case REQUEST_LOGIN_SMS:
                if (isOK) {
                    doLoginWithSMS(verifyCode);
                }

                break;

            case REQUEST_RESET_PWD:
                if (isOK) {
                    Intent intent = new Intent(this, ForgetPasswordActivity.class);
                    intent.putExtra("verify_code", verifyCode);
                    // phoneNum is read now, after returning, so it is whatever the phone field
                    // holds at this moment.
                    intent.putExtra("phone_number", phoneNum);
                    startActivity(intent);
                }

                break;

            default:
                // Any other request code belongs to the third-party login flow. Our own two codes
                // are never forwarded, even when they fail.
                thirdLoginTool.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the third-party login helper before the base class tears the activity down.
        thirdLoginTool.onDestroy();
        super.onDestroy();
    }

    public void clickBack(View view) {
        closeSoft();
        finish();
    }

    public void clickProcess(View view) {
        // Neither login path runs until the agreement checkbox is ticked; otherwise a fixed toast
        // message is shown instead.
        if (mCbAgree.isChecked()) {
            switch (loginMode) {
                case LOGIN_MODE_SMS:
                    // SMS mode does not log in here; it opens the verification screen, and the
                    // login happens later in onActivityResult.
                    loginWithSMS();
                    MobclickAgent.onEvent(MainLoginActivity.this, "click_get_verification");
                    break;

                case LOGIN_MODE_PWD:
                    loginWithPWD();
                    MobclickAgent.onEvent(MainLoginActivity.this, "click_login");
                    break;
            }
        } else {
            ToastUtils.showShort("\u8bf7\u6ed1\u81f3\u5e95\u90e8\u52fe\u9009\u540c\u610f\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b");
        }
    }

    public void clickLoginVerifyCode(View view) {
        enablePWDLogin(false);
        MobclickAgent.onEvent(MainLoginActivity.this, "click_verification_login");
    }

    public void clickLoginPWD(View view) {
        enablePWDLogin(true);
        MobclickAgent.onEvent(MainLoginActivity.this, "click_pwd_login");
    }

    public void clickForgetPWD(View view) {
        // An invalid number only shows a toast, but the analytics event below is sent either way.
        if (isCorrectPhoneNum()) {
            forgetPassword();
        }
        MobclickAgent.onEvent(MainLoginActivity.this, "click_forget_pwd");
    }

    public void clickShowPWD(View v) {
        // HideReturnsTransformationMethod means the password is currently visible, so a true value
        // here switches it back to masked and shows the hide icon.
        boolean isHideDown = passwordEdt.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance());

        passwordEdt.setTransformationMethod(isHideDown ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        passwordTrigger.setImageResource(isHideDown ? R.drawable.hide_password : R.drawable.display_password);

        // Changing the transformation method resets the cursor, so it is moved back to the end of
        // any existing text.
        String content = passwordEdt.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            passwordEdt.setSelection(content.length());
        }
    }

    /**
     * Asks the server whether phoneNum has an account. Only if it exists does it start SMS
     * verification of type PASSWORD; that result returns under REQUEST_RESET_PWD and opens
     * ForgetPasswordActivity.
     */
    private void forgetPassword() {
        ReqCheckUser req = new ReqCheckUser();
        req.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
        req.mobileNo = phoneNum;

        ApiManager.getInstance().checkUser(req, new ApiCallback<ResCheckUser>() {
            @Override
            public void onFailed(Response rs) {
                // The response can arrive after the activity has started finishing; the UI is then
                // left alone.
                if (isFinishing()) {
                    return;
                }

                hideLoading();
                ApiErrorCodeChecker.check(MainLoginActivity.this, rs, rs.returnErrMsg);
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(ResCheckUser rs, boolean fromCache) {
                // A null response is treated the same as a non-existent user.
                if (rs == null || !rs.userExist) {
                    Toast.makeText(MainLoginActivity.this, com.quarero.app.dr.ark.R.string.user_not_exist, Toast.LENGTH_LONG).show();
                    return;
                }

                startToVerify(phoneNum, CodeType.PASSWORD, REQUEST_RESET_PWD);
            }
        });
    }

    private void loginWithSMS() {
        if (isCorrectPhoneNum()) {
            startToVerify(phoneNum, CodeType.LOGIN, REQUEST_LOGIN_SMS);
        }
    }

    /**
     * Opens VerificationActivity for the given number and code type; the result comes back to
     * onActivityResult under requestCode.
     */
    private void startToVerify(String phoneNumber, String type, int requestCode) {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("type", type);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Sends phoneNum plus the code from the verification screen. The loading dialog is shown in
     * onStart and hidden in onStop, and hidden again on failure and success.
     */
    private void doLoginWithSMS(String code) {
        ReqLoginSMS req = new ReqLoginSMS();
        req.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
        req.mobileNo = phoneNum;
        req.verificationCode = code;

        ApiManager.getInstance().loginSMS(req, new ApiCallback<ResLogin>() {
            @Override
            public void onFailed(Response rs) {
                if (isFinishing()) {
                    return;
                }

                hideLoading();
                // The handler passed here shows the server's message as a long toast for the error
                // cases ApiErrorCodeChecker hands back to it.
                ApiErrorCodeChecker.check(MainLoginActivity.this, rs, rs.returnErrMsg, new ApiErrorCodeChecker.ErrorHandleInterface() {
                    @Override
                    public void errorHandle(String returnCode, String returnMsg) {
                        Toast.makeText(MainLoginActivity.this, returnMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(ResLogin rs, boolean fromCache) {
                if (isFinishing()) {
                    return;
                }

                closeSoft();
                hideLoading();

                // Even with a null response the success broadcast is sent and the screen finishes;
                // only saving the user and the new-user screen depend on rs.
                if (rs != null) {
                    rs.fill();
                    saveUser(rs.userInfo,rs.userVipInfo);

                    // New accounts also get FansInfoActivity, started before this screen finishes.
                    if (rs.newUser) {
                        startActivity(new Intent(MainLoginActivity.this, FansInfoActivity.class));
                    }
                }

                // Other screens listening for this local action learn that login succeeded.
                LocalBroadcastManager.getInstance(MainLoginActivity.this).sendBroadcast(new Intent("com.quarero.carnet.ACTION_LOGIN_SUCCESS"));
                finish();
            }
        });
    }

    /**
     * Runs only after isCorrectPassword passes. The password is never sent as typed;
     * Md5Util.stringToMD5 hashes it first, and the phone number is sent as the user name.
     */
    private void loginWithPWD() {
        if (isCorrectPassword()) {
            ReqLoginPWD req = new ReqLoginPWD();
            req.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
            req.userName = phoneNum;
            req.password = Md5Util.stringToMD5(password);

            ApiManager.getInstance().loginPWD(req, new ApiCallback<ResLogin>() {
                @Override
                public void onFailed(Response rs) {
                    if (isFinishing()) {
                        return;
                    }

                    hideLoading();
                    ApiErrorCodeChecker.check(MainLoginActivity.this, rs, rs.returnErrMsg, new ApiErrorCodeChecker.ErrorHandleInterface() {
                        @Override
                        public void errorHandle(String returnCode, String returnMsg) {
                            Toast.makeText(MainLoginActivity.this, returnMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onStop() {
                    hideLoading();
                }

                @Override
                public void onSuccess(ResLogin rs, boolean fromCache) {
                    if (isFinishing()) {
                        return;
                    }

                    closeSoft();
                    hideLoading();

                    // Same success handling as SMS login, except no new-user screen is opened.
                    if (rs != null) {
                        rs.fill();

                        saveUser(rs.userInfo,rs.userVipInfo);
                    }

                    LocalBroadcastManager.getInstance(MainLoginActivity.this).sendBroadcast(new Intent("com.quarero.carnet.ACTION_LOGIN_SUCCESS"));
                    finish();
                }
            });
        }
    }

    /**
     * Two checks with separate messages: an empty number first, then a number that fails
     * Utils.isMobileNumber.
     */
    private boolean isCorrectPhoneNum() {
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, getString(R.string.phoneNumber_null), Toast.LENGTH_LONG).show();
            return false;
        } else if (!Utils.isMobileNumber(phoneNum)) {
            Toast.makeText(this, getString(R.string.phoneNumber_error), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Checks in order phone format, empty password, then Utils.isPassword. Only the first failure
     * is reported, so a bad number hides any password problem.
     */
    private boolean isCorrectPassword() {
        if (!Utils.isMobileNumber(phoneNum)) {
            Toast.makeText(this, getString(R.string.phoneNumber_error), Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.password_null), Toast.LENGTH_LONG).show();
            return false;
        } else if (!Utils.isPassword(password)) {
            Toast.makeText(this, getString(R.string.password_not_rule), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The dialog is created lazily on first use and then reused. Both show and hide do nothing
     * once the activity is finishing.
     */
    private void showLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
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
                // The number is trimmed before use, so surrounding spaces never count. E.g. eleven
                // digits with a trailing space still give phoneDone true.
                phoneNum = s.toString().trim();
                phoneDone = (phoneNum.length() == 11);
                // In SMS mode a complete number is enough to enable the button; in password mode
                // the password must also be at least 6 characters.
                switch (loginMode) {
                    case LOGIN_MODE_SMS:
                        processBtn.setEnabled(phoneDone);
                        break;
                    case LOGIN_MODE_PWD:
                        processBtn.setEnabled(phoneDone && passwordDown);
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
                // This length check only gates the button; the full password rule is applied later
                // by isCorrectPassword.
                passwordDown = password.length() >= 6;

                // In SMS mode the password field is hidden, so its text must not affect the
                // button.
                if (loginMode == LOGIN_MODE_PWD) {
                    processBtn.setEnabled(phoneDone && passwordDown);
                }
            }
        });
    }

    public void initView() {
        passwordTrigger = (ImageView) findViewById(R.id.show_hide_pwd);
        processBtn = (Button) findViewById(R.id.process_btn);
        phoneNumberEdt = (ClearAllEditText) findViewById(R.id.phone_number_edt);
        passwordEdt = (ClearAllEditText) findViewById(R.id.password_edt);
        mCbAgree = (CheckBox) findViewById(R.id.cb_agree);

        // Must run after the views are looked up; it fills the agreement text view.
        initAgreementView();
    }

    private void initAgreementView() {
        TextView tv = findViewById(R.id.agreement_tv);

        // The two clickable spans cover fixed character ranges [12,20) and [21,27) of
        // R.string.login_agreement. Changing that string's text means these offsets must change
        // too.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.login_agreement));

        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            try {
                                // The page address is URL-encoded because it is nested as the url
                                // parameter of another URI; unencoded ':' '/' or '?' would split
                                // that outer URI. encode declares a checked exception, hence the
                                // catch.
                                Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY + "/bs_pay/user.html", "utf-8"), MainLoginActivity.this);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Draws the link text in this color instead of the default link color.
                            ds.setColor(Color.parseColor("#FF933A"));
                        }
                    },
                12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            try {
                                Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY + "/bs_pay/disclaimer.html", "utf-8"), MainLoginActivity.this);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(Color.parseColor("#FF933A"));
                        }
                    },
                21, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is required for ClickableSpan taps to reach onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ssb);
        // Returning true consumes long presses on the agreement text so they go no further.
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * true shows the password row and "login" button text; false hides them and shows the SMS
     * hints and "get verification" text. loginMode is updated first so the watchers follow the new
     * mode.
     */
    private void enablePWDLogin(boolean enable) {
        loginMode = enable ? LOGIN_MODE_PWD : LOGIN_MODE_SMS;

        findViewById(R.id.password_login_tv).setVisibility(enable ? View.GONE : View.VISIBLE);
        findViewById(R.id.sms_login_hint_tv).setVisibility(enable ? View.GONE : View.VISIBLE);

        findViewById(R.id.layout_sms_login).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.password_rl).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.password_rl_line).setVisibility(enable ? View.VISIBLE : View.GONE);

        processBtn.setText(getString(enable ? R.string.login : R.string.get_verification));

        if (enable) {
            // Clearing the field runs the password watcher, which resets password and passwordDown
            // and so disables the button.
            passwordEdt.setText("");
        } else {
            // Re-evaluates the button for SMS mode from the raw field length, not from phoneDone,
            // so untrimmed spaces count here.
            processBtn.setEnabled(phoneNumberEdt.getEditableText().toString().length() == 11);
        }
    }

    /**
     * Hides the keyboard through the decor view's window token, which works whichever view has
     * focus.
     */
    private void closeSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Persists the logged-in user and VIP info through UserManage. A null user saves nothing, and
     * the VIP info is then skipped too.
     */
    public void saveUser(User user, UserVipInfo vipinfo){
        if(user==null){
            return;
        }
        UserManage.getInstance().saveUser(user);
        UserManage.getInstance().saveUserVipInfo(vipinfo);
    }
}
