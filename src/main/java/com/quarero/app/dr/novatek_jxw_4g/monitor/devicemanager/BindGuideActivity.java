/*
 * Binds a device to the user's account by scanning its QR code; onCreate sets no layout and either
 * launches the scanner or hands off to BindGuideNoScreenActivity. A scan result carrying a
 * 15-digit IMEI is sent as a BIND request. On success, a confirmation dialog's button refreshes
 * the bind list and updates ApiCache; on failure, a mapped message is shown or the error goes to
 * ApiErrorKit. Camera permission results come back through onRequestPermissionsResult, which
 * reopens the scanner when the permission is granted. Each failure path, and a finished bind list
 * refresh, ends in finish().
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.List;
import java.util.regex.Pattern;

public class BindGuideActivity extends Activity implements View.OnClickListener{
	/**
	 * This is the request code for the scanner activity, and onActivityResult matches it.
	 */
	public int REQUEST_CODE_SCAN = 100;
	/**
	 * When the scanner returns this result code, the activity finishes without reading any data.
	 */
	private final int RESULT_CODE_EXIT = -10;
	private static final int REQUEST_CODE_CAMERA = 0x1000;
	private TimaLoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadingDialog = new TimaLoadingDialog(this);

		// Unsupported product codes go to BindGuideNoScreenActivity, and this activity finishes so
		// it does not remain beneath that screen.
		if (isScanSupported()) {
			openQrScanner();
		} else {
			startActivity(new Intent(BindGuideActivity.this, BindGuideNoScreenActivity.class));
			finish();
		}
	}

	private boolean isScanSupported() {
		String productCode = DRApplication.code();
		return "1089".contains(productCode);
	}

	private void openQrScanner() {
		// The scanner starts only when hasPermissions reports the camera permission. Results for
		// REQUEST_CODE_CAMERA come back through onActivityResult or onRequestPermissionsResult,
		// and both lead back into this method.
		if (LitePermissions.hasPermissions(this, REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA})) {
			Intent intent = Small.getIntentOfUri("main/qr_scan", this);
			intent.putExtra("type", 4);
			startActivityForResult(intent, REQUEST_CODE_SCAN);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_SCAN == requestCode) {
			// RESULT_CODE_EXIT closes the activity. Any other result that is not RESULT_OK, such
			// as a cancel, is ignored and leaves the activity open.
			if (resultCode != RESULT_CODE_EXIT) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String result = bundle.getString("SCAN_RESULT");
						if (result!= null)
							handleScanResult(result);
					}
				}
			}else {
				finish();
			}
		}else if(REQUEST_CODE_CAMERA ==  requestCode){
			// A result under the camera request code reruns openQrScanner, which checks the
			// permission again before launching the scanner.
			openQrScanner();
        }
	}

	private void handleScanResult(String result) {
		// The serial is everything after the first '=' in the whole string; for example,
		// imei=123456789012345 gives 123456789012345.
		if (result.contains("imei=")) {
			final String sn = result.substring(result.indexOf("=") + 1, result.length());
			// IMEI must be exactly 15 digits
			Pattern pattern_imei = Pattern.compile("[0-9]*");
			// The pattern only checks that every character is a digit, and the length test pins
			// the count to exactly 15. imei=12345 fails on length and imei=12345678901234A fails
			// on the pattern; both show a toast and finish.
			if (sn.length() != 15 || !pattern_imei.matcher(sn).matches()) {
				ToastUtils.showToast(BindGuideActivity.this, getString(R.string.qr_code_fail));
				finish();
				return;
			}
			ApiRequest.MobileDeviceBind  bindRequest = new ApiRequest.MobileDeviceBind();
			bindRequest.operation = "BIND";
			bindRequest.deviceSeriesNo = sn;
			// bindOrUnbind drives the listener: onStart shows the loading dialog, and each of the
			// other three callbacks dismisses it.
			Api.getInstance().bindOrUnbind(bindRequest, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
				@Override
				public void onStart() {
					loadingDialog.show();
				}

				@Override
				public void onFailure(ApiResponse.BaseResponse errorResponse) {
					loadingDialog.dismiss();
					String errMsg = null;
					// Only these codes produce a dialog, and 1013 and 1021 show the server's
					// returnErrMsg. A null response, any other code, or an empty mapped message
					// falls through to ApiErrorKit.handleError, and the activity closes at once.
					if (errorResponse != null && !TextUtils.isEmpty(errorResponse.returnErrCode)) {
						switch (errorResponse.returnErrCode) {
							case "CARNET_1017":
								errMsg = getString(R.string.msg_error_1017);
								break;
							case "CARNET_1027":
								errMsg = "设备未注册\n请确认设备已开机并连接到互联网";
								break;
							case "CARNET_1028":
								errMsg = "目标设备与插件不匹配\n请使用正确的插件编码";
								break;
							case "CARNET_1013":
							case "CARNET_1021":
								errMsg = errorResponse.returnErrMsg;
								break;
						}
					}
					
					// Here the activity finishes only when the user taps the button, so the
					// message stays on screen until it is acknowledged.
					if (!TextUtils.isEmpty(errMsg)) {
						new TimaMsgDialog.Builder(BindGuideActivity.this)
								.setSubMsg(errMsg)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).show();
					} else {
						ApiErrorKit.handleError(errorResponse, null);
						finish();
					}
				}

				@Override
				public void onSuccess(ApiResponse.MobileDeviceBind response) {
					loadingDialog.dismiss();
					// The activity stays open until the user taps the button, which starts
					// requestBindList; that request finishes the activity when it returns.
					new TimaMsgDialog.Builder(BindGuideActivity.this)
							.setMsg(R.string.prompt_bind_success)
							.setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									queryBindList(BindGuideActivity.this);
								}
							}).create().show();
				}

				@Override
				public void onCancel() {
					loadingDialog.dismiss();
				}
			});
		} else {
			ToastUtils.showToast(this, getString(R.string.qr_code_fail));
			finish();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_CAMERA) {
			// Only the camera request code is handled: a denial closes the activity and a grant
			// reopens the scanner.
			LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
				@Override
				public void onPermissionCallback(int requestCode, List<String> listGranted, boolean denied) {
					if (!denied) {
						startScan(BindGuideActivity.this);
					} else {
						finish();
					}
				}
			});
		}
	}

	/**
	 * Fetches the bound devices with default request parameters. ApiCache is updated only for a
	 * non-empty list, so an empty response leaves the cache as it was. Success and failure both
	 * finish the activity, while a cancel only dismisses the loading dialog.
	 */
	private void requestBindList() {
		ApiRequest.GetBindList getBindListParams = new ApiRequest.GetBindList();
		Api.getInstance().getBindList(getBindListParams, new ApiNewListener<ApiResponse.GetBindList>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(ApiResponse.BaseResponse errorResponse) {
				loadingDialog.dismiss();
				ApiErrorKit.handleError(errorResponse, null);
				finish();
			}

			@Override
			public void onSuccess(ApiResponse.GetBindList response) {
				List<ApiResponse.BindingItem> data = response.data;
				if (data != null && data.size() > 0) {
					ApiCache.getInstance().updateDeviceCache(response);
				}
				loadingDialog.dismiss();
				finish();
			}

			@Override
			public void onCancel() {
				loadingDialog.dismiss();
			}
		});
	}


	public static TimaLoadingDialog getLoadingDialog(BindGuideActivity bindGuideActivity) {
		return bindGuideActivity.loadingDialog;
	}

	/**
	 * Called by the bind-success dialog with this activity; it forwards to requestBindList.
	 */
	public static void queryBindList(BindGuideActivity bindGuideActivity) {
		bindGuideActivity.requestBindList();
	}

	/**
	 * Called once the camera permission is granted; it forwards to openQrScanner, which checks the
	 * permission again.
	 */
	public static void startScan(BindGuideActivity bindGuideActivity) {
		bindGuideActivity.openQrScanner();
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

}
