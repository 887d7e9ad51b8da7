/*
 * Settings screen for a connected device. Each tappable row opens a radio, input or confirm
 * dialog; the helper listener classes turn the chosen option into a proxy request, and a
 * SettingCallback subclass updates the matching DeviceKit field on success. Every request is
 * bracketed by preCallAPI before sending and afterCallAPI on the UI thread when the result
 * arrives. onRefresh is the single place where labels are drawn, and it reads only DeviceKit, so a
 * value shows up only after a callback has written it there. SD space text is built asynchronously
 * and combined with a total cached in SharedPreferences.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

/**
 * 设置界面
 *
 */
public class SettingsActivity extends SettingsBaseActivity {

	private static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * One label per setting row. Each is bound in initViews and rewritten on every onRefresh.
	 */
	private TextView wifiSsidNowText;
	private TextView videoResolutionText;
	private TextView photoResolutionText;
	private TextView loopingVideoText;
	private TextView movieParkText;
	private TextView gsensorText;
	private TextView parkGSensorText;
	private TextView parkingModeText;
	private TextView detectBatteryText;
	private TextView collisionAlarmText;
	private TextView malfunctionRemindText;
	private TextView upgradeCheckText;
	private TextView soundIndicatorText;
	private TextView wdrText;
	private TextView recordModeText;
	private TextView moveObserveText;
	private TextView watermarkText;
	private TextView storageInfoText;
	private TextView versionText;

	/**
	 * Holds the cached total under the key total_space. It is assigned in onCreate before the
	 * first space query, whose result reads it.
	 */
	private SharedPreferences prefs;
	/**
	 * Used directly by the listener classes in this package through their activity field, so it
	 * must stay reachable from them.
	 */
	protected SettingProxy settingProxy = new SettingProxy();
	/**
	 * Text for the storage row. It starts as a fetching message, changes only when an SD space
	 * query succeeds, and appears on the next onRefresh.
	 */
	String storageInfo = "获取中";

	/**
	 * Same pattern as every radio dialog here. The options are display texts, and the preselected
	 * index is where the current label sits among them (indexOf gives -1 if it is absent). The
	 * listener later applies the picked index to getIds for the same key, so the text list and the
	 * id list must line up position by position.
	 */
	private void showWatermarkDialog() {
		final List<String> ids = getTexts("timestamp");
		// With no options for this key, no dialog is shown at all.
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(watermarkText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_time_watermark), ids, checkedId, new WatermarkListener(this));
	}

	private void showUpgradeCheckDialog() {
		final List<String> ids = getTexts("upgrade_check");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(upgradeCheckText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_upgrade_check), ids, checkedId, new UpgradeCheckListener(this));
	}

	private void showVideoResolutionDialog() {
		final List<String> ids = getTexts("video_resolution");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(videoResolutionText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), ids, checkedId, new VideoResolutionListener(this));
	}

	private void showWdrDialog() {
		List<String> ids = getTexts("wdr");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(wdrText.getText().toString());
		// The wdr row is handled by DeviceCallback, which sends the value with a WdrCallback.
		showRadioGroupDialog(getString(R.string.setting_wdr), ids, checkedId, new DeviceCallback(this));
	}

	/**
	 * Logs an analytics event, then asks for a new Wi-Fi password. On confirm the input dialog
	 * closes first and the request is sent; only a successful change leads to the reconnect
	 * prompt.
	 */
	private void showWifiPwdDialog() {
		MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
		showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
			@Override
			public void onConfirm(DialogInterface dialog, String value) {
				dialog.dismiss();
				preCallAPI();
				// The default callback keeps the success and failure toasts. A failure just closes
				// the wait state and refreshes the labels.
				settingProxy.setWifiPwd(value, new SettingCallback() {
					@Override
					public void onSucceeded() {
						showReconnectDialog(false);
					}
				});
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same flow as the password change, except the input is prefilled with the SSID currently
	 * shown on its label.
	 */
	private void showWifiSsidDialog() {
		MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
		showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), wifiSsidNowText.getText().toString(), getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
			@Override
			public void onConfirm(DialogInterface dialog, String value) {
				dialog.dismiss();
				preCallAPI();
				settingProxy.setWifiSSID(value, new SettingCallback() {
					@Override
					public void onSucceeded() {
						showReconnectDialog(false);
					}
				});
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Must run after setContentView, because every lookup here reads the inflated layout.
	 * onRefresh uses these TextViews without null checks.
	 */
	private void initViews() {
		// Each row id registered here has a matching branch in onClick.
		setClickListener(findViewById(R.id.rl_sync_time),
				findViewById(R.id.rl_wifi_pwd),
				findViewById(R.id.rl_video_Resolution),
				findViewById(R.id.rl_photo_Resolution),
				findViewById(R.id.rl_wdr),
				findViewById(R.id.rl_time_watermark),
				findViewById(R.id.rl_record_loop),
				findViewById(R.id.rl_sound_indicator),
				findViewById(R.id.rl_gsensor),
				findViewById(R.id.rl_park_gsensor),
				findViewById(R.id.rl_parking_mode),
				findViewById(R.id.rl_detect_battery),
				findViewById(R.id.rl_collision_alarm),
				findViewById(R.id.rl_malfunction_remind),
				findViewById(R.id.rl_switch_device),
				findViewById(R.id.rl_wifi_ssid),
				findViewById(R.id.rl_movie_park),
				findViewById(R.id.rl_auto_record),
				findViewById(R.id.rl_move_observe),
				findViewById(R.id.rl_upgrade_check),
				findViewById(R.id.rl_storage_info),
				findViewById(R.id.rl_format),
				findViewById(R.id.rl_factory_reset));
		wifiSsidNowText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
		videoResolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
		photoResolutionText = (TextView) findViewById(R.id.tv_photo_Resolution);
		loopingVideoText = (TextView) findViewById(R.id.tv_record_loop);
		movieParkText = (TextView) findViewById(R.id.tv_movie_park);
		gsensorText = (TextView) findViewById(R.id.tv_gsensor);
		parkGSensorText = (TextView) findViewById(R.id.tv_park_gsensor);
		parkingModeText = (TextView) findViewById(R.id.tv_parking_mode);
		detectBatteryText = (TextView) findViewById(R.id.tv_detect_battery);
		collisionAlarmText = (TextView) findViewById(R.id.tv_collision_alarm);
		malfunctionRemindText = (TextView) findViewById(R.id.tv_malfunction_remind);
		upgradeCheckText = (TextView) findViewById(R.id.tv_upgrade_check);
		soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
		wdrText = (TextView) findViewById(R.id.tv_wdr);
		recordModeText = (TextView) findViewById(R.id.tv_auto_record);
		moveObserveText = (TextView) findViewById(R.id.tv_move_observe);
		watermarkText = (TextView) findViewById(R.id.tv_time_watermark);
		storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
		versionText = (TextView) findViewById(R.id.tv_version);
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so a
	 * getTotalSpace call right after already returns the new value.
	 */
	private void saveTotalSpace(String totalSpace) {
		prefs.edit().putString("total_space", totalSpace).apply();
	}

	/**
	 * The flag only chooses the message: the reset notice after a factory reset, the Wi-Fi notice
	 * after an SSID or password change.
	 */
	private void showReconnectDialog(boolean factoryReset) {
		Dialog dialog = new TimaMsgDialog.Builder(this)
				.setMsg(factoryReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						preCallAPI();
						// Success and failure are handled the same way: DeviceKit disconnects and
						// the wait state opened by preCallAPI is closed.
						settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
							public void onFailure(int code, String msg) {
								DeviceKit.disConnect();
								afterCallAPI();
							}

							public void onSuccess(DeviceResponse data) {
								DeviceKit.disConnect();
								afterCallAPI();
							}
						});
					}
				})
				.create();
		// Because the dialog is not cancelable, it can only be closed through OK, which always
		// starts the reconnect call.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Queries free space asynchronously. On failure nothing happens, and storageInfo keeps its
	 * previous text.
	 */
	private void refreshSdSpace(final boolean refreshTotals) {

		settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
			@Override
			public void onFailure(int code, String msg) {
			}

			@Override
			public void onSuccess(SDSpaceResponse data) {
				// With refreshTotals the formatted free figure R is also saved as the total, so
				// right after a format the row reads R/R. Otherwise it reads R/T, where T is the
				// last saved total or the unknown placeholder.
				String remaining = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(data.space));
				if (refreshTotals) {
					saveTotalSpace(remaining);
				}
				String spaceInfo = remaining + "/" + getTotalSpace();
				// If DeviceKit reports the card as not ready, a no-card-or-card-error message
				// replaces the space text.
				storageInfo = !DeviceKit.isSDReady() ? "无存储卡或存储卡异常" : spaceInfo;
				// onRefresh touches views, so it is posted to the UI thread and skipped once the
				// activity is finishing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							onRefresh();
						}
					}
				});
			}
		});
	}


	/**
	 * Returns the saved total, or the unknown placeholder if none has been stored yet.
	 */
	private String getTotalSpace() {
		return prefs.getString("total_space", "未知");
	}

	private void showRecordModeDialog() {
		List<String> ids = getTexts("record_mode");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(recordModeText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_auto_record), ids, checkedId, new RecordModeListener(this));
	}

	private void showCollisionAlarmDialog() {
		final List<String> ids = getTexts("collision_alarm");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(collisionAlarmText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_collision_alarm), ids, checkedId, new CollisionAlarmListener(this));
	}

	private void showDetectBatteryDialog() {
		final List<String> ids = getTexts("detect_battery");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(detectBatteryText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_detect_battery_dcdz_4g), ids, checkedId, new DetectBatteryListener(this));
	}

	private void showFactoryResetDialog() {
		MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
		new TimaMsgDialog.Builder(this)
				.setMsg(R.string.setting_reset_message)
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preCallAPI();
						// Toasts are turned off for the reset. Success goes straight to the
						// non-cancelable reconnect prompt with the reset message, and failure only
						// closes the wait state and refreshes.
						settingProxy.setFactoryReset(new SettingCallback(false) {
							@Override
							public void onSucceeded() {
								showReconnectDialog(true);
							}
						});
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}

	private void showFormatDialog() {
		MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
		new TimaMsgDialog.Builder(this)
				.setMsg(R.string.setting_format_message)
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						preCallAPI();
						// Uses the default callback, so a toast appears either way. Success
						// re-reads the space with refreshTotals set, overwriting the cached total
						// with the new free figure.
						settingProxy.setFormat(new SettingCallback() {
							@Override
							public void onSucceeded() {
								refreshSdSpace(true);
							}
						});
					}
				})
				.create()
				.show();
	}

	private void showGSensorDialog() {
		final List<String> ids = getTexts("gsensor");
		if (ids.size() == 0) {
			return;
		}

		int checkedId = ids.indexOf(gsensorText.getText().toString());
		// The gsensor row is served by GSensorListener3 and its GSensorCallback.
		showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), ids, checkedId, new GSensorListener3(this));

	}

	private void showMalfunctionRemindDialog() {
		final List<String> ids = getTexts("malfunction_remind");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(malfunctionRemindText.getText().toString());
		// The malfunction reminder row goes through LoopingVideoListener, whose callback writes
		// DeviceKit.malfunctionRemind.
		showRadioGroupDialog(getString(R.string.setting_device_malfunction_remind), ids, checkedId, new LoopingVideoListener(this));
	}

	private void showMoveObserveDialog() {
		final List<String> ids = getTexts("move_observe");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(moveObserveText.getText().toString());
		// The motion row uses MoveObserveListener2, which writes DeviceKit.moveObserve on success.
		showRadioGroupDialog(getString(R.string.setting_motion_detect), ids, checkedId, new MoveObserveListener2(this));
	}

	private void showMovieParkDialog() {
		final List<String> ids = getTexts("movie_park");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(movieParkText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_movie_park), ids, checkedId, new MovieParkListener(this));
	}

	private void showParkGSensorDialog() {
		final List<String> ids = getTexts("park_gsensor");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(parkGSensorText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_park_gsensor_novatek), ids, checkedId, new ParkGSensorListener(this));
	}

	private void showParkingModeDialog() {
		final List<String> ids = getTexts("parking_mode");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(parkingModeText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_parking_mode_monitor), ids, checkedId, new ParkingModeListener(this));
	}

	private void showPhotoResDialog() {
		final List<String> ids = getTexts("photo_resolution");
		if (ids.size() == 0) {
			return;
		}

		int checkedId = ids.indexOf(photoResolutionText.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_photo_novatek), ids, checkedId, new PhotoResListener(this));
	}


	private void showLoopingVideoDialog() {
		final List<String> ids = getTexts("looping_video");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(loopingVideoText.getText().toString());
		// The looping_video row uses LoopingVideoListener3, which writes DeviceKit.loopingVideo.
		showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), ids, checkedId, new LoopingVideoListener3(this));
	}

	private void showSoundIndicatorDialog() {
		final List<String> ids = getTexts("sound_indicator");
		if (ids.size() == 0) {
			return;
		}
		int checkedId = ids.indexOf(soundIndicatorText.getText().toString());
		// The sound indicator row is handled by MoveObserveListener, whose callback writes
		// DeviceKit.soundIndicator.
		showRadioGroupDialog(getString(R.string.setting_sound_indicator), ids, checkedId, new MoveObserveListener(this));
	}


	/**
	 * A second route to formatting, from the storage row. The standard toasts are disabled and
	 * replaced by a custom failure toast, and success resets the cached total the same way
	 * showFormatDialog does.
	 */
	private void showClearStorageDialog() {
		MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
		new TimaMsgDialog.Builder(this)
				.setMsg("校准存储空间将格式化，并清除所有录制数据")
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton("格式化", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preCallAPI();
						dialog.dismiss();
						settingProxy.setFormat(new SettingCallback(false) {
							@Override
							public void onSucceeded() {
								refreshSdSpace(true);
							}

							@Override
							public void onFailed() {
								toast("格式化失败");
							}
						});
					}
				}).show();
	}


	private void syncDeviceTime() {
		preCallAPI();
		// A plain SettingCallback changes no DeviceKit field. The result only closes the wait
		// state, refreshes the labels and shows the success or failure toast.
		settingProxy.syncTime(new SettingCallback());
	}

	public void clickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// A tap that TimaUtil.isQuickClick flags as a quick repeat is dropped before any dialog
		// opens or request is sent.
		if (TimaUtil.isQuickClick()) {
			return;
		}
		int id = view.getId();
		if (id == R.id.rl_switch_device) {
			showSwitchDeviceDialog();
			return;
		} else if (id == R.id.rl_sync_time) {
			syncDeviceTime();
		} else if (id == R.id.rl_wifi_ssid) {
			showWifiSsidDialog();
		} else if (id == R.id.rl_wifi_pwd) {
			showWifiPwdDialog();
		} else if (id == R.id.rl_video_Resolution) {
			showVideoResolutionDialog();
		} else if (id == R.id.rl_photo_Resolution) {
			showPhotoResDialog();
		} else if (id == R.id.rl_gsensor) {
			showGSensorDialog();
		} else if (id == R.id.rl_record_loop) {
			showLoopingVideoDialog();
		} else if (id == R.id.rl_movie_park) {
			showMovieParkDialog();
		} else if (id == R.id.rl_sound_indicator) {
			showSoundIndicatorDialog();
		} else if (id == R.id.rl_wdr) {
			showWdrDialog();
		} else if (id == R.id.rl_auto_record) {
			showRecordModeDialog();
		} else if (id == R.id.rl_move_observe) {
			showMoveObserveDialog();
		} else if (id == R.id.rl_time_watermark) {
			showWatermarkDialog();
		} else if (id == R.id.rl_storage_info) {
			showClearStorageDialog();
		} else if (id == R.id.rl_format) {
			showFormatDialog();
		} else if (id == R.id.rl_factory_reset) {
			showFactoryResetDialog();
		} else if (id == R.id.rl_park_gsensor) {
			showParkGSensorDialog();
		} else if (id == R.id.rl_parking_mode) {
			showParkingModeDialog();
		} else if (id == R.id.rl_detect_battery) {
			showDetectBatteryDialog();
		} else if (id == R.id.rl_collision_alarm) {
			showCollisionAlarmDialog();
		} else if (id == R.id.rl_upgrade_check) {
			showUpgradeCheckDialog();
		} else if (id == R.id.rl_malfunction_remind) {
			showMalfunctionRemindDialog();
		}
	}

	/**
	 * The layout, preferences and views are in place before the first space query and before
	 * super.onCreate runs, so any onRefresh reached from either of them finds prefs and the
	 * TextViews assigned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.settings_activity_novatek_bszy_rs_4g);
		prefs = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_bszy_rs_4g", MODE_PRIVATE);
		initViews();
		refreshSdSpace(false);
		super.onCreate(savedInstanceState);
	}


	/**
	 * Rebuilds every label from DeviceKit's current fields. It does nothing until
	 * DeviceKit.settings is loaded, so storage text computed earlier waits for the first refresh
	 * after that.
	 */
	@Override
	public void onRefresh() {
		if (isFinishing()) return;
		AllSettingsResponse resp = DeviceKit.settings;
		if (resp == null) return;
		DynamicConfig config = resp.dynamicConfig;
		if (config != null) {//合并配置
			// Device-reported options are merged into defaultConfig before any of the idToText
			// calls below run.
			defaultConfig.mix(config);
		}
		wifiSsidNowText.setText(DeviceKit.wifiSSID);
		videoResolutionText.setText(idToText("video_resolution", DeviceKit.videoRes));
		photoResolutionText.setText(idToText("photo_resolution", DeviceKit.imageRes));
		gsensorText.setText(idToText("gsensor", DeviceKit.gSensor));
		loopingVideoText.setText(idToText("looping_video", DeviceKit.loopingVideo));
		movieParkText.setText(idToText("movie_park", DeviceKit.moviePark));
		moveObserveText.setText(idToText("move_observe", DeviceKit.moveObserve));
		soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
		wdrText.setText(idToText("wdr", DeviceKit.wDR));
		recordModeText.setText(idToText("record_mode", DeviceKit.recordMode));
		watermarkText.setText(idToText("timestamp", DeviceKit.watermark));
		storageInfoText.setText(storageInfo);
		versionText.setText(DeviceKit.fwVersion);
		parkGSensorText.setText(idToText("park_gsensor", DeviceKit.parkGSensor));
		parkingModeText.setText(idToText("parking_mode", DeviceKit.parkingMode));
		detectBatteryText.setText(idToText("detect_battery", DeviceKit.detectBattery));
		collisionAlarmText.setText(idToText("collision_alarm", DeviceKit.collisionAlarm));
		malfunctionRemindText.setText(idToText("malfunction_remind", DeviceKit.malfunctionRemind));
		upgradeCheckText.setText(idToText("upgrade_check", DeviceKit.upgradeCheck));
	}


	/**
	 * Base for every setting request on this screen. Proxy results are moved onto the UI thread,
	 * where the wait state is closed, the subclass hook runs, the labels are rebuilt and a toast
	 * is shown if enabled.
	 */
	public class SettingCallback extends ApiCallback<DeviceResponse> {
		/**
		 * Setting this to false turns off both the success and failure toasts. Subclasses can
		 * still show their own toast in onFailed.
		 */
		public boolean showToast = true;

		public SettingCallback() {
		}

		public SettingCallback(boolean showToast) {
			this.showToast = showToast;
		}

		/**
		 * Hooks for subclasses. They run on the UI thread after afterCallAPI and before onRefresh.
		 */
		public void onFailed() {
		}

		public void onSucceeded() {
		}


		@Override
		public void onFailure(int aCode, String aMsg) {
			runOnUiThread(failureRunnable);
		}

		@Override
		public void onSuccess(DeviceResponse responseInfo) {
			runOnUiThread(successRunnable);
		}

		/**
		 * Order matters: onSucceeded writes DeviceKit before onRefresh reads it, so the changed
		 * label appears in the same pass.
		 */
		public Runnable successRunnable = new Runnable() {
			@Override
			public void run() {
				afterCallAPI();
				onSucceeded();
				onRefresh();
				if (showToast) {
					toast(getString(R.string.set_success));
				}
			}
		};

		/**
		 * Mirrors the success path. Since onFailed normally leaves DeviceKit unchanged, onRefresh
		 * redraws the previous values.
		 */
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
}
