/*
 * Lets the user either unbind the current device or move the binding to another device. Unbinding
 * goes through a confirmation dialog, then a bindOrUnbind request with operation UNBIND for the
 * serial from the launching intent; on success it resets device state, broadcasts locally and
 * finishes. Swapping either starts a camera QR scan, whose result comes back through
 * onActivityResult and must be a 15-digit IMEI before an exchange request is sent, or opens a
 * bind-guide screen when isCodeAllowed is false. Both requests share one loading dialog, shown in
 * onStart and dismissed on success, failure and cancel.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.external.Integration;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.regex.Pattern;

/**
 * 设备解绑界面
 */
public class UnBindActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvUnbind;
    private TextView tvChangeUnbind;
    /**
     * Read from the "deviceSeriesNo" intent extra; null when the extra is missing, and then sent
     * as is.
     */
    private String deviceSeriesNo;

    private final int defaultCode = -10;
    public int scanRequestCode = 100;
    /**
     * Passed to the permission check; a result arriving with this code calls startQrScan again,
     * which re-checks the camera permission.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x1000;
    private TimaLoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_bszy_dcdz_4g_tutk);

        // bindView runs first so loadingDialog exists before any click can start a request.
        bindView();
        bindData();
    }

    private void bindData() {
        deviceSeriesNo = getIntent().getStringExtra("deviceSeriesNo");
    }

    private void bindView() {
        tvUnbind = (TextView) findViewById(R.id.tv_unbind);
        tvChangeUnbind = (TextView) findViewById(R.id.tv_change_unbind);
        // ORs in the underline flag so the paint's existing flags are kept.
        tvUnbind.setPaintFlags(tvUnbind.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvUnbind.setOnClickListener(this);
        tvChangeUnbind.setOnClickListener(this);
        loadingDialog = new TimaLoadingDialog(this);
    }

    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK scan whose extras hold a non-null SCAN_RESULT string reaches
        // handleScanResult; cancelled scans are ignored silently.
        if (scanRequestCode == requestCode) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String result = bundle.getString("SCAN_RESULT");
                    if (result != null) {
                        handleScanResult(result);
                    }
                }
            }
        } else if (REQUEST_CAMERA_PERMISSION == requestCode) {
            startQrScan();
        }
    }

    /**
     * 处理扫描结果
     *
     * @param result
     */
    private void handleScanResult(String result) {
        if (result.contains("imei=")) {
            // Takes everything after the first '=' in the whole string, e.g.
            // "imei=123456789012345" gives "123456789012345".
            final String imei = result.substring(result.indexOf("=") + 1, result.length());
            Pattern pattern = Pattern.compile("[0-9]*");
            // matches() requires the whole string to be digits and the length check demands
            // exactly 15; anything else shows the failure toast and sends no request.
            if (imei.length() != 15 || !pattern.matcher(imei).matches()) {
                ToastUtils.showToast(this, getString(R.string.qr_code_fail));
                return;
            }

            final ApiRequest.ExChangeDevice request = new ApiRequest.ExChangeDevice();
            request.deviceSeriesNo = imei;
            // The scanned IMEI, not deviceSeriesNo, is sent here.
            Api.getInstance().ExChangeDevice(request, new ApiNewListener<ApiResponse.ExChangeDevice>() {
                @Override
                public void onSuccess(ApiResponse.ExChangeDevice result) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(UnBindActivity.this, getString(R.string.change_success));
                    // Hands the new IMEI back to the caller as the "imei" extra with RESULT_OK
                    // before closing.
                    Intent intent = new Intent();
                    intent.putExtra("imei", imei);
                    setResult(RESULT_OK, intent);
                    UnBindActivity.this.finish();
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    loadingDialog.dismiss();
                    // The activity stays open after a failed exchange, so the user can scan again.
                    ApiErrorKit.handleError(errorMsg, null);
                }

                @Override
                public void onCancel() {
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showToast(UnBindActivity.this, getString(R.string.qr_code_fail));
        }
    }

    private void showUnbindDialog() {
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(UnBindActivity.this);
        builder.setMsg(R.string.prompt_unbind).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.button_unbind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The confirmation dialog closes before the request, leaving the loading dialog
                // from onStart as the only one shown.
                dialogInterface.dismiss();

                // 发送解绑请求
                requestUnbind(deviceSeriesNo);
            }
        }).create().show();
    }

    private void requestUnbind(String imei) {
        ApiRequest.MobileDeviceBind request = new ApiRequest.MobileDeviceBind();
        request.deviceSeriesNo = imei;
        // The same endpoint serves binding and unbinding; this operation value selects unbinding.
        request.operation = "UNBIND";

        Api.getInstance().bindOrUnbind(request, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
            @Override
            public void onSuccess(ApiResponse.MobileDeviceBind ret) {
                loadingDialog.dismiss();

                ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_success);

                // The downloader reset and device-cache clear happen before the broadcast, which
                // LocalBroadcastManager delivers only to receivers registered in this process.
                Integration.resetDownloader();
                ApiCache.getInstance().clearDeviceCache();

                LocalBroadcastManager.getInstance(UnBindActivity.this).sendBroadcast(new Intent(RemoteKitThread.RESPONSE_DEVICE_UNBIND));

                UnBindActivity.this.finish();

                // finish() only schedules the close, so this call still runs.
                Utils.notifyMainIcons(UnBindActivity.this, false);
            }

            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                loadingDialog.dismiss();
                ApiErrorKit.handleError(errorMsg, null);
                // A failure triggers both the shared error handler and an extra unbind-failure
                // toast.
                ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_failure);
            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_unbind) {// 解绑
            showUnbindDialog();
        } else if (id == R.id.tv_change_unbind) {// 换绑
            if (isCodeAllowed()) {
                startQrScan();
            } else {
                // Without scanning, the guide screen opens with BIND_MODE set to 1.
                Intent intent = new Intent(UnBindActivity.this, BindGuideNoScreenActivity.class);
                intent.putExtra("BIND_MODE", 1);
                startActivity(intent);
            }
        }
    }

    private boolean isCodeAllowed() {
        // String.contains tests whether the application code is a substring of "1098", so "1098"
        // itself and parts such as "10" or "98" all return true.
        return "1098".contains(DRApplication.code());
    }

    private void startQrScan() {
        // When hasPermissions returns false, nothing is launched here.
        if (LitePermissions.hasPermissions(UnBindActivity.this, REQUEST_CAMERA_PERMISSION, new String[]{Manifest.permission.CAMERA})) {
            Intent intent = Small.getIntentOfUri("main/qr_scan", UnBindActivity.this);
            // The scanner comes from the "main/qr_scan" route with type 4, and its result returns
            // under scanRequestCode.
            intent.putExtra("type", 4);
            startActivityForResult(intent, scanRequestCode);
        }
    }
}
