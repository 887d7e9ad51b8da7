/*
 * Collects a phone number for a SIM change, opens the verification screen through Small's
 * "login/verify" route, and activates the SIM once that screen returns a code. The text watcher
 * keeps phoneNumber in sync and enables the button at 11 characters. clickProcess applies the full
 * format check, and onActivityResult continues the flow with activeSim. The result handed back is
 * RESULT_OK only after activation succeeds, and RESULT_CANCELED when the user goes back.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager;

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

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.view.ClearAllEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeSim2Activity extends BaseActivity {
    public static final String PHONE_NUMBER = "phone_number";
    public static final String VERIFY_CODE_TYPE = "type";
    /**
     * Identifies the verification screen's reply in onActivityResult.
     */
    private static final int REQUEST_CODE_VERIFY = 100;
    private ClearAllEditText phoneNumberEdit;
    private Button processButton;
    private TimaLoadingDialog loadingDialog;

    /**
     * Updated and trimmed by the text watcher on every edit. It stays null until the first edit,
     * which isCorrectPhoneNum treats as empty.
     */
    private String phoneNumber;
    /**
     * Taken from the "verify_code" extra of the verification result and sent with the number by
     * activeSim.
     */
    private String verifyCode;
    private Context context;

    private void closeSoft() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
        }
    }

    public void clickBack(View view) {
        setResult(RESULT_CANCELED);
        closeSoft();
        finish();
    }

    /**
     * The button is enabled by length alone, so the number still has to pass the format check here
     * before verification starts.
     */
    public void clickProcess(View view) {
        if(isCorrectPhoneNum()) {
            Intent intent = Small.getIntentOfUri("login/verify", this);
            intent.putExtra(PHONE_NUMBER, phoneNumber);
            intent.putExtra(VERIFY_CODE_TYPE, "SMS_CODE_TYPE_ACTIVE_SIM");
            startActivityForResult(intent, REQUEST_CODE_VERIFY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the verification screen, such as a cancel, leaves this screen open
        // without calling the API.
        if(requestCode == REQUEST_CODE_VERIFY) {
            if(resultCode == RESULT_OK) {
                verifyCode = data.getStringExtra("verify_code");
                activeSim();
            }
        }
    }

    /**
     * The loading dialog shows on onStart and is hidden on every outcome. The isFinishing checks
     * keep the callbacks from showing a toast or finishing after the screen is already closing.
     */
    private void activeSim() {
        final ApiRequest.ActiveSimRequest request = new ApiRequest.ActiveSimRequest();
        request.mobileNo = phoneNumber;
        request.verificationCode = verifyCode;
        Api.getInstance().activeSIMWithMobileNo(request, new ApiNewListener() {
            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                if(!isFinishing())
                    Toast.makeText(context, errorMsg.returnErrMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Object response) {
                hideLoading();
                if(!isFinishing()) {
                    setResult(RESULT_OK);
                    Toast.makeText(context, "已成功为您更换SIM卡", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Checks emptiness first because isMobileNumber would throw on a null phoneNumber.
     */
    private boolean isCorrectPhoneNum() {
        if(TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
            return false;
        } else if(!isMobileNumber(phoneNumber)) {
            Toast.makeText(this, "电话号码格式不对, 请检查你的电话号码!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Requires a 1 followed by exactly ten digits. For example, "13800138000" matches;
     * "23800138000" fails on the first digit, and "1380013800" fails because it has only ten
     * digits in all.
     */
    public static boolean isMobileNumber(String mobiles) {
        String regex = "^1\\d{10}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Creates the dialog lazily on first use and skips showing it while the activity is finishing.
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
        if (!isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    private void addPhoneTextWatcher() {
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNumber = s.toString().trim();
                // This is a length check only. For example, "22345678901" enables the button but
                // is later rejected by isMobileNumber. Because of the trim, surrounding spaces do
                // not count toward the 11.
                boolean isEnabled =  phoneNumber.length() == 11;
                processButton.setEnabled(isEnabled);
                processButton.setBackground(ContextCompat.getDrawable(context, isEnabled ? R.drawable.black_gradient_bg : R.drawable.gray_gradient_reverse_bg));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sim2_bszy_dcdz_4g);
        phoneNumberEdit = (ClearAllEditText) findViewById(R.id.phone_number_edt);
        processButton = (Button) findViewById(R.id.process_btn);
        context = this;
        // The button stays disabled until the watcher sees 11 characters, since the field starts
        // empty.
        processButton.setEnabled(false);
        addPhoneTextWatcher();
    }
}
