/*
 * Binds a device to the account by scanning its QR code. onCreate either opens
 * BindGuideNoScreenActivity and closes, or checks the camera permission and opens the QR scanner
 * for a result. A result that holds "imei=" and a 15-digit id is sent as a BIND request, and after
 * the user confirms success, loadBindList refreshes the device cache and closes the screen.
 * Failures show a message for the known error codes or pass the error to ApiErrorKit, then close.
 * The single loadingDialog is shown in each request's onStart and dismissed in every other
 * callback.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.List;
import java.util.regex.Pattern;

public class BindGuideActivity extends Activity implements View.OnClickListener {

    public int scanRequestCode = 100;
    /**
     * The scanner's cancel code, which is different from RESULT_CANCELED; onActivityResult
     * finishes only on this code.
     */
    private final int scanCancelResultCode = -10;
    private TimaLoadingDialog loadingDialog;

    /**
     * Used both for the permission request and as a request code in onActivityResult, and both
     * paths call startQrScan again.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 4096;

    /**
     * 判断APPCode
     */
    private boolean isAppCodeValid() {
        return "".contains(DRApplication.code());
    }

    /**
     * 二维码扫描
     */
    private void startQrScan() {
        // When this returns false, the scan is started later from onRequestPermissionsResult, or
        // from onActivityResult under REQUEST_CAMERA_PERMISSION.
        if(LitePermissions.hasPermissions(this,REQUEST_CAMERA_PERMISSION,new String[]{Manifest.permission.CAMERA})){
            Intent intent = Small.getIntentOfUri("main/qr_scan", this);
            intent.putExtra("type", 4);
            startActivityForResult(intent, scanRequestCode);
        }
    }

    /***
     * 处理二维码扫描结果
     */
    private void handleScanResult(String result) {
        if (result.contains("imei=")) {
            // Takes everything after the first '=' in the whole text, so "imei=861234567890123"
            // gives "861234567890123".
            String deviceId = result.substring(result.indexOf("=") + 1, result.length());

            Pattern pattern = Pattern.compile("[0-9]*");
            // matches() needs the whole string to fit "[0-9]*", so together with the length check
            // only exactly 15 digits pass; "12345" fails on length and "86123456789012A" fails the
            // pattern.
            if(deviceId.length() != 15 || !pattern.matcher(deviceId).matches()) {
                ToastUtils.showToast(BindGuideActivity.this, getString(R.string.qr_code_fail));
                // A bad code closes the screen after the toast and does not start a new scan.
                finish();
                return;
            }

            ApiRequest.MobileDeviceBind request = new ApiRequest.MobileDeviceBind();
            request.operation = "BIND";
            request.deviceSeriesNo = deviceId;
            Api.getInstance().bindOrUnbind(request, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
                @Override
                public void onSuccess(ApiResponse.MobileDeviceBind response) {
                    //加载绑定列表
                    loadingDialog.dismiss();

                    new TimaMsgDialog.Builder(BindGuideActivity.this)
                            .setMsg(R.string.prompt_bind_success)
                            .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Runs only after the user taps the button, so the list is
                                    // refreshed after the success message has been read.
                                    loadBindList();

                                }
                            })
                            .create()
                            .show();
                }

                @Override
                public void onCancel() {
                    // Only the dialog is closed here, and the activity stays open.
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    loadingDialog.dismiss();
                    String errTxt = null;
                    // A null response or an empty code skips the switch, so errTxt stays null and
                    // the generic handler below is used.
                    if (errorMsg != null && !TextUtils.isEmpty(errorMsg.returnErrCode)) {
                        switch (errorMsg.returnErrCode) {
                            // For 1013 and 1021 the server's own message is shown as it is, while
                            // 1027, 1028 and 1017 use fixed texts.
                            case "CARNET_1013":
                                errTxt = errorMsg.returnErrMsg;
                                break;
                            case "CARNET_1021":
                                errTxt = errorMsg.returnErrMsg;
                                break;
                            case "CARNET_1027":  //设备未注册
                                errTxt = "设备未注册\n请确认设备已开机并连接到互联网";
                                break;
                            case "CARNET_1028":  //目标设备与插件不匹配
                                errTxt = "目标设备与插件不匹配\n请使用正确的插件编码";
                                break;
                            case "CARNET_1017":
                                errTxt = getString(R.string.msg_error_1017);
                                break;
                            default:
                                break;
                        }
                    }
                    // Also true when the server sends an empty returnErrMsg for 1013 or 1021, so
                    // those cases fall back to ApiErrorKit.
                    if (!TextUtils.isEmpty(errTxt)) {
                        new TimaMsgDialog.Builder(BindGuideActivity.this)
                                .setSubMsg(errTxt)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The screen closes only after the user taps the confirm
                                        // button.
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        ApiErrorKit.handleError(errorMsg, null);
                        finish();
                    }
                }

                @Override
                public void onStart() {
                    // Every other callback of this listener dismisses the same dialog.
                    loadingDialog.show();
                }
            });
        } else {
            ToastUtils.showToast(BindGuideActivity.this, getString(R.string.qr_code_fail));
            finish();
        }
    }

    /*
     * 获取绑定列表
     */
    private void loadBindList() {
        ApiRequest.GetBindList request = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(request, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                List<ApiResponse.BindingItem> deviceList = response.data;
                // The cache is updated only for a non-empty list, so a null or empty list leaves
                // the cached devices as they were.
                if (deviceList != null && deviceList.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(response);
                }

                loadingDialog.dismiss();
                // Finishes whether or not the cache changed, which ends the bind flow.
                finish();
            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                loadingDialog.dismiss();
                ApiErrorKit.handleError(errorMsg, null);
                finish();
            }

            @Override
            public void onStart() {
                loadingDialog.show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new TimaLoadingDialog(this);
        if (isAppCodeValid()) {
            startQrScan();
        } else {
            Intent intent = new Intent(this, BindGuideNoScreenActivity.class);
            startActivity(intent);
            // The guide screen is removed, so Back does not return to it.
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (scanRequestCode == requestCode) {
            if (resultCode == scanCancelResultCode) {
                finish();
            } else if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String scanResult = bundle.getString("SCAN_RESULT");
                    if (scanResult != null) {
                        handleScanResult(scanResult);
                    }
                }
            }
        } else if (REQUEST_CAMERA_PERMISSION == requestCode) {
            // startQrScan checks the permission again, so the scan opens only if it has been
            // granted by now.
            startQrScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_CAMERA_PERMISSION){
            LitePermissions.processResult(this, null ,requestCode, permissions, grantResults,new LitePermissions.PermissionCallbacks() {
                @Override
                public void onPermissionCallback(int requestCode, List<String> deniedList, boolean denied) {
                    // A denial closes the screen, and a grant opens the scanner right away.
                    if(!denied){
                        startQrScan();
                    }else{
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
