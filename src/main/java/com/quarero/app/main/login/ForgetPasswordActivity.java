/*
 * Runs the last step of a password reset. It receives the verified phone number and code from the
 * launching intent, lets the user enter a new password, and sends that password hashed with MD5
 * along with the device token. The submit button turns on once the trimmed input is non-empty, and
 * clickProcess checks the input against Utils.isPassword before any request goes out. On success
 * the activity shows a toast and returns RESULT_OK. The back button returns RESULT_CANCELED.
 */
package com.quarero.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.request.ReqResetPWD;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.app.main.login.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.view.ClearAllEditText;
import com.quarero.carnet.util.Md5Util;

public class ForgetPasswordActivity extends BaseActivity {
    private ClearAllEditText passwordEdt;
    private Button processBtn;
    private ImageView passwordTrigger;
    private String code;
    private String phoneNo;
    /**
     * Holds the trimmed field text, refreshed on every change. It stays null until the first edit,
     * but the button is disabled until then.
     */
    private String password;
    /**
     * Created on first use and reused for every later request.
     */
    private TimaLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        Intent intent = getIntent();
        code = intent.getStringExtra("verify_code");
        phoneNo = intent.getStringExtra("phone_number");

        // Both extras are required. Opening this screen without them throws in onCreate, so no
        // request with a missing code or number can be built.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phoneNo)) {
            throw new IllegalArgumentException("verify code or phone number is null!!");
        }

        passwordEdt = (ClearAllEditText) findViewById(R.id.password_edt);
        passwordTrigger = (ImageView) findViewById(R.id.show_hide_pwd);
        processBtn = (Button) findViewById(R.id.process_btn);
        // The button stays disabled until afterTextChanged sees non-empty text, which also
        // guarantees password is set when clickProcess runs.
        processBtn.setEnabled(false);

        editTextChangeListener();
    }

    public void clickBack(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void clickShowPWD(View view) {
        // isHidePWD is true when the text is currently shown in plain form. In that case the field
        // switches to masked input with the hide icon; otherwise it switches to plain text with
        // the display icon.
        boolean isHidePWD = passwordEdt.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance());
        passwordEdt.setTransformationMethod(isHidePWD ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        passwordTrigger.setImageResource(isHidePWD ? R.drawable.hide_password : R.drawable.display_password);
        String content = passwordEdt.getText().toString();
        // Changing the transformation can move the cursor, so it is put back at the end. This step
        // is skipped for empty text.
        if (!TextUtils.isEmpty(content)) {
            passwordEdt.setSelection(content.length());
        }
    }

    private void editTextChangeListener() {
        passwordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are dropped, so "  " disables the button and " abc1
                // " is checked and sent as "abc1".
                password = s.toString().trim();
                boolean isEnabled = password.length() > 0;
                processBtn.setEnabled(isEnabled);
                // The background is swapped along with the enabled state so the button looks
                // active or inactive to match.
                processBtn.setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, isEnabled ? R.drawable.btn_corner_shape : R.drawable.btn_corner_unenable_shape));
            }
        });
    }

    public void clickProcess(View view) {
        if (isCorrectPassword()) {
            ReqResetPWD req = new ReqResetPWD();
            // Only the MD5 hash of the trimmed password travels. The code and phone number are
            // sent exactly as received.
            req.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
            req.mobileNo = phoneNo;
            req.password = Md5Util.stringToMD5(password);
            req.verificationCode = code;
            ApiManager.getInstance().resetUserPwd(req, new ApiCallback<Response>() {

                @Override
                public void onSuccess(Response response, boolean isCache) {
                    // A result can arrive after the user has left the screen. A finishing activity
                    // ignores it: no toast and no result.
                    if (isFinishing()) {
                        return;
                    }
                    // hideLoading runs again from onStop, which is harmless because it only
                    // dismisses a dialog that is showing.
                    hideLoading();
                    Toast.makeText(ForgetPasswordActivity.this, getString(R.string.reset_password_success), Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(Response errResponse) {
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                    // Error display is handed to ApiErrorCodeChecker along with the server's
                    // message. The screen stays open so the user can retry.
                    ApiErrorCodeChecker.check(ForgetPasswordActivity.this, errResponse, errResponse.returnErrMsg);
                }

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onStop() {
                    hideLoading();
                }
            });
        }
    }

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
        // The isShowing check makes repeated calls, from onSuccess or onFailed and then onStop, do
        // nothing after the first.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * On failure the user sees the rule message and clickProcess sends nothing.
     */
    private boolean isCorrectPassword() {
        if (!Utils.isPassword(password)) {
            Toast.makeText(this, getString(R.string.password_not_rule), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
