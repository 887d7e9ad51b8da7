/*
 * Screen for detaching the current device from the account or swapping it for another one.
 * Unbinding goes through a confirmation dialog to a server call with operation UNBIND, then clears
 * local device state, broadcasts the change and closes. Swapping either scans a QR code, when the
 * app code is supported, or opens a guide screen. A scanned 15-digit IMEI is sent to the exchange
 * call and returned to the caller as the activity result. Both server calls share one loading
 * dialog that is shown on start and dismissed on every outcome.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.regex.Pattern;

public class UnBindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the scanner launch; onActivityResult matches on it to read the scanned
     * text.
     */
    public int REQUEST_SCAN_QR = 100;
    private final int fallbackCode = -10;
    /**
     * Equals 4096; it is passed to the permission check and also matched in onActivityResult to
     * retry the scan.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x1 << 12;
    /**
     * Serial number of the device to unbind, read from the launching intent; it stays null if the
     * extra is missing.
     */
    private String deviceSeriesNo;
    private TextView unbindButton;
    private TextView changeUnbindButton;
    private TimaLoadingDialog loadingDialog;

    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying a non-null SCAN_RESULT string is handled; cancelled scans and
        // results without text are dropped silently.
        if (REQUEST_SCAN_QR == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    String result = bundle.getString("SCAN_RESULT");
                    if (null != result) {
                        handleScanResult(result);
                    }
                }
            }
        } else if (REQUEST_CAMERA_PERMISSION == requestCode) {
            // Re-enters startQrScan, which checks camera permission again before launching the
            // scanner.
            startQrScan();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_unbind) {
            showUnbindConfirm();
        } else if (id == R.id.tv_change_unbind) {
            // Scanning is offered only for supported app codes; other codes go to the guide screen
            // with BIND_MODE 1.
            if(isCodeSupported()) {
                startQrScan();
            }else{
                Intent intent = new Intent(this, BindGuideNoScreenActivity.class);
                intent.putExtra("BIND_MODE", 1);
                startActivity(intent);
            }
        }
    }

    private boolean isCodeSupported() {
        String codes = "1089";
        // This is a substring match, so a code of 1089 passes and so does a part of it such as
        // 108.
        return codes.contains(DRApplication.code());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_jxw_4g);
        bindView();
        // Views and the loading dialog are set up before the serial number is read, and both exist
        // before any click can start a request.
        bindData();
    }

    private void bindView() {
        unbindButton = findViewById(R.id.tv_unbind);
        changeUnbindButton = findViewById(R.id.tv_change_unbind);
        // Adds the underline flag while keeping the existing paint flags.
        unbindButton.setPaintFlags(unbindButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        unbindButton.setOnClickListener(this);
        changeUnbindButton.setOnClickListener(this);

        // Created once and reused by both request listeners.
        loadingDialog = new TimaLoadingDialog(this);
    }

    private void bindData() {
        deviceSeriesNo = getIntent().getStringExtra("deviceSeriesNo");
    }

    private void handleScanResult(final String result) {
        if (result.contains("imei=")) {
            // Takes everything after the first '=' in the whole string, so imei=123456789012345
            // yields 123456789012345.
            final String imei = result.substring(result.indexOf("=")+1, result.length());
            Pattern pattern = Pattern.compile("[0-9]*");
            // The value must be exactly 15 characters, all digits. matches() requires the whole
            // string to fit [0-9]*, so 12345678901234a fails.
            if (imei.length() != 15 || !pattern.matcher(imei).matches()) {
                ToastUtils.showToast(this, getString(R.string.qr_code_fail));
                return;
            }

            ApiRequest.ExChangeDevice exChangeDevice = new ApiRequest.ExChangeDevice();
            exChangeDevice.deviceSeriesNo = imei;
            // The listener's onStart shows the loading dialog, and each outcome hides it.
            Api.getInstance().ExChangeDevice(exChangeDevice, new ApiNewListener<ApiResponse.ExChangeDevice>() {
                @Override
                public void onSuccess(ApiResponse.ExChangeDevice response) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(UnBindActivity.this, getString(R.string.change_success));
                    // Returns the new IMEI under the imei extra with RESULT_OK, so the calling
                    // screen can read it.
                    Intent intent = new Intent();
                    intent.putExtra("imei", imei);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onCancel() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    loadingDialog.dismiss();
                    // Error reporting goes to ApiErrorKit and the screen stays open, so the user
                    // can scan again.
                    ApiErrorKit.handleError(errorMsg, null);
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.qr_code_fail));
        }
    }

    private void showUnbindConfirm() {
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.prompt_unbind)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.button_unbind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses the serial number from the launching intent, not a scanned one.
                        unbindDevice(deviceSeriesNo);
                    }
                })
                .create()
                .show();
    }

    private void startQrScan() {
        // When the camera permission is not held, nothing is launched here; the scan starts only
        // after a later call passes this check.
        if (LitePermissions.hasPermissions(this, REQUEST_CAMERA_PERMISSION, new String[]{Manifest.permission.CAMERA})) {
            Intent intent = Small.getIntentOfUri("main/qr_scan", this);
            // The scanner gets type 4 as an extra, and its result returns under REQUEST_SCAN_QR
            // with the text in SCAN_RESULT.
            intent.putExtra("type", 4);
            startActivityForResult(intent, REQUEST_SCAN_QR);
        }
    }

    private void unbindDevice(String deviceSeriesNo) {
        ApiRequest.MobileDeviceBind mobileDeviceBind = new ApiRequest.MobileDeviceBind();
        mobileDeviceBind.deviceSeriesNo = deviceSeriesNo;
        mobileDeviceBind.operation = "UNBIND";
        Api.getInstance().bindOrUnbind(mobileDeviceBind, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
            @Override
            public void onSuccess(ApiResponse.MobileDeviceBind response) {
                loadingDialog.dismiss();
                ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_success);
                // The downloader and device cache are cleared before other screens are told of the
                // unbind through an in-process local broadcast.
                Integration.resetDownloader();
                ApiCache.getInstance().clearDeviceCache();
                LocalBroadcastManager.getInstance(UnBindActivity.this)
                        .sendBroadcast(new Intent("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_UNBIND"));
                finish();
                // finish() only schedules the close, so this still runs afterwards and updates the
                // main icons with false.
                Utils.notifyMainIcons(UnBindActivity.this, false);
            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                loadingDialog.dismiss();
                ApiErrorKit.handleError(errorMsg, null);
                // The unbind-failure toast appears on every failed unbind, after the shared error
                // handling has run.
                ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_failure);
            }

            @Override
            public void onStart() {
                loadingDialog.show();
            }
        });
    }
}
