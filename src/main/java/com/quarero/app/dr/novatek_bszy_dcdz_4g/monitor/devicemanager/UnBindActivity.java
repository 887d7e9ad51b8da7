/*
 * Works on one device, whose serial number arrives in the launching intent's "deviceSeriesNo"
 * extra. Unbind asks for confirmation, sends an UNBIND request, and on success resets the
 * downloader, clears the device cache, broadcasts RESPONSE_DEVICE_UNBIND locally, finishes and
 * refreshes the main icons. Exchange goes to the QR scanner when isSpecialModel matches, and
 * otherwise opens BindGuideNoScreenActivity in BIND_MODE 1. A scanned 15-digit IMEI is sent as an
 * exchange request, and success returns RESULT_OK with an "imei" extra to the caller. One loading
 * dialog spans each request, shown on start and dismissed on success, failure or cancel.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.regex.Pattern;

/**
 * Offers two actions: unbinding the current device, or exchanging it for a new one, by QR scan on
 * some models and a bind guide on others.
 */
public class UnBindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * request CAMERA Code
     */
    private static final int REQUEST_CODE_CAMERA = 0x1000;

    /**
     * The request code under which the scanner's result comes back. onActivityResult checks it
     * before the camera request code.
     */
    public int REQUEST_SCAN = 100;

    private final int errorCode = -10;

    /**
     * Filled once in bindData and sent unchanged by unbindDevice.
     */
    private String deviceSeriesNo;

    private TextView unbindView;
    private TextView changeUnbindView;

    private TimaLoadingDialog loadingDialog;

    private void bindData() {
        deviceSeriesNo = getIntent().getStringExtra("deviceSeriesNo");
    }

    private void bindView() {
        unbindView = findViewById(R.id.tv_unbind);
        changeUnbindView = findViewById(R.id.tv_change_unbind);
        // ORs in the underline flag so the paint flags already on the view are kept.
        unbindView.setPaintFlags(unbindView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        unbindView.setOnClickListener(this);
        changeUnbindView.setOnClickListener(this);
        // Created once here and reused by both the unbind and the exchange requests.
        loadingDialog = new TimaLoadingDialog(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_bszy_dcdz_4g);
        // bindView runs first so loadingDialog exists before any request callback can reach it.
        bindView();
        bindData();
    }



    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A scan counts only with RESULT_OK, a non-null extras bundle and a SCAN_RESULT string.
        // Anything else is dropped without a message.
        if (REQUEST_SCAN == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle;
                // Extras are read only after RESULT_OK, so a cancelled scan never reaches this
                // line.
                bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                String scanResult;
                scanResult = bundle.getString("SCAN_RESULT");
                if (scanResult != null) {
                    handleScanResult(scanResult);
                }
            }
        } else if (REQUEST_CODE_CAMERA == requestCode) {
            // A return under the camera code calls startQrScan again, which re-checks the
            // permission and opens the scanner only if it is now granted.
            startQrScan();
        }
    }

    /**
     * 扫码结果处理
     *
     * @param scanResult 二维码信息
     */
    private void handleScanResult(String scanResult) {
        // The value is taken after the first '=' anywhere in the string, not necessarily the one
        // in "imei=". E.g. "imei=123456789012345" yields the 15 digits.
        if (scanResult.contains("imei=")) {
            final int index = scanResult.indexOf("=");
            final int length = scanResult.length();
            // For example, "a=b&imei=123" yields "b&imei=123", which then fails the digit check
            // below.
            final String seriesNo = scanResult.substring(index + 1, length);
            // matches() requires the whole value to be digits, not just a prefix.
            final Pattern regEx = Pattern.compile("[0-9]*");
            // Accepts exactly 15 ASCII digits. The length check also rejects an empty value, which
            // "[0-9]*" alone would match.
            if (seriesNo.length() != 15 || !regEx.matcher(seriesNo).matches()) {
                ToastUtils.showToast(this, getString(R.string.qr_code_fail));
                return;
            }
            ApiRequest.ExChangeDevice exChangeDevice = new ApiRequest.ExChangeDevice();
            exChangeDevice.deviceSeriesNo = seriesNo;
            // The exchange request carries only the scanned serial number, not the current
            // deviceSeriesNo.
            Api.getInstance().ExChangeDevice(exChangeDevice, new ApiNewListener<ApiResponse.ExChangeDevice>(){

                @Override
                public void onFailure(ApiResponse.BaseResponse response) {
                    loadingDialog.dismiss();
                    ApiErrorKit.handleError(response, null);
                }

                @Override
                public void onSuccess(ApiResponse.ExChangeDevice response) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(UnBindActivity.this, getString(R.string.change_success));
                    Intent intent = new Intent();
                    // Passes the new serial number back to the activity that started this one for
                    // result.
                    intent.putExtra("imei", seriesNo);
                    setResult(RESULT_OK, intent);
                    UnBindActivity.this.finish();
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onCancel() {
                    loadingDialog.dismiss();
                }
            });
        } else {
            // A scan without "imei=" gets the same failure toast as a malformed number.
            ToastUtils.showToast(this, getString(R.string.qr_code_fail));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_unbind:
                showUnbindDialog();
                break;
            case R.id.tv_change_unbind: {
                // The result depends on DRApplication.code(), tested with String.contains against
                // the comma-joined list of codes.
                if (isSpecialModel()) {
                    startQrScan();
                } else {
                    // The guide opens with a plain startActivity, so its outcome does not come
                    // back here.
                    Intent intent = new Intent(this, BindGuideNoScreenActivity.class);
                    intent.putExtra("BIND_MODE", 1);
                    startActivity(intent);
                }
            }
            break;
            default:

                break;
        }
    }

    /**
     * For example, "1022" and "1038" pass. Because this is a substring test, a piece such as
     * "12,10" also passes, while "1040" fails.
     */
    private boolean isSpecialModel() {
        String code = DRApplication.code();
        String specialModels = "1012,1022,1038";
        return specialModels.contains(code);
    }

    private void startQrScan() {
        // When the camera permission is missing, nothing is launched from this call.
        boolean result = LitePermissions.hasPermissions(this,
                REQUEST_CODE_CAMERA,
                new String[]{Manifest.permission.CAMERA});

        if (!result) {
            return;
        }
        Intent intent = Small.getIntentOfUri("main/qr_scan", this);
        // Type 4 is passed through to the scanner unchanged, and the result comes back in
        // onActivityResult under REQUEST_SCAN.
        intent.putExtra("type", 4);
        // The result arrives in onActivityResult, where only RESULT_OK with a SCAN_RESULT string
        // is acted on.
        startActivityForResult(intent, REQUEST_SCAN);
    }

    private void showUnbindDialog() {
        new TimaMsgDialog.Builder(this).setMsg(R.string.prompt_unbind)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only dismisses, and no request is sent.
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.button_unbind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The confirmation dialog closes before the request starts, so only the
                        // loading dialog is on screen while it runs.
                        dialogInterface.dismiss();
                        // Sends the serial number read from the launching intent, which is null if
                        // the extra was absent.
                        UnBindActivity.this.unbindDevice(deviceSeriesNo);
                    }
                }).create().show();
    }

    private void unbindDevice(String deviceSeriesNo) {
        // The same bindOrUnbind endpoint is used, with operation set to "UNBIND" to pick the
        // direction.
        ApiRequest.MobileDeviceBind mobileDeviceBind = new ApiRequest.MobileDeviceBind();
        mobileDeviceBind.deviceSeriesNo = deviceSeriesNo;
        mobileDeviceBind.operation = "UNBIND";
        Api.getInstance().bindOrUnbind(mobileDeviceBind, new ApiNewListener<ApiResponse.MobileDeviceBind>(){

            @Override
            public void onFailure(ApiResponse.BaseResponse response) {
                loadingDialog.dismiss();
                ApiErrorKit.handleError(response, null);
                // On failure the shared error handler runs and a generic unbind-failure toast is
                // also shown.
                ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_failure);

            }

            @Override
            public void onSuccess(ApiResponse.MobileDeviceBind response) {
                loadingDialog.dismiss();
                ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_success);
                // The downloader reset and the device-cache clear both run before the broadcast is
                // sent.
                Integration.resetDownloader();
                ApiCache.getInstance().clearDeviceCache();
                LocalBroadcastManager.getInstance(UnBindActivity.this)
                        .sendBroadcast(new Intent(RemoteKitThread.RESPONSE_DEVICE_UNBIND));
                // finish() only schedules closing, so this activity is still a valid context for
                // the icon update that follows.
                UnBindActivity.this.finish();
                Utils.notifyMainIcons(UnBindActivity.this, false);
            }

            @Override
            public void onStart() {
                // Shown on request start and dismissed in each of the three terminal callbacks.
                loadingDialog.show();
            }

            @Override
            public void onCancel() {
                // A cancelled request only closes the spinner, and the activity stays open.
                loadingDialog.dismiss();
            }
        });
    }
}
