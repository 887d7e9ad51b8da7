/*
 * Lets the user unbind the current device or exchange it for a scanned one. onCreate calls
 * bindView to wire the buttons and build the shared loading dialog, then bindData to read
 * deviceSeriesNo from the launching intent. Unbinding goes through a confirm dialog to
 * requestUnbind; on success it resets local device state, broadcasts the unbind and closes.
 * Exchanging either opens BindGuideNoScreenActivity or runs a camera QR scan. A scanned 15-digit
 * IMEI is sent to the server, and on success it is returned to the caller.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.external.Integration;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.regex.Pattern;

/**
 * 解除绑定.
 */
public class UnBindActivity extends BaseActivity implements View.OnClickListener {

	private TextView unbindButton;
	private TextView changeUnbindButton;
	/**
	 * The same code is used to launch the scanner and to recognise its result in onActivityResult.
	 */
	public int scanRequestCode = 100;
	private String deviceSeriesNo;
	private TimaLoadingDialog loadingDialog;
	/**
	 * onActivityResult also receives this code and retries the scan.
	 */
	private static final int CAMERA_PERMISSION_REQUEST = 0x1000;
	private final int defaultCode = -10;

	public void clickBack(View v) {
		finish();
	}

	private void bindData() {
		deviceSeriesNo = getIntent().getStringExtra("deviceSeriesNo");
	}

	private void bindView() {
		unbindButton = (TextView) findViewById(R.id.tv_unbind);
		changeUnbindButton = (TextView) findViewById(R.id.tv_change_unbind);
		unbindButton.setPaintFlags(unbindButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		unbindButton.setOnClickListener(this);
		changeUnbindButton.setOnClickListener(this);
		// One dialog is shared by both network requests, so bindView must run before either
		// request can start.
		loadingDialog = new TimaLoadingDialog(this);
	}

	private void handleScanResult(String scan) {
		if (scan.contains("imei=")) {
			// The IMEI is the text after the first '=' anywhere in the scan, not only after
			// "imei=". "imei=123456789012345" yields 15 digits and passes. "a=b&imei=…" yields
			// "b&imei=…" and is rejected.
			final String imei = scan.substring(scan.indexOf("=") + 1, scan.length());
			// matches() needs the whole string to be digits. An empty string would match the
			// pattern, but the length check rejects it.
			Pattern pattern = Pattern.compile("[0-9]*");

			if (imei.length() != 15 || !pattern.matcher(imei).matches()) {
				ToastUtils.showToast(this, getString(R.string.qr_code_fail));
			} else {
				ApiRequest.ExChangeDevice req = new ApiRequest.ExChangeDevice();
				req.deviceSeriesNo = imei;
				Api.getInstance().ExChangeDevice(req, new ApiNewListener<ApiResponse.ExChangeDevice>() {
					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onSuccess(ApiResponse.ExChangeDevice body) {
						loadingDialog.dismiss();
						ToastUtils.showToast(UnBindActivity.this, getString(R.string.change_success));
						Intent intent = new Intent();
						intent.putExtra("imei", imei);
						// The new IMEI goes back to the calling activity under the "imei" extra,
						// with RESULT_OK.
						setResult(Activity.RESULT_OK, intent);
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
					}
				});
			}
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
				}).setPositiveButton(R.string.button_unbind, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Sends the series number read from the intent; if the extra was absent, this is
				// null.
				requestUnbind(deviceSeriesNo);
			}
		})
				.create().show();
	}

	private boolean isCodeUnset() {
		// "".contains(x) is true only when x is empty; a null code makes it throw
		// NullPointerException.
		return "".contains(DRApplication.code());
	}

	private void requestCameraScan() {
		//1. 权限检测.
		if (LitePermissions.hasPermissions(this, CAMERA_PERMISSION_REQUEST, Manifest.permission.CAMERA)) {
			//2. 跳转二维码页面.
			Intent intent = Small.getIntentOfUri("main/qr_scan", this);
			intent.putExtra("type", 4);
			startActivityForResult(intent, scanRequestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (scanRequestCode == requestCode) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				// The scanner returns its text under the "SCAN_RESULT" extra. A missing bundle or
				// value is ignored without a message.
				String scan = bundle.getString("SCAN_RESULT");
				if (scan != null) {
					handleScanResult(scan);
				}
			}
		} else if (CAMERA_PERMISSION_REQUEST == requestCode) {
			//权限回调.
			requestCameraScan();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_unbind) {
			showUnbindConfirm();
		}
		// The two checks are separate ifs, but a view has one id, so at most one branch runs.
		if (id == R.id.tv_change_unbind) {
			// An empty code takes the camera-scan path; otherwise the user goes to the bind guide
			// in mode 1.
			if (isCodeUnset()) {
				requestCameraScan();
			} else {
				Intent intent = new Intent(this, BindGuideNoScreenActivity.class);
				intent.putExtra("BIND_MODE", 1);
				startActivity(intent);
			}
		}
	}

	private void requestUnbind(String deviceSeriesNo) {
		ApiRequest.MobileDeviceBind req = new ApiRequest.MobileDeviceBind();
		req.deviceSeriesNo = deviceSeriesNo;
		req.operation = "UNBIND";
		Api.getInstance().bindOrUnbind(req, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(ApiResponse.MobileDeviceBind body) {
				loadingDialog.dismiss();
				ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_success);
				// The downloader and device cache are cleared before the broadcast, so receivers
				// of RESPONSE_DEVICE_UNBIND already see the cleared state.
				Integration.resetDownloader();
				ApiCache.getInstance().clearDeviceCache();
				LocalBroadcastManager.getInstance(UnBindActivity.this).sendBroadcast(new Intent(RemoteKitThread.RESPONSE_DEVICE_UNBIND));
				finish();
				// This runs after finish(), which only schedules destruction, so the activity is
				// still a usable Context here.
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
				// The generic error handling runs first, then this unbind-specific failure toast.
				ToastUtils.showToast(UnBindActivity.this, R.string.toast_unbind_failure);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_bszy_rs_4g);
		bindView();
		// bindView does not read deviceSeriesNo, so the order of these two calls only matters once
		// a click handler uses the field.
		bindData();
	}

}
