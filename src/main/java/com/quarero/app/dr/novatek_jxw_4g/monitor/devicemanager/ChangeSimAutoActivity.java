/*
 * A screen that takes a mobile number, asks the backend to activate a replacement SIM for it, and
 * then polls the activation status on a background thread until it succeeds or gives up. Typing
 * updates phoneNumber and enables the button only at 11 characters. Clicking validates the number
 * and sends the activation request. When that request succeeds, startStatusThread checks
 * isSimActivated repeatedly, pausing on statusLock between checks, and sends the result back to
 * the UI thread. onDestroy clears statusThread and wakes the lock so the loop can end.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager;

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
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.view.ClearAllEditText;

import java.util.regex.Pattern;

public class ChangeSimAutoActivity extends BaseActivity {
    public static final String VERIFY_CODE_TYPE = "type";
    public static final String PHONE_NUMBER = "phone_number";
    private static final String LOG_TAG = "ChangeSimAutoActivity";
    private static final int REQUEST_CODE = 100;
    /**
     * With this limit the loop checks the status at most 11 times and waits 10 times: the 11th
     * failed check makes count 11, which exceeds 10, so the failure dialog appears after roughly
     * 100 seconds.
     */
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * The pause between status checks; stopStatusThread can cut it short with notifyAll.
     */
    private static final int WAIT_TIMEOUT_MS = 10 * 1000;
    private ClearAllEditText phoneNumberEdit;
    private Button processButton;
    /**
     * Trimmed field text set by the text watcher; it stays null until the first edit, which
     * isCorrectPhoneNum covers with TextUtils.isEmpty.
     */
    private String phoneNumber;
    private Context context;
    private String lastMessage;
    /**
     * The last progress toast is kept so it can be cancelled before the next one, which stops the
     * numbered toasts from queuing up.
     */
    private Toast toast;
    /**
     * Created lazily on the first showLoading and reused afterwards.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Also acts as the running flag: the poll loop runs while this is non-null, and either
     * stopStatusThread or the thread itself sets it back to null.
     */
    private Thread statusThread;
    /**
     * An empty array used only as the monitor for wait and notifyAll.
     */
    private final byte[] statusLock = new byte[0];

    private void closeSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Shows a toast and returns false for a null, empty or badly formed number.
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

    /**
     * Accepts exactly 11 digits where the first is 1, so a 10-digit string, or an 11-digit string
     * starting with 2, fails.
     */
    public static boolean isMobileNumber(String mobiles) {
        String telRegex = "^1\\d{10}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    private void activateSim() {
        ApiRequest.GetActiveSmsCodeRequest request = new ApiRequest.GetActiveSmsCodeRequest();
        request.mobileNo = phoneNumber;
        // onStart shows the loading dialog. onFailure hides it and shows the server's message.
        // onSuccess leaves it showing while polling runs, and the success or failure handlers hide
        // it later.
        Api.getInstance().activeSIMWithMobileNoAuto(request, new ApiNewListener() {
            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse response) {
                hideLoading();
                if (!isFinishing()) {
                    Toast.makeText(context, response.returnErrMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Object o) {
                Toast.makeText(context, "请稍等...", Toast.LENGTH_SHORT).show();
                startStatusThread();
            }
        });
    }

    private void addPhoneTextWatcher() {
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button depends only on length; the format check with isMobileNumber waits
                // until the click.
                phoneNumber = editable.toString().trim();
                boolean isEnable = phoneNumber.length() == 11;
                processButton.setEnabled(isEnable);
                processButton.setBackground(ContextCompat.getDrawable(context, isEnable ? R.drawable.black_gradient_bg : R.drawable.gray_gradient_reverse_bg));
            }
        });
    }

    private void onChangeSimFailure() {
        LogUtils.d(LOG_TAG, "换卡失败");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs after background polling, when the activity may already be closed, so
                // it is skipped rather than showing a dialog on a dead window.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                hideLoading();
                new TimaMsgDialog.Builder(context)
                        .setMsg("换卡失败")
                        .setSubMsg("1. 检查需要更换的SIM卡是否欠费\n2. SIM卡是否正确插入设备并重启了设备\n3. 更换新的SIM后设备是否有信号和网络\n4. APP上操作后，检查设备是否有收到验证码的提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

    }

    private void showLoading() {
        if (!isFinishing()) {
            if (null == loadingDialog) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }
            loadingDialog.show();
        }
    }

    /**
     * Called from the poll thread, so the UI work is posted to the main thread; finishing the
     * activity also triggers onDestroy and stopStatusThread.
     */
    private void onChangeSimSuccess() {
        LogUtils.d(LOG_TAG, "换卡成功");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                Toast.makeText(ChangeSimAutoActivity.this, "换卡成功", Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }

    private void startStatusThread() {
        // A second successful activation while polling is running does not start a second thread.
        if (statusThread == null) {
            // Polls the activation status until it succeeds or the retry limit is reached
            statusThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(LOG_TAG, "status Thread started...");
                    int count = 0;
                    while (statusThread != null) {
                        if (isSimActivated()) {
                            onChangeSimSuccess();
                            break;
                        }
                        // Pre-increment means the first failed check makes count 1, so the toasts
                        // read 1/10 through 10/10 before the limit is passed.
                        if (++count > MAX_RETRY_COUNT) {
                            onChangeSimFailure();
                            break;
                        }
                        showToast("请稍等 (" + count + "/" + MAX_RETRY_COUNT + ")");

                        // wait needs the monitor held; it returns after the timeout or when
                        // stopStatusThread calls notifyAll.
                        synchronized (statusLock) {
                            try {
                                statusLock.wait(WAIT_TIMEOUT_MS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    LogUtils.d(LOG_TAG, "status Thread stopped...");
                    // Clearing the field on exit lets a later startStatusThread create a new
                    // thread.
                    statusThread = null;
                }
            });
            statusThread.start();
        }
    }

    private void stopStatusThread() {
        if (statusThread != null) {
            // The field is cleared before the notify so the woken thread sees null in the loop
            // condition and exits instead of checking again.
            statusThread = null;
            synchronized (statusLock) {
                statusLock.notifyAll();
            }
        }
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    /**
     * This blocks the calling poll thread on await until the status request completes. It returns
     * true only when the call succeeded and the response is non-null with returnSuccess set, so
     * any error counts as not yet activated.
     */
    private boolean isSimActivated() {
        ApiRequest.GetTaskStatus request = new ApiRequest.GetTaskStatus();
        ApiNewConcurrent concurrent = Api.getInstance().getActiveSimStatus(request, null);
        concurrent.await();
        LogUtils.d(LOG_TAG, "getActiveSimStatus concurrent.errorMsg:" + concurrent.errorMsg);
        if (concurrent.isSuccessful()) {
            ApiResponse.BaseResponse response = (ApiResponse.BaseResponse) concurrent.response;
            if (response != null) {
                LogUtils.d(LOG_TAG, "getActiveSimStatus concurrent.response.returnSuccess:" + response.returnSuccess);
                if (response.returnSuccess) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clickBack(View view) {
        // Reports a cancelled result to the caller before the keyboard is hidden and the screen
        // closes.
        setResult(RESULT_CANCELED);
        closeSoft();
        finish();
    }

    public void clickProcess(View view) {
        if (isCorrectPhoneNum()) {
            activateSim();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sim_auto_jxw_4g);
        phoneNumberEdit = (ClearAllEditText) findViewById(R.id.phone_number_edt);
        processButton = (Button) findViewById(R.id.process_btn);
        context = this;
        // The button stays disabled until the watcher sees 11 characters.
        processButton.setEnabled(false);
        addPhoneTextWatcher();
    }

    @Override
    public void onDestroy() {
        // Polling is stopped first so the background thread is released before the activity tears
        // down.
        stopStatusThread();
        super.onDestroy();
    }
}
