/*
 * Lets the user enter an 11-digit mobile number, sends it to the backend to start SIM activation,
 * and then polls the activation status on a background thread until it succeeds or the retries run
 * out. Control runs from the text watcher, which enables the button, to clickProcess, which
 * validates, then requestActiveSmsCode, whose success callback starts startStatusPolling. The
 * poller calls the blocking checkActiveSimStatus, waits on the shared lock between attempts, and
 * ends with a success toast or a failure dialog. The statusThread field and the lock monitor are
 * shared by the UI and poller threads: clearing the field and notifying the lock, as onDestroy
 * does, makes the loop exit.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.view.ClearAllEditText;

import java.util.regex.Pattern;

public class ChangeSimAutoActivity extends BaseActivity {
    public static final String PHONE_NUMBER = "phone_number";
    public static final String VERIFY_CODE_TYPE = "type";
    private static final String logTag = "ChangeSimAutoActivity";
    /**
     * Number of retries after a failed check; with the first attempt this allows up to 11 status
     * checks.
     */
    private static final int maxPollCount = 10;
    private static final int requestCode = 100;
    /**
     * Longest pause between two status checks; stopStatusPolling can cut it short by notifying the
     * lock.
     */
    private static final int waitTimeoutMillis = 10000;
    private Context context;
    private TimaLoadingDialog loadingDialog;
    /**
     * Used only as a monitor for wait/notifyAll between the poller and stopStatusPolling.
     */
    private final byte[] lock = new byte[0];
    /**
     * Trimmed text of the input field, kept current by the text watcher; null until the first
     * edit.
     */
    private String phoneNumber;
    private ClearAllEditText phoneNumberEditText;
    private Button processButton;
    private String tempText;
    /**
     * Non-null while a poller is running; the poller loops only while this is set and clears it
     * when it stops.
     */
    private Thread statusThread;
    private Toast toast;

    private void closeSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Skipped once the activity is finishing, so a late callback does not touch a dialog whose
     * window is going away.
     */
    private void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * TextUtils.isEmpty also covers null, so the regex check below never sees null, which
     * Pattern.matcher would reject.
     */
    private boolean isCorrectPhoneNum() {
        if (TextUtils.isEmpty(this.phoneNumber)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
            return false;
        } else if (!isMobileNumber(this.phoneNumber)) {
            Toast.makeText(this, "电话号码格式不对, 请检查你的电话号码!", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts exactly 11 digits starting with 1: "10000000000" matches, while "20000000000" or a
     * 10-digit string does not.
     */
    public static boolean isMobileNumber(String mobiles) {
        return Pattern.compile("^1\\d{10}$").matcher(mobiles).matches();
    }

    /**
     * onStart shows the loading dialog; on success it is deliberately left up while polling runs,
     * and is closed later by showSwapSuccess or showSwapFailureDialog.
     */
    private void requestActiveSmsCode() {
        ApiRequest.GetActiveSmsCodeRequest request = new ApiRequest.GetActiveSmsCodeRequest();
        request.mobileNo = this.phoneNumber;
        Api.getInstance().activeSIMWithMobileNoAuto(request, new ApiNewListener() {
            public void onCancel() {
                ChangeSimAutoActivity.this.hideLoading();
            }

            // Failure closes the loading dialog and shows the server message only if the screen is
            // still open.
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                ChangeSimAutoActivity.this.hideLoading();
                if (!ChangeSimAutoActivity.this.isFinishing()) {
                    Toast.makeText(ChangeSimAutoActivity.this.context, errorMsg.returnErrMsg, Toast.LENGTH_SHORT).show();
                }
            }

            public void onStart() {
                ChangeSimAutoActivity.this.showLoading();
            }

            public void onSuccess(Object o) {
                Toast.makeText(ChangeSimAutoActivity.this.context, "请稍等...", Toast.LENGTH_SHORT).show();
                // Does nothing if a poller is already running, so repeated successful submissions
                // do not start a second thread.
                ChangeSimAutoActivity.this.startStatusPolling();
            }
        });
    }

    private void addPhoneTextWatcher() {
        this.phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                ChangeSimAutoActivity.this.phoneNumber = s.toString().trim();
                // Enabling goes by trimmed length only; the number format is checked later in
                // isCorrectPhoneNum.
                boolean enable = ChangeSimAutoActivity.this.phoneNumber.length() == 11;
                ChangeSimAutoActivity.this.processButton.setEnabled(enable);
                ChangeSimAutoActivity.this.processButton
                        .setBackground(ContextCompat.getDrawable(ChangeSimAutoActivity.this.context,
                                enable ? R.drawable.black_gradient_bg : R.drawable.gray_gradient_reverse_bg));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Called from the poller thread, so all UI work is posted to the main thread.
     */
    private void showSwapFailureDialog() {
        LogUtils.d(logTag, "换卡失败");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ChangeSimAutoActivity.this.hideLoading();
                // The poll can end after the user has left the screen, and showing a dialog on a
                // finishing or destroyed activity would fail.
                if (ChangeSimAutoActivity.this.isFinishing() || ChangeSimAutoActivity.this.isDestroyed()) {
                    return;
                }
                new TimaMsgDialog.Builder(ChangeSimAutoActivity.this.context)
                        .setMsg("换卡失败")
                        .setSubMsg(
                                "1. 检查需要更换的SIM卡是否欠费\n" +
                                        "2. SIM卡是否正确插入设备并重启了设备\n" +
                                        "3. 更换新的SIM后设备是否有信号和网络\n" +
                                        "4. APP上操作后，检查设备是否有收到验证码的提示"
                        )
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new TimaLoadingDialog(this, null);
        }
        this.loadingDialog.show();
    }

    /**
     * Also called from the poller thread; it closes the loading dialog, shows a toast and closes
     * the screen on the main thread.
     */
    private void showSwapSuccess() {
        LogUtils.d(logTag, "换卡成功");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ChangeSimAutoActivity.this.hideLoading();
                Toast.makeText(ChangeSimAutoActivity.this, "换卡成功", Toast.LENGTH_LONG).show();
                ChangeSimAutoActivity.this.finish();
            }
        });
    }

    private void startStatusPolling() {
        if (this.statusThread == null) {
            this.statusThread = new Thread(new Runnable() {
                public void run() {
                    LogUtils.d(ChangeSimAutoActivity.logTag, "status Thread started...");
                    int loopCount = 0;
                    // Reading the field on each pass lets stopStatusPolling end the loop by
                    // setting it to null.
                    while (ChangeSimAutoActivity.this.statusThread != null) {
                        boolean success = ChangeSimAutoActivity.this.checkActiveSimStatus();
                        if (success) {
                            // 激活成功 退出loop
                            ChangeSimAutoActivity.this.showSwapSuccess();
                            break;
                        }
                        loopCount++;
                        // Example: the first failed check makes loopCount 1, shows "(1/10)" and
                        // waits; the eleventh failed check makes it 11, which is over
                        // maxPollCount, so the failure dialog is shown.
                        if (loopCount <= ChangeSimAutoActivity.maxPollCount) {
                            // 继续轮询
                            // 显示 还在轮询状态
                            ChangeSimAutoActivity.this.showToastOnUiThread("请稍等 (" + loopCount + "/10)");

                            synchronized (ChangeSimAutoActivity.this.lock) {
                                try {
                                    // Wakes early when stopStatusPolling calls notifyAll; the loop
                                    // test then sees the field cleared and exits.
                                    ChangeSimAutoActivity.this.lock.wait(ChangeSimAutoActivity.waitTimeoutMillis);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // 超时了
                            // 显示换卡失败
                            ChangeSimAutoActivity.this.showSwapFailureDialog();
                            break;
                        }
                    }
                    LogUtils.d(ChangeSimAutoActivity.logTag, "status Thread stopped...");
                    // Clearing the field lets a later successful request start a fresh poller.
                    ChangeSimAutoActivity.this.statusThread = null;
                }
            });
            this.statusThread.start();
        }
    }

    private void stopStatusPolling() {
        // Reads the field once so that the null check and the clearing act on the same thread
        // reference.
        Thread usingThread = this.statusThread;
        if (usingThread != null) {
            this.statusThread = null;
            synchronized (this.lock) {
                // Wakes a poller that is waiting so it exits now instead of after the full
                // timeout.
                this.lock.notifyAll();
            }
        }
    }

    private void showToastOnUiThread(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Cancels the previous progress toast so counts replace each other instead of
                // queueing up.
                if (ChangeSimAutoActivity.this.toast != null) {
                    ChangeSimAutoActivity.this.toast.cancel();
                }
                ChangeSimAutoActivity.this.toast = Toast.makeText(ChangeSimAutoActivity.this.context, message, Toast.LENGTH_SHORT);
                ChangeSimAutoActivity.this.toast.show();
            }
        });
    }

    /**
     * Runs on the poller thread: await blocks until the call completes. It returns true only for a
     * successful call whose non-null response has returnSuccess set; errors and empty replies
     * count as not yet active, so polling continues.
     */
    private boolean checkActiveSimStatus() {
        ApiRequest.GetTaskStatus request = new ApiRequest.GetTaskStatus();
        ApiNewConcurrent concurrent = Api.getInstance().getActiveSimStatus(request, null);
        concurrent.await();
        LogUtils.d(logTag, "getActiveSimStatus concurrent.errorMsg:" + concurrent.errorMsg);
        if (concurrent.isSuccessful()) {
            ApiResponse.BaseResponse response = (ApiResponse.BaseResponse) concurrent.response;
            if (response != null) {
                LogUtils.d(logTag, "getActiveSimStatus concurrent.response.returnSuccess:" + response.returnSuccess);
                if (response.returnSuccess) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clickBack(View v) {
        // Reports cancellation to the caller and hides the keyboard before the window closes.
        setResult(RESULT_CANCELED);
        closeSoft();
        finish();
    }

    public void clickProcess(View v) {
        if (isCorrectPhoneNum()) {
            requestActiveSmsCode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sim_auto_jxw_mkx_4g);
        this.phoneNumberEditText = (ClearAllEditText) findViewById(R.id.phone_number_edt);
        this.processButton = (Button) findViewById(R.id.process_btn);
        // Stored before the watcher is added, because the watcher and the API callbacks read
        // context.
        this.context = this;
        // Stays disabled until the watcher sees 11 characters.
        this.processButton.setEnabled(false);
        addPhoneTextWatcher();
    }

    @Override
    public void onDestroy() {
        // Ends the poller before teardown; a check that is already blocking still completes, and
        // its UI callbacks check whether the activity is finishing.
        stopStatusPolling();
        super.onDestroy();
    }
}
