/*
 * Device settings screen. onRefresh builds one row per entry of DeviceKit.allSettings, and fixed
 * rows cover time sync, Wi-Fi name and password, SD format and factory reset. Each device call
 * first runs preCallAPI and then reports through SettingCallback, which moves to the UI thread,
 * ends the busy state, runs its hook, redraws and toasts. infoText is shared state: the SD card
 * handlers set it, and each refresh shows it.
 */
package com.quarero.app.dr.mstar_hy.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.dr.mstar_hy.R;
import com.quarero.app.dr.mstar_hy.device.DeviceApi;
import com.quarero.app.dr.mstar_hy.device.DeviceKit;
import com.quarero.app.dr.mstar_hy.device.beans.AllSettingsResponse;
import com.quarero.app.dr.mstar_hy.device.beans.SDCardInfoResponse;
import com.quarero.app.dr.mstar_hy.device.beans.SettingItem;
import com.quarero.app.dr.mstar_hy.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

/**
 * 设置页面
 */
public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener {

	private static final boolean debugEnabled = false;
	private static final String sourceFileName = "SettingsActivity.java";

	/**
	 * Text for the SD card row, applied on every refresh; it starts as a placeholder until
	 * onSdCardInfo or onSdCardInfoFailed replaces it.
	 */
	private String infoText = "获取中";
	private LinearLayout settingsPanel;
	private TextView wifiSsidText;
	private TextView versionText;
	private TextView sdCardInfoText;
	/**
	 * Public so the option listener in this package can send setting changes; it is created in
	 * onCreate.
	 */
	public SettingProxy mSettingProxy;

	/**
	 * Given false while the Wi-Fi dialogs are open and when leaving by back, and given true again
	 * after a cancel or once the reconnect call ends.
	 */
	private PausedByHomeKit homeKeyPauser;

	/**
	 * Requires a non-empty string of ASCII letters, digits and underscores only; for example
	 * "cam_01" passes while "cam 01" fails.
	 */
	private boolean isValidSsid(String ssid) {
		return !TextUtils.isEmpty(ssid) && ssid.matches("[a-zA-Z0-9_]*");
	}

	private void showFactoryResetDialog() {
		MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
		new TimaMsgDialog.Builder(this)
				.setMsg(R.string.factory_reset_hy)
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {
						preCallAPI();
						// On failure as well as success the dialog is closed and the device is
						// disconnected.
						mSettingProxy.setFactoryReset(new SettingCallback() {

							@Override
							public void onFailureAction() {
								dialog.dismiss();
								DeviceKit.disConnect();
							}

							@Override
							public void onSuccessAction() {
								dialog.dismiss();
								toast(getString(R.string.set_success));
								DeviceKit.disConnect();
							}
						});
					}
				}).show();
	}

	private void showFormatDialog() {
		MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
		new TimaMsgDialog.Builder(this)
				.setMsg(R.string.dialog_title)
				.setSubMsg(R.string.setting_format_message_novatek)
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								preCallAPI();
								mSettingProxy.setFormat(new SettingCallback() {

									@Override
									public void onSuccessAction() {
										// After a successful format the SD card row is hidden,
										// because its shown capacity no longer applies.
										hideSdCardInfo(true);
									}
								});
							}
						}).show();
	}

	private void onSettingItemClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof SettingItem) {
			showSettingOptions((SettingItem) tag);
		}
	}

	private void syncTime() {
		preCallAPI();
		// The plain SettingCallback gives the default feedback only: the busy state ends, the list
		// is redrawn and a toast is shown.
		DeviceApi.setDeviceTime(new SettingCallback());
	}

	private void showWifiPwdDialog() {
		MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
		// A cancel turns this back on, while a confirm leaves it off until the reconnect call in
		// showReconnectConfirm finishes.
		homeKeyPauser.setNextHomeEvent(false);
		showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
				getString(R.string.setting_input_new_pwd),
				new WifiInputListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						homeKeyPauser.setNextHomeEvent(true);
						dialogInterface.dismiss();
					}

					@Override
					public void onConfirm(DialogInterface dialogInterface, String password) {
						dialogInterface.dismiss();
						preCallAPI();
						mSettingProxy.setWifiPwd(password, new SettingCallback() {

							@Override
							public void onSuccessAction() {
								showReconnectConfirm();
							}
						});
					}
				});
	}

	private void showWifiSsidDialog() {
		MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
		homeKeyPauser.setNextHomeEvent(false);
		// The input is prefilled with the SSID currently shown on screen.
		showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
				wifiSsidText.getText().toString(),
				getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						homeKeyPauser.setNextHomeEvent(true);
						dialogInterface.dismiss();
					}

					@Override
					public void onConfirm(DialogInterface dialogInterface, String ssid) {
						dialogInterface.dismiss();
						preCallAPI();
						mSettingProxy.setWifiSSID(ssid, new SettingCallback() {

							@Override
							public void onSuccessAction() {
								showReconnectConfirm();
							}
						});
					}
				});
	}

	/**
	 * Compares without regard to case; for example ["ON","OFF"] with "off" gives 1. A null list, a
	 * null id or no match gives -1.
	 */
	private int indexOfId(List<String> ids, String id) {
		if (ids != null) for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).equalsIgnoreCase(id)) {
				return i;
			}
		}
		return -1;
	}

	private void initViews() {
		settingsPanel = findViewById(R.id.settings_panel);
		wifiSsidText = findViewById(R.id.tv_wifi_ssid_now);
		versionText = findViewById(R.id.tv_version);
		sdCardInfoText = findViewById(R.id.tv_sdcard_info);

		setClickListener(findViewById(R.id.rl_sync_time), findViewById(R.id.rl_wifi_ssid),
				findViewById(R.id.rl_wifi_pwd), findViewById(R.id.rl_format),
				findViewById(R.id.rl_factory_reset));

	}

	/**
	 * 只在项目中翻译的名称（英文设置为中文）
	 */
	private String getSettingLabel(String settingItemName, String defaultValue) {
		// Maps known device setting ids to local labels; any other id falls back to the title
		// supplied by the device.
		switch (settingItemName) {
			case "LCDPower":
				return "屏幕保护";
			case "PowerOffDelay":
				return "关机延时";
			case "LoopingVideo":
				return "循环录像";
			case "Q-SHOT":
				return "Q-SHOT";
			case "HDR":
				return "HDR";
			case "GSensor":
				return "行车重力感应";
			case "SoundIndicator":
				return "按键声音";
			case "Flicker":
				return "闪烁频率";
			case "PowerSaving":
				return "自动关机";
			case "EV":
				return "曝光";
			case "MTD":
				return "移动侦测";
			case "Imageres":
				return "照片分辨率";
			case "SpotMeter":
				return "中心点";
			case "TVSystem":
				return "电视制式";
			case "UpsideDown":
				return "图像翻转";
			case "Videores":
				return "视频分辨率";
			case "AWB":
				return "白平衡";
			default:
				return defaultValue;
		}
	}

	/**
	 * May run off the UI thread, so the text is stored first and the redraw is posted, skipping it
	 * if the activity is finishing.
	 */
	private void onSdCardInfoFailed() {
		infoText = "获取存储卡信息失败！";
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					onRefresh();
				}
			}
		});
	}

	/**
	 * Called by SdCardPollThread. A free value of 1024 with a total of 32000 shows "1024/32000",
	 * and a status that is not ready replaces this with a no-card message.
	 */
	void onSdCardInfo(SDCardInfoResponse sdCardInfo) {
		infoText = sdCardInfo.free + "/" + sdCardInfo.total;
		if (!DeviceKit.isSDCardReady(sdCardInfo.status)) {
			infoText = "无存储卡或存储卡异常";
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					onRefresh();
				}
			}
		});
	}

	private void showSettingOptions(final SettingItem settingItem) {
		List<String> titles = settingItem.getTexts();
		List<String> ids = settingItem.getIds();
		// An item with no option texts opens no dialog.
		if (titles.size() == 0) {
			return;
		}
		// If the current selection is not among the ids this is -1, so the dialog opens with
		// nothing preselected.
		int which = indexOfId(ids, settingItem.sel);
		showRadioGroupDialog(getSettingLabel(settingItem.id,settingItem.title), titles, which, new SettingOptionListener(this, settingItem, ids));
	}

	private void showReconnectConfirm() {
		new TimaMsgDialog.Builder(this)
				.setMsg(R.string.setting_wifi_reconnect_notice)
				.setPositiveButton(R.string.dialog_button_sure_name,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								preCallAPI();
								// This plain ApiCallback does not post to the UI thread. Whatever
								// the outcome, it turns Home handling back on, disconnects from
								// the device so the new Wi-Fi details can be used, and ends the
								// busy state.
								mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
									@Override
									public void onFailure(int code, String msg) {
										homeKeyPauser.setNextHomeEvent(true);
										DeviceKit.disConnect();
										afterCallAPI();
									}

									@Override
									public void onSuccess(DeviceResponse rs) {
										homeKeyPauser.setNextHomeEvent(true);
										DeviceKit.disConnect();
										afterCallAPI();
									}
								});
							}
						}).show();
	}

	/**
	 * Makes the SD card row invisible; it is called once at start-up and again after a successful
	 * format.
	 */
	private void hideSdCardInfo(final boolean afterFormat) {
		sdCardInfoText.setVisibility(View.INVISIBLE);

	}

	public void clickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Home handling is turned off before finishing so that leaving this way is not treated as
		// a Home-key pause.
		homeKeyPauser.setNextHomeEvent(false);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Drops taps that come too quickly after the last one, so a double tap cannot open two
		// dialogs or send two requests.
		if (TimaUtil.isQuickClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.rl_sync_time) {
			syncTime();
		} else if (id == R.id.rl_wifi_ssid) {
			showWifiSsidDialog();
		} else if (id == R.id.rl_wifi_pwd) {
			showWifiPwdDialog();
		} else if (id == R.id.rl_format) {
			showFormatDialog();
		} else if (id == R.id.rl_factory_reset) {
			showFactoryResetDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views, the Home-key helper and the proxy are set up before super.onCreate, so
		// base-class code run from it can already use them.
		setContentView(R.layout.settings_activity_mstar_hy);
		homeKeyPauser = PausedByHomeKit.create(this);
		initViews();

		mSettingProxy = new SettingProxy();
		hideSdCardInfo(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		homeKeyPauser.onPause();
	}

	@Override
	public void onRefresh() {
		if (isFinishing()) {
			return;
		}
		// Nothing is drawn until the device settings have been loaded; until then the screen keeps
		// what it already shows.
		final AllSettingsResponse allSettings = DeviceKit.allSettings;
		if (allSettings == null || allSettings.settings == null) {
			return;
		}
		wifiSsidText.setText(allSettings.ssid);
		versionText.setText(DeviceKit.allSettings.fwVersion);
		sdCardInfoText.setText(infoText);
		// Rows are rebuilt from scratch on each refresh, so the old ones are removed first to
		// avoid duplicates.
		settingsPanel.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		for (final SettingItem item : DeviceKit.allSettings.settings) {
			final View itemView = inflater.inflate(R.layout.setting_item_layout, null, false);
			// The tag carries the item so that onSettingItemClick can recover it from the view.
			itemView.setTag(item);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSettingItemClick(itemView);
				}
			});
			TextView label = itemView.findViewById(R.id.tv_item_label);
			TextView value = itemView.findViewById(R.id.tv_item_value);
			label.setText(getSettingLabel(item.id,item.title));
			// Shows the display text for the item's currently selected id.
			value.setText(item.getText(item.sel));
			settingsPanel.addView(itemView);
		}
	}

	/**
	 * Delivers results through runOnUiThread, so the hooks, the redraw and the toast run on the UI
	 * thread. Subclasses override onSuccessAction or onFailureAction for work specific to each
	 * call.
	 */
	public class SettingCallback extends ApiCallback<DeviceResponse> {

		/**
		 * Defaults to true; passing false to the second constructor silences the result toast.
		 */
		public boolean showToast = true;

		private Runnable successRunnable = new Runnable() {

			@Override
			public void run() {
				afterCallAPI();
				// The hook runs before onRefresh, so changes it makes, such as a new selection,
				// appear in the redrawn list.
				onSuccessAction();
				onRefresh();
				if (showToast) {
					getActivity().toast(getActivity().getString(R.string.set_success));
				}
			}
		};

		private Runnable failureRunnable = new Runnable() {

			@Override
			public void run() {
				afterCallAPI();
				onFailureAction();
				onRefresh();
				if (showToast) {
					getActivity().toast(getActivity().getString(R.string.set_fail));
				}
			}
		};

		public SettingCallback() {
		}

		public SettingCallback(boolean showToast) {
			this.showToast = showToast;
		}


		public void onFailureAction() {
		}

		public void onSuccessAction() {
		}

		@Override
		public void onFailure(int code, String msg) {
			runOnUiThread(failureRunnable);
		}

		@Override
		public void onSuccess(DeviceResponse rs) {
			runOnUiThread(successRunnable);
		}

		/**
		 * Gives the runnables a short way to reach the enclosing activity for toasts and strings.
		 */
		final SettingsActivity getActivity() {
			return SettingsActivity.this;
		}

	}

}
