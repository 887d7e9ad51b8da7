/*
 * Requests a SIM change for a phone number in two steps. The user enters an 11-digit number, then
 * clickProcess validates it and opens the "login/verify" screen with the number and an active-SIM
 * code type. onActivityResult takes the returned verify_code and calls activeSIMWithMobileNo with
 * the number and code. phoneNumber is kept current by the text watcher and read later by the
 * request. The page reports RESULT_OK after a successful change and RESULT_CANCELED when the user
 * backs out.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.view.ClearAllEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeSim2Activity extends BaseActivity {
    /**
     * Extra keys for the intent sent to the verification screen.
     */
    public static final String PHONE_NUMBER = "phone_number";
    public static final String VERIFY_CODE_TYPE = "type";
    private ClearAllEditText phoneInput;
    /**
     * Matched in onActivityResult to recognise the verification result.
     */
    private static final int REQUEST_CODE_VERIFY = 100;
    private TimaLoadingDialog loadingDialog;
    private Button submitButton;
    /**
     * Set in onCreate and used by the watcher and the Api callbacks for drawables and toasts.
     */
    private Context context;

    /**
     * Filled from the verification result's "verify_code" extra just before requestActiveSim runs.
     */
    private String verifyCode;
    private String phoneNumber;

    private void closeSoft() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    /**
     * onStart shows the loading dialog and every outcome hides it. The isFinishing checks skip the
     * result, toast and finish when the page is already closing.
     */
    private void requestActiveSim() {
        ApiRequest.ActiveSimRequest body = new ApiRequest.ActiveSimRequest();
        body.mobileNo = phoneNumber;
        body.verificationCode = verifyCode;

        //调用接口
        Api.getInstance().activeSIMWithMobileNo(body, new ApiNewListener() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                if (!isFinishing()) {
                    setResult(RESULT_OK);
                    Toast.makeText(context, "已成功为您更换SIM卡", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                if (!isFinishing()) {
                    // Shows the server's returnErrMsg and keeps the page open so the user can
                    // retry.
                    Toast.makeText(context, errorMsg.returnErrMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    private void addPhoneTextWatcher() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed on every edit, so leading or trailing spaces don't count toward the
                // length.
                phoneNumber = editable.toString().trim();

                int len = phoneNumber.length();
                // Only the length enables the button, and the format is checked later in
                // isCorrectPhoneNum. For example, "23456789012" has 11 characters and enables the
                // button, but it fails the pattern because it doesn't start with 1.
                boolean enabled = len == 11;
                submitButton.setEnabled(enabled);
                submitButton.setBackground(ContextCompat.getDrawable(context, enabled ? R.drawable.black_gradient_bg : R.drawable.gray_gradient_reverse_bg));
            }
        });
    }

    /**
     * The dialog is created lazily in showLoading, so it may still be null here.
     */
    private void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Checks for an empty number before the pattern, so each case gets its own long toast.
     */
    private boolean isCorrectPhoneNum() {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
            return false;
        } else if (!isMobileNumber(phoneNumber)) {
            Toast.makeText(this, "电话号码格式不对, 请检查你的电话号码!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sim2_bszy_dcdz_4g_tutk);

        phoneInput = findViewById(R.id.phone_number_edt);
        submitButton = findViewById(R.id.process_btn);
        context = this;

        // Starts disabled until the watcher sees exactly 11 characters.
        submitButton.setEnabled(false);
        this.addPhoneTextWatcher();
    }

    /**
     * Reports cancellation and hides the keyboard before closing.
     */
    public void clickBack(View view) {
        setResult(RESULT_CANCELED);
        this.closeSoft();
        finish();
    }

    public void clickProcess(View view) {
        //先检验手机号是否正确，然后跳转到短信验证码页面
        if (isCorrectPhoneNum()) {
            Intent intent = Small.getIntentOfUri("login/verify", this);
            intent.putExtra(PHONE_NUMBER, phoneNumber);
            intent.putExtra(VERIFY_CODE_TYPE, "SMS_CODE_TYPE_ACTIVE_SIM");
            startActivityForResult(intent, REQUEST_CODE_VERIFY);
        }
    }

    public static boolean isMobileNumber(String mobiles) {
        // Accepts a 1 followed by exactly ten digits, 11 digits in all. matches() also requires
        // the whole string to fit.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled or unrelated results, so no request is sent without a code.
        if (requestCode == REQUEST_CODE_VERIFY && resultCode == RESULT_OK) {
            verifyCode = data.getStringExtra("verify_code");
            this.requestActiveSim();
        }
    }

    /**
     * Builds the dialog on first use and reuses it afterwards.
     */
    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }
            loadingDialog.show();
        }
    }
}
