/*
 * Runs an SMS verification screen: it reads a phone number and code type from the launching
 * intent, requests a code as soon as it is created, and takes input from an in-app keyboard. When
 * the code view reports a full code, that code is checked with the server; a pass returns it to
 * the caller with RESULT_OK. Each successful code request starts a countdown that hides the resend
 * view until it ends. Both requests share one loading dialog, which is shown on start and
 * dismissed on stop or failure.
 */
package com.quarero.app.main.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.login.common.Constant;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.request.ReqCheckVerifyCode;
import com.quarero.app.main.login.net.request.ReqGetVerifyCode;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.view.CodeEditView;
import com.quarero.carnet.util.KeyboardKit;
import com.quarero.carnet.util.Md5Util;

import java.util.Arrays;

public class VerificationActivity extends BaseActivity {
    private TextView countdownTv;
    private TextView reacquireTv;
    /**
     * Holds the countdown so onDestroy can cancel it; null before the first successful code
     * request and after stopCountDownTimer.
     */
    private CountDownTimer countDownTimer;
    private String mobileNo;
    private String codeType;
    /**
     * Created lazily by showLoading and reused by the code request and the check request.
     */
    private TimaLoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        mobileNo =  getIntent().getStringExtra(Constant.PHONE_NUMBER);
        codeType =  getIntent().getStringExtra(Constant.TYPE);

        // Every request this screen sends needs both values, so a missing or empty extra stops
        // creation before init or any request runs.
        if(TextUtils.isEmpty(mobileNo) || TextUtils.isEmpty(codeType)) {
            throw new IllegalArgumentException("Number or Type is null!!");
        }
        // init must come first: the success callback of requireVerifyCode starts the countdown,
        // which writes to the views init looks up.
        init();
        requireVerifyCode();
    }

    private void requireVerifyCode() {
        //获取验证码
        String timeStamp = String.valueOf(System.currentTimeMillis());
        ReqGetVerifyCode reqGetVerifyCode = new ReqGetVerifyCode();
        reqGetVerifyCode.mobileNo = mobileNo;
        reqGetVerifyCode.smsCodeType = codeType;
        reqGetVerifyCode.appKey = TimaConfig.keys().SMS_APP_KEY;
        reqGetVerifyCode.timestamp = timeStamp;
        reqGetVerifyCode.sign = createSign(mobileNo,codeType,timeStamp);
        ApiManager.getInstance().getVerifyCode(reqGetVerifyCode, new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response response, boolean isCache) {
                // The reply can arrive after the user has left; checking isFinishing keeps a
                // closing screen from starting a timer.
                if (!isFinishing()) {
                    startCountDownTimer();
                }
            }
            @Override
            public void onFailed(Response errorResponse) {
                if (!isFinishing()) {
                    // onStop calls hideLoading again afterwards; the isShowing check in
                    // hideLoading makes that second call do nothing.
                    hideLoading();
                    ApiErrorCodeChecker.check(VerificationActivity.this,errorResponse,errorResponse.returnErrMsg);
                }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from writing to the views of a destroyed activity.
        stopCountDownTimer();
    }

    private void init() {
        //显示手机号
        String phoneNumber = " +86 " + mobileNo;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(phoneNumber);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.phone_number_tv)).append(spannableStringBuilder);

        reacquireTv = findViewById(R.id.reacquire_code_tv);
        countdownTv = findViewById(R.id.countdown_timer_tv);
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        final CodeEditView codeEditView = (CodeEditView)findViewById(R.id.input_verify_code);
        // The check request is sent as soon as the code view reports a complete code, with no
        // confirm button.
        codeEditView.setOnCompleteListener(new CodeEditView.CompleteListener() {
            @Override
            public void onComplete(String code) {
                confirmVerificationCode(code);
            }
        });

        // The custom keyboard types into the inner EditText of the code view, and its custom key
        // pastes into the code view.
        KeyboardKit keyboardKit = new KeyboardKit(this,keyboardView);
        keyboardKit.setEditText(codeEditView.getEditText());
        keyboardKit.setKeyboardLayout(R.layout.layout_keyboard);
        keyboardKit.setCustomCallback(new KeyboardKit.CustomCallback() {
            @Override
            public void keyCallback(String code) {
                codeEditView.paste();
            }
        });
    }

    public void clickReacquire(View view) {
        // Sends a new request with a fresh timestamp and signature; on success the countdown
        // starts over and the resend view is hidden again.
        requireVerifyCode();
    }

    public void clickBack(View view) {
        // RESULT_CANCELED tells the caller that no code was verified.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * This request carries only number, type and the typed code, with no app key, timestamp or
     * signature.
     */
    private void confirmVerificationCode(final String verifyCode) {
        ReqCheckVerifyCode reqCheckVerifyCode = new ReqCheckVerifyCode();
        reqCheckVerifyCode.mobileNo= mobileNo;
        reqCheckVerifyCode.smsCodeType = codeType;
        reqCheckVerifyCode.verificationCode  = verifyCode;
        ApiManager.getInstance().checkVerifyCode(reqCheckVerifyCode, new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response response, boolean isCache) {
                if (!isFinishing()) {
                    Intent intent = new Intent();
                    // The caller reads the verified code under VERIFY_CODE; RESULT_OK marks that
                    // the server accepted it.
                    intent.putExtra(Constant.VERIFY_CODE, verifyCode);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            @Override
            public void onFailed(Response errorResponse) {
                if (!isFinishing()) {
                    hideLoading();
                    ApiErrorCodeChecker.check(VerificationActivity.this,errorResponse,errorResponse.returnErrMsg);
                }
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


    private void startCountDownTimer() {
        reacquireTv.setVisibility(View.GONE);
        countdownTv.setVisibility(View.VISIBLE);
        // With VERIFICATION_TIME at 60000 and a 1000 ms interval, a tick with 59400 ms left shows
        // 59 followed by the s_re_get text; onFinish then shows the resend view and hides the
        // countdown.
        countDownTimer = new CountDownTimer(Constant.VERIFICATION_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                String s = String.format("%s%s", second, getString(R.string.s_re_get));
                countdownTv.setText(s);
            }

            @Override
            public void onFinish() {
                reacquireTv.setVisibility(View.VISIBLE);
                countdownTv.setVisibility(View.GONE);
            }
        }.start();
    }

    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    /**
     * Builds the sign field for the code request: four name=value pairs are sorted, joined with
     * "&", followed by "&key=" and the secret key, and the MD5 of that string is returned.
     */
    private String createSign(String mobileNo, String type,String timeStamp) {
        String[] array = new String[]{"mobileNo="+mobileNo,"smsCodeType="+type,"timestamp="+timeStamp,"appKey="+TimaConfig.keys().SMS_APP_KEY};
        // The four pairs differ in their first letter, so the sort always gives appKey, mobileNo,
        // smsCodeType, timestamp, whatever the values are.
        Arrays.sort(array);
        StringBuilder sb = new StringBuilder();
        sb.append(array[0]).append("&").append(array[1]).append("&")
                .append(array[2]).append("&").append(array[3]);
        // The secret is added after sorting, so it always comes last and is never sent itself,
        // only hashed into the sign.
        return Md5Util.stringToMD5(sb.append("&key=").append(TimaConfig.keys().SMS_SECRET_KEY).toString());
    }
}
