/*
 * Guides the user through binding a device to the account by scanning its QR code. On creation,
 * models whose code is in a fixed list open a camera scanner, while all others are sent to a
 * separate no-screen guide and this screen closes. A scan result carrying a 15-digit IMEI is sent
 * as a BIND request. On success, a confirmation dialog leads to reloading the bind list into
 * ApiCache before closing. The camera permission flow and the scanner share onActivityResult, told
 * apart by request code, and failed scans, rejected binds and denied permissions all end by
 * finishing the activity.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 绑定引导页
 */

public class BindGuideActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the scanner; it differs from CAMERA_PERMISSION_REQUEST so onActivityResult
     * can tell a scan result from a return for the permission request.
     */
    public int scanRequestCode = 100;
    /**
     * Result code from the scanner that closes this screen as well, without reading any scan data.
     */
    private final int closeResultCode = -10;
    private TimaLoadingDialog loadingDialog;
    private static final int CAMERA_PERMISSION_REQUEST = 0x1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One loading dialog is shared by the bind and bind-list requests; each listener shows it
        // on start and dismisses it on every outcome.
        loadingDialog = new TimaLoadingDialog(this);
        //判断是否需要扫码
        if (isQrScanDevice()) {
            openQrScanner();
        } else {
            //跳转到无屏幕引导页
            startActivity(new Intent(this, BindGuideNoScreenActivity.class));
            // Finishing here keeps this screen out of the back stack, so back returns past it.
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private boolean isQrScanDevice() {
        // Checks by substring of one comma-joined string rather than list membership, so code 1022
        // returns true, and so does any fragment of the text such as 101.
        return "1012,1022,1038".contains(DRApplication.code());
    }

    private void openQrScanner() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // When the camera permission is not yet held, no scanner starts here; the scanner is
        // opened again once a result arrives for CAMERA_PERMISSION_REQUEST, either in
        // onRequestPermissionsResult or in onActivityResult.
        if (LitePermissions.hasPermissions(this, CAMERA_PERMISSION_REQUEST, permissions)) {
            Intent intent = Small.getIntentOfUri("main/qr_scan", this);
            intent.putExtra("type", 4);
            startActivityForResult(intent, scanRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (scanRequestCode == requestCode) {
            if (resultCode == closeResultCode) {
                finish();
                return;
            }
            // Any other result code, such as a cancelled scan, falls through and leaves this
            // screen open.
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // The scanned text comes in the SCAN_RESULT extra; a missing bundle or a missing
                // key does nothing further.
                String result = bundle.getString("SCAN_RESULT");
                if (result != null) {
                    handleScanResult(result);
                }
            }
        } else if (CAMERA_PERMISSION_REQUEST == requestCode) {
            // A result for the permission request code re-runs the permission check and opens the
            // scanner if it now passes.
            openQrScanner();
        }
    }

    private void handleScanResult(String result) {
        if (result.contains("imei=")) {
            // Keeps everything after the first equals sign in the whole result, e.g.
            // imei=123456789012345 gives 123456789012345.
            result = result.substring(result.indexOf("=") + 1, result.length());
            Pattern pattern = Pattern.compile("[0-9]*");
            // matches() needs the whole string to be digits and the length check needs exactly 15,
            // so a 14-digit value or one followed by another parameter such as &x=1 is rejected
            // with a toast.
            if (result.length() != 15 || !pattern.matcher(result).matches()) {
                ToastUtils.showToast(this, getString(R.string.qr_code_fail));
                finish();
                return;
            } else {
                ApiRequest.MobileDeviceBind req = new ApiRequest.MobileDeviceBind();
                req.operation = "BIND";
                req.deviceSeriesNo = result;
                // onStart shows the loading dialog and each of the other callbacks dismisses it;
                // of those, onCancel is the only one that does not lead to finishing the screen.
                Api.getInstance().bindOrUnbind(req, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(ApiResponse.MobileDeviceBind response) {
                        loadingDialog.dismiss();
                        new TimaMsgDialog.Builder(BindGuideActivity.this)
                                .setMsg(R.string.prompt_bind_success)
                                .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The bind list is fetched only after the user
                                        // acknowledges the bind, so the cache update follows a
                                        // confirmed bind.
                                        loadBindList();
                                    }
                                })
                                .create()
                                .show();
                    }

                    @Override
                    public void onCancel() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(ApiResponse.BaseResponse errorMsg) {
                        loadingDialog.dismiss();
                        String errorTips = null;
                        // Known error codes get a dialog: CARNET_1013 and CARNET_1021 show the
                        // server's own message, the others fixed text. An unknown code, an empty
                        // code or a null response leaves errorTips null and goes to ApiErrorKit
                        // instead.
                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg.returnErrCode)) {
                            switch (errorMsg.returnErrCode) {
                                case "CARNET_1013":
                                case "CARNET_1021":
                                    errorTips = errorMsg.returnErrMsg;
                                    break;
                                case "CARNET_1017":
                                    errorTips = getString(R.string.msg_error_1017);
                                    break;
                                case "CARNET_1027":
                                    errorTips = "设备未注册\n请确认设备已开机并连接到互联网";
                                    break;
                                case "CARNET_1028":
                                    errorTips = "目标设备与插件不匹配\n请使用正确的插件编码";
                                    break;
                            }
                        }
                        // With a dialog, the screen closes only when its button is pressed;
                        // otherwise it closes right after the generic handler runs.
                        if (!TextUtils.isEmpty(errorTips)) {
                            new TimaMsgDialog.Builder(BindGuideActivity.this)
                                    .setSubMsg(errorTips)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        } else {
                            ApiErrorKit.handleError(errorMsg, null);
                            finish();
                        }
                    }
                });
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.qr_code_fail));
            finish();
        }
    }

    private void loadBindList() {
        ApiRequest.GetBindList req = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(req, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                List<ApiResponse.BindingItem> bindingItems = response.data;
                // The cache is updated only for a non-empty list; a null or empty list leaves the
                // previous cache as it was, but the screen still closes.
                if (bindingItems != null && bindingItems.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(response);
                }
                loadingDialog.dismiss();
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
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // processResult reports through the callback: when isDenied is false it calls
            // openQrScanner again to launch the scanner, and a denial closes the screen.
            LitePermissions.processResult(this, null, requestCode, permissions,
                    grantResults, new LitePermissions.PermissionCallbacks() {
                        @Override
                        public void onPermissionCallback(int requestCode, List<String> deniedList, boolean isDenied) {
                            if (!isDenied) {
                                openQrScanner();
                            } else {
                                finish();
                            }
                        }
                    });
        }
    }
}
