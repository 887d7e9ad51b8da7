/*
 * Drives binding of a device by scanning its QR code, with no layout of its own. onCreate creates
 * the loading dialog that every request callback shows and dismisses, then either starts the
 * scanner or hands off to BindGuideNoScreenActivity, depending on the product code. The scanner
 * opens only while camera permission is held, and both the permission result and the camera
 * request result lead back to openQrScanner. A scan that yields 15 digits is sent as a BIND
 * request. After the user confirms success, the bind list is fetched into ApiCache before the
 * activity finishes; failures show a message or go to ApiErrorKit and also finish.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.List;
import java.util.regex.Pattern;

public class BindGuideActivity extends Activity implements View.OnClickListener {
    private TimaLoadingDialog loadingDialog;

    /**
     * Result code from the scanner that makes this activity finish without binding.
     */
    private final int resultExit = -10;
    private static final int CAMERA_REQUEST_CODE = 4096;
    public int scanRequestCode = 100;

    // ============================== Event Callback ===============================================
    private void handleScanResult(String value) {
        // Only text containing "imei=" is accepted. The value kept is everything after the first
        // '=' in the whole string, so "imei=123456789012345" yields "123456789012345", while any
        // earlier '=' shifts the cut and the check below fails.
        if (value.contains("imei=")) {
            value = value.substring(value.indexOf("=") + 1, value.length());
            Pattern pattern = Pattern.compile("[0-9]*");
            // matches() tests the whole string, so together with the length test it requires
            // exactly 15 digits; a 14-digit or alphanumeric value falls to the failure toast.
            if (value.length() == 15 && pattern.matcher(value).matches()) {
                ApiRequest.MobileDeviceBind params = new ApiRequest.MobileDeviceBind();
                params.operation = "BIND";
                params.deviceSeriesNo = value;
                Api.getInstance().bindOrUnbind(params, new ApiNewListener<ApiResponse.MobileDeviceBind>() {

                    // Known codes get a dialog whose button finishes the activity: 1017 shows a
                    // localized string, 1013 and 1021 the server's own message, and 1027 and 1028
                    // fixed texts. An unknown code, a null response, or a 1013/1021 with an empty
                    // server message leaves msg empty and goes to ApiErrorKit instead.
                    @Override
                    public void onFailure(ApiResponse.BaseResponse errorMsg) {
                        getLoadingDialog(BindGuideActivity.this).dismiss();
                        String msg = null;
                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg.returnErrCode)) {
                            switch (errorMsg.returnErrCode) {
                                case "CARNET_1017":
                                    msg = getString(R.string.msg_error_1017);
                                    break;
                                case "CARNET_1013":
                                case "CARNET_1021":
                                    msg = errorMsg.returnErrMsg;
                                    break;
                                case "CARNET_1027":
                                    msg = "设备未注册\n请确认设备已开机并连接到互联网";
                                    break;
                                case "CARNET_1028":
                                    msg = "目标设备与插件不匹配\n请使用正确的插件编码";
                                    break;
                            }
                        }

                        if (!TextUtils.isEmpty(msg)) {
                            new TimaMsgDialog.Builder(BindGuideActivity.this)
                                    .setSubMsg(msg)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BindGuideActivity.this.finish();
                                        }
                                    })
                                    .show();
                        } else {
                            ApiErrorKit.handleError(errorMsg, null);
                            finish();
                        }
                    }

                    // The bind list is reloaded only after the user confirms the success dialog,
                    // so the cache update and finish wait on that tap.
                    @Override
                    public void onSuccess(ApiResponse.MobileDeviceBind response) {
                        getLoadingDialog(BindGuideActivity.this).dismiss();

                        new TimaMsgDialog.Builder(BindGuideActivity.this)
                                .setMsg(R.string.prompt_bind_success)
                                .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        callLoadBindList(BindGuideActivity.this);
                                    }
                                })
                                .create().show();

                    }

                    // Shown before the request starts; each terminal callback dismisses it.
                    @Override
                    public void onStart() {
                        getLoadingDialog(BindGuideActivity.this).show();
                    }

                    @Override
                    public void onCancel() {
                        getLoadingDialog(BindGuideActivity.this).dismiss();
                    }
                });
            } else {
                ToastUtils.showToast(this, getString(R.string.qr_code_fail));
                finish();
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.qr_code_fail));
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Static accessor used from the anonymous listeners. It returns the dialog made in onCreate,
     * so it is null if called before onCreate.
     */
    public static TimaLoadingDialog getLoadingDialog(BindGuideActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Refreshes ApiCache with the server's bind list and then finishes. An empty or null list
     * leaves the cache unchanged, but the activity finishes either way.
     */
    private void loadBindList() {
        ApiRequest.GetBindList params = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(params, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                List<ApiResponse.BindingItem> bindingList = response.data;
                if (bindingList != null && bindingList.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(response);
                }
                getLoadingDialog(BindGuideActivity.this).dismiss();
                finish();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                getLoadingDialog(BindGuideActivity.this).dismiss();

                ApiErrorKit.handleError(errorMsg, null);
                finish();
            }

            @Override
            public void onStart() {
                getLoadingDialog(BindGuideActivity.this).show();
            }

            @Override
            public void onCancel() {
                getLoadingDialog(BindGuideActivity.this).dismiss();
            }
        });
    }

    /**
     * True when the product code is a substring of "1101", so "1101" and "10" pass while "1102"
     * does not; only then is the scanner used.
     */
    private boolean hasScreen() {
        String code = DRApplication.code();
        return "1101".contains(code);
    }

    /**
     * Without camera permission nothing is launched here; the scanner is retried from
     * onRequestPermissionsResult or from onActivityResult with CAMERA_REQUEST_CODE. The scanner
     * itself is resolved through the Small route main/qr_scan.
     */
    private void openQrScanner() {
        if (LitePermissions.hasPermissions(this, CAMERA_REQUEST_CODE, new String[]{Manifest.permission.CAMERA})) {
            Intent intent = Small.getIntentOfUri("main/qr_scan", this);
            intent.putExtra("type", 4);
            startActivityForResult(intent, scanRequestCode);
        }
    }

    // ============================== System Callback && Override ===============================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK scan without extras or without SCAN_RESULT is ignored and leaves this
        // activity open, as is any other result code such as RESULT_CANCELED.
        if (scanRequestCode == requestCode) {
            if (resultCode == resultExit) {
                finish();
            } else if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String result = bundle.getString("SCAN_RESULT");
                    if (result != null) {
                        handleScanResult(result);
                    }
                }
            }
        } else if (CAMERA_REQUEST_CODE == requestCode) {
            // Returning with the camera request code re-runs openQrScanner, which checks the
            // permission again.
            openQrScanner();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before any request callback runs, since getLoadingDialog returns
        // this field.
        loadingDialog = new TimaLoadingDialog(this);
        if (hasScreen()) {
            openQrScanner();
        } else {
            startActivity(new Intent(this,BindGuideNoScreenActivity.class));
            // Finishing right away means only the no-screen activity remains for devices that fail
            // the product-code check.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_REQUEST_CODE) {
            LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
                @Override
                public void onPermissionCallback(int requestCode, List<String> deniedList, boolean denied) {
                    // Denial ends the flow; a grant opens the scanner.
                    if (!denied) {
                        callOpenQrScanner(BindGuideActivity.this);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Static wrappers let anonymous callbacks reach the private openQrScanner and loadBindList.
     */
    public static void callOpenQrScanner(BindGuideActivity activity){
        activity.openQrScanner();
    }
    public static void callLoadBindList(BindGuideActivity activity){
        activity.loadBindList();
    }
}
