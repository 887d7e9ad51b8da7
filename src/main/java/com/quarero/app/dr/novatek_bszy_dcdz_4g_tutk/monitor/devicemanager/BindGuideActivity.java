/*
 * Starts device binding: for product codes that pass the check it opens the main app's QR scanner
 * once camera permission is held, and for all others it hands over to BindGuideNoScreenActivity
 * and closes. A scan result containing "imei=" must yield exactly 15 digits, which are then sent
 * as a BIND request. On success a dialog is shown, and its button fetches the bind list, refreshes
 * ApiCache and finishes. Known error codes get their own dialog, while other failures go to
 * ApiErrorKit before the activity finishes. Without camera permission no scanner opens at first;
 * the scan is retried when a permission result or an activity result arrives with the camera
 * request code.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 绑定设备 调用扫附二维码页面
 */

public class BindGuideActivity extends Activity implements View.OnClickListener {
    /**
     * onActivityResult tells scanner results apart from the camera code (0x1000) by this value, so
     * the two must stay different.
     */
    public int scanRequestCode = 100;//startActivity的Request Code 唯一标识
    /**
     * Result code the scanner returns on cancel; any code other than this or RESULT_OK leaves the
     * activity open with nothing scanned.
     */
    private final int RESULT_CANCEL_CODE = -10;//取消扫描后返回的RESULT CODE
    private static final int REQUEST_CODE_CAMERA = 0x1000;
    private TimaLoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new TimaLoadingDialog(this);
        //判断是否为支持扫码绑定的产品
        if (isSupportedProduct()) {
            startScanIfPermitted();
        } else {
            //其它产品启动无屏绑定（输入绑定）
            Intent intent = new Intent(this, BindGuideNoScreenActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * 是否为特定的分支
     */
    private boolean isSupportedProduct() {
        // A substring test, not equality: codes such as "1098" or "09" pass, while "1099" does
        // not.
        return "1098".contains(DRApplication.code());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    //启动二维码扫描界面
    //REQUEST_CODE_CAMERA为摄像头权限请求Code
    private void startScanIfPermitted() {
        if (LitePermissions.hasPermissions(this, REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA})) {
            // The scanner page is reached through the Small router by the "main/qr_scan" URI and
            // receives the type extra set below.
            Intent intent = Small.getIntentOfUri("main/qr_scan", this);
            //主App二维码扫描页面
            intent.putExtra("type", 4);
            startActivityForResult(intent, scanRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (scanRequestCode == requestCode) {
            if (resultCode == RESULT_CANCEL_CODE) {//扫描结果返回码
                finish();
            } else if (Activity.RESULT_OK == resultCode) {//二维码扫描成功
                // The scanned text comes back in the "SCAN_RESULT" extra; if the bundle or string
                // is missing, nothing happens and the activity stays open.
                Bundle bundle = data.getExtras();//data对象携带扫描结果
                if (bundle != null) {
                    String result = bundle.getString("SCAN_RESULT");
                    if (result != null) {
                        handleScanResult(result);
                    }
                }
            }
        } else if (REQUEST_CODE_CAMERA == requestCode) {
            startScanIfPermitted();
        }
    }

    //处理二维码扫描结果
    private void handleScanResult(String result) {
        String scanResult;
        if (result.contains("imei=")) {
            //取"="之后的内容作为IMEI，需为15位数字
            scanResult = result.substring(result.indexOf("=") + 1, result.length());
            Pattern p = Pattern.compile("[0-9]*");
            // matches() needs the whole string to fit [0-9]*, so together with the length test
            // only exactly 15 ASCII digits pass; "12345", or 15 characters containing a letter,
            // shows the failure toast and closes.
            if (scanResult.length() != 15 || !p.matcher(scanResult).matches()) {
                ToastUtils.showToast(this, getString(R.string.qr_code_fail));
                finish();
                return;
            }
            ApiRequest.MobileDeviceBind body = new ApiRequest.MobileDeviceBind();
            body.operation = "BIND";
            body.deviceSeriesNo = scanResult;
            Api.getInstance().bindOrUnbind(body, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onSuccess(ApiResponse.MobileDeviceBind data) {
                    loadingDialog.dismiss();
                    //绑定成功的对话框显示
                    new TimaMsgDialog.Builder(BindGuideActivity.this)
                            .setMsg(R.string.prompt_bind_success)
                            .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //请求绑定列表
                                    requestBindList();
                                }
                            })
                            .create()
                            .show();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    loadingDialog.dismiss();
                    String tmpErrorMsg = null;
                    // Codes 1013 and 1021 show the server's own message, while 1017, 1027 and 1028
                    // show fixed text. An unlisted code, a null response, or a listed code whose
                    // server message is empty leaves tmpErrorMsg empty and falls through to the
                    // generic handler below.
                    if (errorMsg != null && !TextUtils.isEmpty(errorMsg.returnErrCode)) {
                        String errorCode = errorMsg.returnErrCode;
                        switch (errorCode) {
                            case "CARNET_1013":
                            case "CARNET_1021":
                                tmpErrorMsg = errorMsg.returnErrMsg;
                                break;
                            case "CARNET_1017":
                                tmpErrorMsg = getString(R.string.msg_error_1017);
                                break;
                            case "CARNET_1028":
                                tmpErrorMsg = "目标设备与插件不匹配\n请使用正确的插件编码";
                                break;
                            case "CARNET_1027":
                                tmpErrorMsg = "设备未注册\n请确认设备已开机并连接到互联网";
                                break;
                        }
                    }
                    if (!TextUtils.isEmpty(tmpErrorMsg)) {
                        new TimaMsgDialog.Builder(BindGuideActivity.this)
                                .setSubMsg(tmpErrorMsg)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pressing the button ends the activity, so a failed bind
                                        // does not return to the scanner.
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
                public void onCancel() {
                    // Cancelling only dismisses the loading dialog; the activity stays open.
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.qr_code_fail));
            finish();
        }
    }

    private void requestBindList() {
        ApiRequest.GetBindList body = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(body, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList data) {
                // The cache is updated only for a non-empty list, so an empty or missing list
                // keeps the earlier cache; the activity finishes in either case.
                List<ApiResponse.BindingItem> bindings = data.data;
                if (bindings != null && bindings.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(data);
                }
                loadingDialog.dismiss();
                BindGuideActivity.this.finish();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                loadingDialog.dismiss();
                ApiErrorKit.handleError(errorMsg, null);
                BindGuideActivity.this.finish();
            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
                @Override
                public void onPermissionCallback(int requestCode, List<String> deniedPermissions, boolean denied) {
                    // A grant re-runs the check and opens the scanner; a denial closes the
                    // activity, since this screen shows nothing else.
                    if (!denied) {
                        startScanIfPermitted();
                    } else {
                        BindGuideActivity.this.finish();
                    }
                }
            });
        }
    }
}
