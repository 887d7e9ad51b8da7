/*
 * Binds a phone number to an account identified by the required app_type and app_uid extras. As
 * the user types, the next button is enabled once the trimmed text is 11 characters long.
 * clickProcess checks the number format and starts VerificationActivity with the BIND code type.
 * On RESULT_OK, onActivityResult stores the code and calls bindPhone. bindPhone checks the number
 * again and sends it with the code and device token. On success it saves the returned user and VIP
 * info, opens FansInfoActivity for new users, and returns RESULT_OK to the caller.
 */
package com.quarero.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.quarero.app.main.login.common.CodeType;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.request.ReqBindPhone;
import com.quarero.app.main.login.net.response.ResLogin;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.app.main.login.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.view.ClearAllEditText;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserVipInfo;

/**
 * 绑定手机号码页面
 */

public class BindPhoneActivity extends BaseActivity {

    /**
     * Ties the verification result back to bindPhone in onActivityResult.
     */
    private static final int REQUEST_VERIFY_CODE = 1000;
    private ClearAllEditText phoneNumberEdt;
    private Button processBtn;

    /**
     * Trimmed text of the input, refreshed on every edit; it stays null until the first edit.
     */
    private String curPhoneNum;
    private TimaLoadingDialog loadingDialog;
    /**
     * Cleared before each verification and filled from its result, so bindPhone never sends a code
     * left over from an earlier attempt.
     */
    private String verifyCode;
    private String appType;
    private String appUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        Intent intent = getIntent();
        appType = intent.getStringExtra("app_type");
        appUid = intent.getStringExtra("app_uid");

        // Both extras go straight into the bind request, so the screen refuses to start without
        // them and throws from onCreate.
        if (TextUtils.isEmpty(appType) || TextUtils.isEmpty(appUid)) {
            throw new IllegalArgumentException("appType or appUid is empty!!!");
        }

        phoneNumberEdt = findViewById(R.id.phone_number_edt);
        processBtn = findViewById(R.id.process_btn);
        // Starts disabled; the text watcher enables it once the input reaches 11 characters.
        processBtn.setEnabled(false);

        editTextChangeListener();
    }

    // 点击下一步
    public void clickProcess(View view) {
        if (isCorrectPhoneNumber()) {
            verifyCode = "";
            startToVerify(curPhoneNum, CodeType.BIND, REQUEST_VERIFY_CODE);
        }
    }

    public void clickBack(View view) {
        // Reports an explicit cancel so the caller can tell that no binding happened.
        setResult(RESULT_CANCELED);
        this.finish();
    }

    private void editTextChangeListener() {
        phoneNumberEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                curPhoneNum = s.toString().trim();
                // This only counts characters, so for example " 12345678901 " trims to 11
                // characters and enables the button. The real format check is
                // Utils.isMobileNumber, which runs when the button is clicked.
                boolean canProcess = (curPhoneNum.length() == 11);
                processBtn.setEnabled(canProcess);
                processBtn.setBackground(ContextCompat.getDrawable(BindPhoneActivity.this, canProcess ? com.quarero.lib.main.common.R.drawable.black_gradient_bg : com.quarero.lib.main.common.R.drawable.gray_gradient_reverse_bg));
            }
        });
    }

    private void startToVerify(String phone_number, String code_type, int requestCode) {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("phone_number", phone_number);
        intent.putExtra("type", code_type);
        startActivityForResult(intent, requestCode);
    }

    private boolean isCorrectPhoneNumber() {
        boolean isRight = true;
        // Shows the error toast and returns false when the number fails the format check; it is
        // shared by clickProcess and bindPhone.
        if (!Utils.isMobileNumber(curPhoneNum)) {
            Toast.makeText(BindPhoneActivity.this, getString(R.string.phoneNumber_error), Toast.LENGTH_LONG).show();
            isRight = false;
        }

        return isRight;
    }

    private void bindPhone() {
        // Checks the number again before sending, because curPhoneNum is what goes into the
        // request after verification returns.
        if (isCorrectPhoneNumber()) {
            ReqBindPhone request = new ReqBindPhone();
            request.appType = appType;
            request.appUid = appUid;
            request.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
            request.mobileNo = curPhoneNum;
            request.verificationCode = verifyCode;
            ApiManager.getInstance().bindPhone(request, new ApiCallback<ResLogin>() {

                // onStart and onStop drive the loading dialog. onSuccess and onFailed also hide
                // it, which is harmless because hideLoading only dismisses a dialog that is still
                // showing.
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onStop() {
                    hideLoading();
                }

                @Override
                public void onSuccess(ResLogin response, boolean isCache) {
                    if (!isFinishing()) {
                        hideLoading();
                        if (response != null) {
                            // fill is called before userInfo and userVipInfo are read from the
                            // response.
                            response.fill();
                            saveUser(response.userInfo, response.userVipInfo);
                            // FansInfoActivity is started before this screen finishes, so it
                            // appears on top while the caller still receives RESULT_OK.
                            if (response.newUser) {
                                startActivity(new Intent(BindPhoneActivity.this, FansInfoActivity.class));
                            }
                        }
                        // Reached even when the response is null, so the caller is told the
                        // binding succeeded without any user being saved.
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onFailed(Response response) {
                    if (!isFinishing()) {
                        hideLoading();
                        ApiErrorCodeChecker.check(BindPhoneActivity.this, response, response.returnErrMsg);
                    }
                }
            });
        }
    }

    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(BindPhoneActivity.this, null);
            }
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VERIFY_CODE) {
            if (resultCode == RESULT_OK) {
                // Only a RESULT_OK answer proceeds to binding, and data is assumed to be non-null
                // in that case.
                verifyCode = data.getStringExtra("verify_code");
                bindPhone();
            }
        }
    }

    /**
     * The VIP info is saved only together with a non-null user, and it is passed through even if
     * it is null.
     */
    public void saveUser(User user, UserVipInfo info) {
        if (null != user) {
            UserManage.getInstance().saveUser(user);
            UserManage.getInstance().saveUserVipInfo(info);
        }
    }

}
