/*
 * Signs in with phone number and password. The phone must pass Validator and the password must be
 * non-empty; then the MD5 of the password is sent. On success the user details go into preferences
 * and to TransferManager, and the screen closes with RESULT_OK. The register and forgot-password
 * screens are opened for a result, and a returned true "key" extra also closes this screen with
 * RESULT_OK.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.EncryptUtils;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.sns.constant.ActivityExtraType;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.Validator;
import com.quarero.timastar.transfer.TransferManager;
import com.quarero.timastar.transfer.bean.UserInfo;

/**
 * The oldest forum's sign-in: phone number and password. Registering or resetting the password
 * signs the user in too, and then this screen closes as after a sign-in.
 */
public class LoginSnsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One request code serves both screens, so onActivityResult cannot tell which one returned.
     */
    private static final int REQUEST_ACCOUNT = 11;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sns);
        initViews();
        loadingDialog = new LoadingDialog(this, getString(R.string.progress_wait), false);
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView.setText(getString(R.string.login));
        rightView.setVisibility(View.GONE);
        phoneEdit = (EditText) findViewById(R.id.my_phone_edt);
        passwordEdit = (EditText) findViewById(R.id.password_edt);
        Button loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        findViewById(R.id.register_tv).setOnClickListener(this);
        findViewById(R.id.forget_password_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_btn) {
            login();
        } else if (id == R.id.register_tv) {
            startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_ACCOUNT);
        } else if (id == R.id.forget_password_tv) {
            // ForgetPasswordActivity requires the type extra, and this value selects its
            // forget-password mode.
            startActivityForResult(new Intent(this, ForgetPasswordActivity.class)
                    .putExtra("type", ActivityExtraType.FORGET_PASSWORD.toString()), REQUEST_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Any returned data with "key" set to true counts, while
        // data without it, or no data, leaves this screen open.
        if (requestCode == REQUEST_ACCOUNT && data != null && data.getBooleanExtra("key", false)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        // The password is trimmed before hashing, so leading and trailing spaces are not part of
        // it.
        String password = passwordEdit.getText().toString().trim();
        if (!Validator.isPhoneNumber(phone)) {
            ToastUtil.show(this, getString(R.string.phoneNumber_error));
            return;
        }
        // Only emptiness is checked here, with no length rule.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, getString(R.string.password_null));
            return;
        }
        Request.Login request = new Request.Login();
        request.userName = phone;
        request.password = EncryptUtils.encryptMD5ToString(password);
        request.deviceToken = PreferenceHelper.getInstance(this).getString("token");
        // Shown once all checks pass; every callback path that runs dismisses it unless the screen
        // is finishing.
        loadingDialog.show();
        ApiClient.getInstance().login(request, new ApiCallback2<Response.Login>() {
            // A finishing screen skips everything here, including storing the user.
            @Override
            public void onSuccess(Response.Login response, boolean fromCache) {
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                // A success body is expected to carry userInfo, and its fields are copied
                // unchanged into preferences.
                Response.UserInfo userInfo = response.userInfo;
                PreferenceHelper prefs = PreferenceHelper.getInstance(LoginSnsActivity.this);
                prefs.put(UserPrefKey.GENDER.toString(), userInfo.gender);
                prefs.put(UserPrefKey.INTRODUCTION.toString(), userInfo.introduction);
                prefs.put(UserPrefKey.LOGO_URL.toString(), userInfo.logoUrl);
                prefs.put(UserPrefKey.USER_NICK_NAME.toString(), userInfo.nickName);
                prefs.put(UserPrefKey.REAL_NAME.toString(), userInfo.realName);
                prefs.put(UserPrefKey.USER_ID.toString(), userInfo.userId);
                prefs.put(UserPrefKey.USER_NAME.toString(), userInfo.userName);
                prefs.put(UserPrefKey.USER_TOKEN.toString(), userInfo.userToken);
                // TransferManager gets only user name, token and nick name, in its own UserInfo
                // type rather than the response one.
                UserInfo info = new UserInfo();
                info.setUserName(userInfo.userName);
                info.setUserToken(userInfo.userToken);
                info.setNickName(userInfo.nickName);
                TransferManager.getInstance().setUserInfo(info);
                // RESULT_OK tells the caller that a user is now signed in.
                setResult(RESULT_OK);
                finish();
            }

            // Failures dismiss the dialog and pass the response to ApiErrorHandler for the
            // message.
            @Override
            public void onFailed(Response response) {
                if (!isFinishing()) {
                    loadingDialog.dismiss();
                    ApiErrorHandler.handle(LoginSnsActivity.this, response, null);
                }
            }
        });
    }
}
