/*
 * Builds the device settings screen. It shows the SSID and firmware version from
 * DeviceKit.propertiesResponse, one row per SettingItem in DeviceKit.settings, and fixed rows for
 * time sync, Wi-Fi name and password, SD format and factory reset. Each device request is preceded
 * by preCallAPI, and afterCallAPI follows once a reply arrives. SettingCallback moves replies to
 * the UI thread, runs an onSucceeded or onFailed hook, rebuilds the rows with onRefresh and shows
 * a result toast. A successful Wi-Fi change leads to a reconnect dialog, and both reconnect and
 * factory reset end by disconnecting the device.
 */
package com.quarero.app.dr.mstar_xsy.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.dr.mstar_xsy.R;
import com.quarero.app.dr.mstar_xsy.device.DeviceApi;
import com.quarero.app.dr.mstar_xsy.device.DeviceKit;
import com.quarero.app.dr.mstar_xsy.device.beans.PropertiesResponse;
import com.quarero.app.dr.mstar_xsy.device.beans.SettingItem;
import com.quarero.app.dr.mstar_xsy.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.utils.SettingsKit;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity implements
		View.OnClickListener {

	private PausedByHomeKit homeKit;

	private LinearLayout settingsPanel;

	private TextView tvWifiSsid, tvVersion;

	private static final String SOURCE_FILE = "SettingsActivity.java";

	public SettingProxy mSettingProxy;

	/**
	 * Empty or null text is rejected. Otherwise only letters, digits and underscores pass, so
	 * "cam_01" passes and "cam-01" fails.
	 */
	private boolean isAlphanumeric(String str) {
		if (!TextUtils.isEmpty(str)) {
			return str.matches("[a-zA-Z0-9_]*");
		} else {
			return false;
		}
	}

	private void showFactoryResetDialog() {
		MobclickAgentKit.onEvent(this, "click_factory_reset",
				"code", DRApplication.code());
		new TimaMsgDialog.Builder(SettingsActivity.this)
				.setMsg(R.string.setting_reset_message_novatek)
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						preCallAPI();
						// Either outcome closes the dialog only after the device replies, then
						// disconnects. The SettingCallback runnables still call afterCallAPI
						// before these hooks and onRefresh and the toast after them.
						mSettingProxy.setFactoryReset(null, new SettingCallback() {
							@Override
							public void onFailed() {
								dialog.dismiss();
								DeviceKit.disConnect();
							}

							@Override
							public void onSucceeded() {
								dialog.dismiss();
								DeviceKit.disConnect();
							}
						});
					}
				}).show();
	}

	private void showFormatDialog() {
		MobclickAgentKit.onEvent(this, "click_format_sd",
				"code", DRApplication.code());
		new TimaMsgDialog.Builder(SettingsActivity.this)
				.setMsg(R.string.dialog_title)
				.setSubMsg(R.string.setting_format_message_novatek)
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike factory reset, this dialog closes before the request is sent, and
						// the plain SettingCallback only refreshes and toasts.
						dialog.dismiss();
						preCallAPI();
						mSettingProxy.setFormat(null, new SettingCallback());
					}
				}).show();
	}

	private void handleSettingItemClick(View view) {
		Object o = view.getTag();
		// Rows built in onRefresh carry their SettingItem as the view tag, and any other tag is
		// ignored.
		if (o instanceof SettingItem) {
			SettingItem si = (SettingItem) o;
			showOptionsDialog(si);
		}

	}

	private void syncDeviceTime() {
		preCallAPI();
		DeviceApi.setDeviceTime(new SettingCallback());
	}

	private void showWifiPwdDialog() {
		MobclickAgentKit.onEvent(this, "update_ssid_pwd",
				"code", DRApplication.code());
		// The home-event flag is off while the dialog is open. Cancelling turns it back on, while
		// confirming leaves it off until the reconnect dialog's callbacks restore it.
		homeKit.setNextHomeEvent(false);
		showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
				getString(R.string.setting_input_new_pwd),
				new WifiInputListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getHomeKit(SettingsActivity.this).setNextHomeEvent(true);
						dialog.dismiss();
					}

					@Override
					public void onConfirm(DialogInterface dialog, String password) {
						dialog.dismiss();
						preCallAPI();
						// On success the reconnect dialog is shown through the static bridge
						// dispatchReconnect.
						mSettingProxy.setWifiPwd(password, new SettingCallback() {
							@Override
							public void onSucceeded() {
								dispatchReconnect(SettingsActivity.this);
							}
						});
					}
				});
	}

	private void showWifiSsidDialog() {
		MobclickAgentKit.onEvent(this, "update_ssid_name",
				"code", DRApplication.code());
		homeKit.setNextHomeEvent(false);
		// The input starts with the SSID currently shown on screen.
		showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), tvWifiSsid.getText()
						.toString(), getString(R.string.setting_wifi_ssid_hit),
				new WifiInputListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getHomeKit(SettingsActivity.this).setNextHomeEvent(true);
						dialog.dismiss();
					}

					@Override
					public void onConfirm(DialogInterface dialog, String ssid) {
						dialog.dismiss();
						preCallAPI();
						mSettingProxy.setWifiSSID(ssid, new SettingCallback() {
							@Override
							public void onSucceeded() {
								dispatchReconnect(SettingsActivity.this);
							}
						});
					}
				});
	}

	private void bindViews() {
		settingsPanel = (LinearLayout) findViewById(R.id.settings_panel);
		tvWifiSsid = (TextView) findViewById(R.id.tv_wifi_ssid_now);
		tvVersion = (TextView) findViewById(R.id.tv_version);

		// These five fixed rows go to onClick, while setting rows built in onRefresh get their own
		// listeners.
		setClickListener(
				findViewById(R.id.rl_sync_time),
				findViewById(R.id.rl_wifi_ssid),
				findViewById(R.id.rl_wifi_pwd),
				findViewById(R.id.rl_format),
				findViewById(R.id.rl_factory_reset)
		);
	}

	// Maps a device setting id to its display label, falling back to the given default
	private String getSettingLabel(String key, String defaultValue) {
		// The key must not be null, because switching on a null String throws
		// NullPointerException. Unknown ids fall back to defaultValue.
		switch (key) {
			case "PowerOffDelay":
				return "关机延时";
			case "TVSystem":
				return "电视制式";
			case "UpsideDown":
				return "图像翻转";
			case "Videores":
				return "视频分辨率";
			case "LoopingVideo":
				return "循环录制时间";
			case "PowerSaving":
				return "自动关机";
			case "SoundRecord":
				return "声音录制";
			case "SoundIndicator":
				return "声音提醒";
			case "HDR":
				return "HDR";
			case "EV":
				return "曝光";
			case "AWB":
				return "白平衡";
			case "Flicker":
				return "闪烁频率";
			case "Imageres":
				return "照片分辨率";
			// Case labels match exactly, so both spellings of this id are listed and share one
			// label.
			case "GSensor":
			case "Gsensor":
				return "碰撞加锁灵敏度";
			case "LCDPower":
				return "屏幕保护";
			case "Q-SHOT":
				return "Q-SHOT";
			case "SpotMeter":
				return "中心点";
			case "Parking":
				return "停车监控灵敏度";
		}
		return defaultValue;
	}

	private void showOptionsDialog(final SettingItem settingItem) {
		// Texts and ids match by position, so the radio position picked later indexes ids
		// directly.
		List<String> displayItems = settingItem.getTexts();
		final List<String> ids = settingItem.getIds();

		// A menu with no options opens no dialog.
		if (displayItems.size() == 0) {
			return;
		}


		displayItems = SettingsKit.translateItems(displayItems);
		// indexOf is case-sensitive and gives -1 when sel is not among the ids. With ids
		// ["0","1","2"] and sel "1", position 1 is preselected.
		int initChoice = ids.indexOf(settingItem.sel);

		RadioGroupListener listener = new CommonSettingListener(this, settingItem, ids);
		showRadioGroupDialog(getSettingLabel(settingItem.id,
				settingItem.title), displayItems, initChoice, listener);
	}

	private void showReconnectDialog() {
		new TimaMsgDialog.Builder(SettingsActivity.this)
				.setMsg(R.string.setting_wifi_reconnect_notice)
				.setPositiveButton(R.string.dialog_button_sure_name, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						preCallAPI();
						// This uses ApiCallback directly, so neither branch gets SettingCallback's
						// UI-thread hop, refresh or toast. Success and failure both restore the
						// home-event flag, disconnect and call afterCallAPI.
						mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {

							@Override
							public void onFailure(int code, String msg) {
								getHomeKit(SettingsActivity.this).setNextHomeEvent(true);
								DeviceKit.disConnect();
								afterCallAPI();
							}

							@Override
							public void onSuccess(DeviceResponse response) {
								getHomeKit(SettingsActivity.this).setNextHomeEvent(true);
								DeviceKit.disConnect();
								afterCallAPI();
							}
						});
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		homeKit.setNextHomeEvent(false);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while TimaUtil.isQuickClick() reports true. Otherwise the view id picks
		// one of the five fixed actions.
		if (TimaUtil.isQuickClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.rl_sync_time) {
			syncDeviceTime();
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
		// The layout, views, home kit and proxy are set up before super.onCreate, so they already
		// exist while the base class's onCreate runs.
		setContentView(R.layout.settings_activity_mstar_xsy);
		homeKit = PausedByHomeKit.create(this);
		bindViews();
		mSettingProxy = new SettingProxy();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		homeKit.onPause();
	}


	@Override
	public void onRefresh() {
		// Skips rebuilding once the activity is finishing, for example when a reply arrives after
		// the back key.
		if (isFinishing()) {
			return;
		}

		List<SettingItem> settings = DeviceKit.settings.settings;
		PropertiesResponse propertiesResponse = DeviceKit.propertiesResponse;

		// Without a properties reply, the SSID and version keep their previous text.
		if (propertiesResponse != null) {
			tvWifiSsid.setText(propertiesResponse.ssid);
			tvVersion.setText(DeviceKit.propertiesResponse.fwVersion);
		}

		// Old rows are removed first, so each refresh rebuilds the list instead of appending
		// duplicates.
		settingsPanel.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		for (SettingItem settingItem : settings) {
			View view = inflater.inflate(R.layout.setting_item_layout, null, false);
			// handleSettingItemClick finds the SettingItem behind the row through this tag.
			view.setTag(settingItem);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forwardItemClick(SettingsActivity.this, view);
				}
			});
			TextView itemLabel = (TextView) view.findViewById(R.id.tv_item_label);
			TextView itemValue = (TextView) view.findViewById(R.id.tv_item_value);
			itemLabel.setText(getSettingLabel(settingItem.id, settingItem.title));
			// Shows the selected option's text, found by id regardless of case. A sel that matches
			// no option hands null to translateItem.
			itemValue.setText(SettingsKit.translateItem(settingItem.getText(settingItem.sel)));
			settingsPanel.addView(view);
		}
	}

	/**
	 * Base callback for device requests from this screen. Subclasses override onSucceeded or
	 * onFailed, which run on the UI thread after afterCallAPI and before onRefresh.
	 */
	public class SettingCallback extends ApiCallback<DeviceResponse> {

		public boolean showToast = true;

		public SettingCallback() {
		}

		/**
		 * Passing false suppresses the result toast, which the no-argument constructor leaves on.
		 */
		public SettingCallback(boolean showToast) {
			this.showToast = showToast;
		}

		public void onFailed() {
		}

		public void onSucceeded() {
		}

		@Override
		public void onFailure(int errorType, String message) {
			// The error type and message are not used; only the failure path is chosen.
			runOnUiThread(failureRunnable);
		}

		@Override
		public void onSuccess(DeviceResponse response) {
			runOnUiThread(successRunnable);
		}

		/**
		 * The runnables are per-instance fields calling the hooks virtually, so each request runs
		 * the overrides of its own subclass.
		 */
		public Runnable successRunnable = new Runnable() {
			@Override
			public void run() {
				afterCallAPI();
				onSucceeded();
				// onRefresh runs after the hook, so a value the hook writes, such as a new sel,
				// shows at once.
				onRefresh();
				if (showToast) {
					toast(getString(R.string.set_success));
				}
			}
		};

		public Runnable failureRunnable = new Runnable() {
			@Override
			public void run() {
				afterCallAPI();
				onFailed();
				onRefresh();
				if (showToast) {
					toast(getString(R.string.set_fail));
				}
			}
		};
	}

	/**
	 * Static bridges let other classes and anonymous classes reach the private
	 * showReconnectDialog, homeKit and handleSettingItemClick.
	 */
	public static void dispatchReconnect(SettingsActivity settingsActivity) {
		settingsActivity.showReconnectDialog();
	}

	public static PausedByHomeKit getHomeKit(SettingsActivity settingsActivity) {
		return settingsActivity.homeKit;
	}

	public static void forwardItemClick(SettingsActivity settingsActivity, View view) {
		settingsActivity.handleSettingItemClick(view);
	}

	/**
	 * Takes the same path as the back key.
	 */
	public void clickBack(View v) {
		onBackPressed();
	}

}
