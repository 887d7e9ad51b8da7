/*
 * Changes the SIM bound to the account. The user enters a phone number, proves it with an SMS code
 * on the "login/verify" screen, then the server activates the SIM for that number and code. The
 * text watcher keeps phoneNumber current and enables the button only at 11 characters.
 * clickProcess checks the format again and starts verification for a result. onActivityResult
 * reads the code and calls requestActiveSim, whose success returns RESULT_OK to the caller.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager;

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

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.view.ClearAllEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更换sim卡
 */
public class ChangeSim2Activity extends BaseActivity {
    /**
     * Tags the verify screen's result so onActivityResult reacts only to it.
     */
    private static final int REQUEST_CODE_VERIFY = 100;
    /**
     * Public extra keys for the phone number and the SMS code type sent to the verify screen.
     */
    public static final String VERIFY_CODE_TYPE = "type";
    public static final String PHONE_NUMBER = "phone_number";

    private TimaLoadingDialog loadingDialog;
    private ClearAllEditText phoneEdit;
    private Button processButton;
    /**
     * Filled from the "verify_code" extra on a successful verify result, then sent with
     * phoneNumber.
     */
    private String verifyCode;
    private String phoneNumber;
    /**
     * The activity itself, kept for use inside the listener and watcher inner classes.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sim2_bszy_rs_4g);
        phoneEdit = findViewById(R.id.phone_number_edt);
        processButton = findViewById(R.id.process_btn);
        context = this;
        // Disabled until the watcher sees exactly 11 characters.
        processButton.setEnabled(false);
        addPhoneTextWatcher();
    }

    public void clickBack(View view) {
        // Reports cancellation to the caller and hides the keyboard before closing.
        setResult(RESULT_CANCELED);
        closeSoft();
        finish();
    }

    private void closeSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void clickProcess(View view) {
        // Only a number that passes isCorrectPhoneNum is sent on, with the SMS type
        // "SMS_CODE_TYPE_ACTIVE_SIM".
        if (isCorrectPhoneNum()) {
            Intent intent = Small.getIntentOfUri("login/verify", this);
            intent.putExtra(PHONE_NUMBER, phoneNumber);
            intent.putExtra(VERIFY_CODE_TYPE, "SMS_CODE_TYPE_ACTIVE_SIM");
            startActivityForResult(intent, REQUEST_CODE_VERIFY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or unrelated results are ignored; an OK result is expected to carry its data
        // Intent.
        if (requestCode == REQUEST_CODE_VERIFY && resultCode == RESULT_OK) {
            verifyCode = data.getStringExtra("verify_code");
            requestActiveSim();
        }
    }

    /**
     * 添加自动校验监听
     */
    private void addPhoneTextWatcher() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so spaces around the number neither count toward the 11 characters nor
                // reach the server.
                phoneNumber = editable.toString().trim();
                // Only the length is checked here. For example, "23812345678" enables the button,
                // and isMobileNumber then rejects it on tap.
                boolean canEnable = phoneNumber.length() == 11;
                processButton.setEnabled(canEnable);
                processButton.setBackground(ContextCompat.getDrawable(context, canEnable ? R.drawable.black_gradient_bg : R.drawable.gray_gradient_reverse_bg));
            }
        });
    }

    /**
     * 请求激活Sim卡
     */
    private void requestActiveSim() {
        ApiRequest.ActiveSimRequest request = new ApiRequest.ActiveSimRequest();
        request.mobileNo = phoneNumber;
        request.verificationCode = verifyCode;
        // The listener is raw, so onSuccess gets an Object, and the response is not read.
        Api.getInstance().activeSIMWithMobileNo(request, new ApiNewListener() {

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Object response) {
                hideLoading();
                // Skips the result, toast and finish when the activity is already closing.
                if (!isFinishing()) {
                    setResult(RESULT_OK);
                    Toast.makeText(context, "已成功为您更换SIM卡", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                if (!isFinishing()) {
                    Toast.makeText(context, errorMsg.returnErrMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 检验手机号码
     */
    private boolean isCorrectPhoneNum() {
        // Empty input gets its own prompt before the format check.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isMobileNumber(phoneNumber)) {
            Toast.makeText(this, "电话号码格式不对, 请检查你的电话号码!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * 检查手机号
     */
    public static boolean isMobileNumber(String mobiles) {

        // Needs exactly 11 digits with a leading 1: "13812345678" matches, while "1381234567" and
        // "+8613812345678" do not. The pattern is compiled again on every call.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Creates the dialog on first use and never shows it on a finishing activity.
     */
    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (!isFinishing() && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
