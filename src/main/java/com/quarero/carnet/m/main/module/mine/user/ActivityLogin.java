/*
 * Runs the phone-and-password login screen: the login button checks the network, phone and
 * password, then login() posts a JSON body to the carNetAutoLogin endpoint while a loading dialog
 * shows. A SUCCESSFUL status stores the user id, name, gender and account, broadcasts the login to
 * other screens and closes with RESULT_OK through finishLogin. Any other status, or a failed
 * request, leaves the screen open with a toast. The register and forgot-password buttons both hand
 * off to ActivityUserRegister with register_type 101 or 102 and close this screen. progressDialog
 * is the state shared between the request callbacks and the dialog helpers.
 */
package com.quarero.carnet.m.main.module.mine.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quarero.carnet.base.common.http.HttpClient;
import com.quarero.carnet.base.common.http.callback.HttpCallback;
import com.quarero.carnet.base.util.JsonHelper;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.NetworkUtils;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.base.ui.activity.BaseActivity;
import com.quarero.carnet.m.base.ui.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.common.api.UrlBuilder;
import com.quarero.carnet.m.main.module.mine.user.bean.LoginResult;

import org.json.JSONObject;

/**
 * 登录页
 *
 */
public class ActivityLogin extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button forgetButton;
    private Button loginButton;

    /**
     * Holds the dialog only while a login request is pending and is null otherwise, so
     * dismissProgress does nothing after its first call.
     */
    private ProgressDialog progressDialog;
    private ImageButton registerButton;

    private void showProgress() {
        // Each call builds a fresh LoadingDialog and replaces whatever reference progressDialog
        // already held.
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
    }

    /**
     * 结束登录
     *
     * @param code 0 为登录成功
     */
    private void finishLogin(final int code, final String msg) {

        Logger.d("----finishLogin return code:" + code + "  msg:" + msg);
        dismissProgress();
        // Code 0 is the only success value; login passes 6 when the server rejects the login, and
        // any non-zero code takes the toast branch.
        if (code == 0) {
            this.setResult(RESULT_OK);
            // Stores the account from the edit box, in addition to the copy
            // PreferenceHelper.saveAccount wrote in the success callback.
            UserSession.saveAccount(this, accountEdit.getText().toString());
            ActivityLogin.this.finish();
        } else {
            // A Handler built with no arguments uses the Looper of the thread calling finishLogin,
            // so the toast is posted to that thread rather than shown inline.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(ActivityLogin.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Nulling the field after dismissing turns later calls into no-ops; the success path dismisses
     * inside finishLogin and again at the end of onSuccess.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void login() {
        // login start
        showProgress();

        final String account = accountEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        // Only account and password pass through JSONObject.quote, so a password such as a"b is
        // sent as "a\"b" in data.user.password; the token is read from the preference key "token".
        final String dataString = "{\"deviceID\":\"" + DeviceUtils.getDeviceId(this) + "\","
                + "\"data\":{\"phoneNumber\":" + JSONObject.quote(account) + ",\"user\":{\"password\":" + JSONObject.quote(password) + "}},\"token\":\""
                + PreferenceHelper.getInstance(this).getString("token") + "\"}";

        String url = UrlBuilder.build("carNetAutoLogin");
        new HttpClient().post(this,
                url,
                dataString,
                new HttpCallback() {
                    @Override
                    public void OnFailure(String s) {
                        // On a failed request only the dialog is closed and a generic toast is
                        // shown, so the user stays on this screen.
                        dismissProgress();
                        ToastUtil.show(ActivityLogin.this, "登录失败");
                    }

                    @Override
                    public void onSuccess(String result) {

                        Logger.d("login : " + result);

                        LoginResult mLoginResult = (LoginResult) JsonHelper.getInstance()
                                .fromJson(result, LoginResult.class);
                        // The success branch needs statusCode to equal "SUCCESSFUL" exactly; the
                        // message field is used as the toast text otherwise.
                        if ("SUCCESSFUL".equals(mLoginResult.statusCode)) {
                            // userId is an int in the bean, so a value of 42 is stored as the
                            // string "42" both in UserSession and under the "user_id" preference
                            // key.
                            UserSession.saveUserId(
                                    ActivityLogin.this,
                                    String.valueOf(mLoginResult.mobileBusinessData.user.userId));

                            PreferenceHelper.getInstance(ActivityLogin.this).putString("user_id",
                                    String.valueOf(mLoginResult.mobileBusinessData.user.userId));

                            UserSession.saveRealName(ActivityLogin.this, mLoginResult.mobileBusinessData.user.realName);
                            UserSession.saveGender(ActivityLogin.this, mLoginResult.mobileBusinessData.user.gender);
                            Logger.d(mLoginResult.statusCode + " | " + mLoginResult.message);
                            /// 存储账号
                            PreferenceHelper.saveAccount(ActivityLogin.this, account);
                            /// 用户登录成功广播给其他界面
                            Intent customerIntent = new Intent("com.quarero.carnet.m.base.config_action_login");
                            // Receivers of this login action read plugin_login_status; 0 here
                            // marks a successful login.
                            customerIntent.putExtra("plugin_login_status", 0);
                            // Sent before finishLogin closes this activity.
                            mContext.sendBroadcast(customerIntent);
                            finishLogin(0, "登录成功");

                        } else {
                            Logger.d(mLoginResult.statusCode + " | " + mLoginResult.message);
                            finishLogin(6, mLoginResult.message);
                        }
                        // Runs after either branch; finishLogin has already set progressDialog to
                        // null, so this call has no effect there.
                        dismissProgress();
                    }
                });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        initTitleBar();
        setTopbarTitle("登录");
        showLeftButton();

        accountEdit = (EditText) findViewById(R.id.account);
        passwordEdit = (EditText) findViewById(R.id.password);

        forgetButton = (Button) findViewById(R.id.btnForget);
        loginButton = (Button) findViewById(R.id.btnLogin);
        registerButton = (ImageButton) findViewById(R.id.btnRegister);

        // Opens registration with register_type 101 and request code 101, then finishes this
        // activity straight away.
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivityLogin.this.getApplicationContext(), ActivityUserRegister.class);
                intent.putExtra("register_type", 101);
                startActivityForResult(intent, 101);
                finish();
            }
        });

        // Same target and request code as the register button; only register_type 102 differs.
        forgetButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("register_type", 102);
                intent.setClass(ActivityLogin.this.getApplicationContext(), ActivityUserRegister.class);
                startActivityForResult(intent, 101);
                ActivityLogin.this.finish();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Checks run in the order network, phone, password; the first check that fails
                // shows its toast, and login() runs only when all three pass.
                if (!NetworkUtils.isNetworkAvailable(ActivityLogin.this)) {
                    Toast.makeText(ActivityLogin.this, R.string.common_network_not_available,
                            Toast.LENGTH_SHORT).show();
                } else if (!UserSession.isValidPhone(accountEdit.getText().toString())) {
                    Toast.makeText(ActivityLogin.this, R.string.user_register_phone_number_tip, Toast.LENGTH_SHORT).show();
                } else if (!UserSession.isValidPassword(passwordEdit.getText().toString())) {
                    Toast.makeText(ActivityLogin.this, R.string.user_password_tip, Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }

            }
        });
    }

    @Override
    protected void onClickLeftBtn() {
        // Leaving through the top-bar back button also reports RESULT_OK, the same code a
        // successful login sets.
        this.setResult(RESULT_OK);
        this.finish();
    }
}
