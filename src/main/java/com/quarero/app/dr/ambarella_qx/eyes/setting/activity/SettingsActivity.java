/*
 * An Android screen that reads a device's current settings from DeviceKit.settings, shows them,
 * and sends each change to the device through SettingProxy. Opening the screen stops the video
 * feed and then loads SD card usage. Leaving it resets the feed, and the screen closes only once
 * the device replies. Each setting command wraps its request in preCallAPI and then goes through
 * SettingCallback. On the UI thread, that callback calls afterCallAPI, lets the caller write the
 * confirmed value into DeviceKit.settings, and calls onRefresh so the views show the stored values
 * again.
 */
package com.quarero.app.dr.ambarella_qx.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quarero.app.dr.ambarella_qx.R;
import com.quarero.app.dr.ambarella_qx.device.ApiCallback;
import com.quarero.app.dr.ambarella_qx.device.DeviceApi;
import com.quarero.app.dr.ambarella_qx.device.DeviceKit;
import com.quarero.app.dr.ambarella_qx.device.beans.BaseResponse;
import com.quarero.app.dr.ambarella_qx.device.beans.DeviceResponse;
import com.quarero.app.dr.ambarella_qx.device.beans.SDCardInfo;
import com.quarero.app.dr.ambarella_qx.device.beans.Settings;
import com.quarero.app.dr.ambarella_qx.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

/**
 * Every row and toggle reports to the single onClick method, which works out the action from the
 * view id. The views show only what DeviceKit.settings and the SD card query hold, so a value
 * changes on screen only after onRefresh or loadSdcardInfo writes it.
 */
public class SettingsActivity extends SettingsBaseActivity {
	private static final String TAG   = "SettingsActivity";
	/**
	 * The value labels that onRefresh fills in. The three SD card labels are written only by
	 * loadSdcardInfo, and the dialogs read the current label text to work out which option is
	 * selected.
	 */
	private TextView            tvVideoQuality, tvVideoResolution, tvRecordLoop, tvVolume, tvGsensor, tvVersion,
			tvSdcardTotal, tvSdcardEvent, tvSdcardPhoto, tvSoundIndicator;
	private ToggleButton        tglbtnLdws, tglbtnFcws, tglbtnParkingMode;
	private TextView            tvWifiSsidNow;
	private SettingProxy        settingProxy;

	/**
	 * Case-insensitive match, so "ON" and "Off" pass. null and "" give false, because
	 * equalsIgnoreCase(null) is false, and onRefresh then hides that row.
	 */
	private boolean isOnOrOff(String text) {
		return "on".equalsIgnoreCase(text) || "off".equalsIgnoreCase(text);
	}

	/**
	 * Missing views are ignored, so a layout without the given row does not throw.
	 */
	private void hideView(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Registers this activity as the click handler for every row and toggle listed here. A
	 * ToggleButton flips its checked state before its click listener runs, so the toggle handlers
	 * read the new state.
	 */
	private void initViews() {
		setClickListener(findViewById(R.id.rl_switch_device));
		setClickListener(findViewById(R.id.rl_sync_time), findViewById(R.id.rl_wifi_ssid), findViewById(R.id.rl_wifi_pwd),
				findViewById(R.id.rl_video_quality), findViewById(R.id.rl_video_resolution), findViewById(R.id.rl_record_loop),
				findViewById(R.id.rl_gsensor), findViewById(R.id.rl_volume), findViewById(R.id.rl_sound_indicator),
				findViewById(R.id.tglbtn_ldws), findViewById(R.id.tglbtn_fcws), findViewById(R.id.tglbtn_parking_mode),
				findViewById(R.id.rl_format), findViewById(R.id.rl_factory_reset));
		// for update display
		tvWifiSsidNow = findViewById(R.id.tv_wifi_ssid_now);
		tvVideoQuality = findViewById(R.id.tv_video_quality);
		tvVideoResolution = findViewById(R.id.tv_video_resolution);
		tvRecordLoop = findViewById(R.id.tv_record_loop);
		tvVolume = findViewById(R.id.tv_volume);
		tvGsensor = findViewById(R.id.tv_gsensor);
		tvSoundIndicator = findViewById(R.id.tv_sound_indicator);
		tvSdcardTotal = findViewById(R.id.tv_sdcard_total);
		tvSdcardEvent = findViewById(R.id.tv_sdcard_event);
		tvSdcardPhoto = findViewById(R.id.tv_sdcard_photo);
		tglbtnLdws = findViewById(R.id.tglbtn_ldws);
		tglbtnFcws = findViewById(R.id.tglbtn_fcws);
		tglbtnParkingMode = findViewById(R.id.tglbtn_parking_mode);
		tvVersion = findViewById(R.id.tv_version);
	}

	private void showView(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Has only a confirm button. Tapping it asks the device to reconnect Wi-Fi and reports the
	 * outcome in a toast. Unlike the setting commands, it makes no preCallAPI call.
	 */
	private void showReconnectWifiDialog() {
		TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this);
		builder.setMsg(R.string.setting_dialog_title_note)
				.setSubMsg(R.string.setting_wifi_reconnect_notice)
				.setPositiveButton(R.string.dialog_button_sure_name, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						getSettingProxy(SettingsActivity.this).reconnectWifi(new ApiCallback<DeviceResponse>() {
							@Override
							public void onSuccess(DeviceResponse response) {
								toastOnUI(getString(R.string.setting_reconnect_reset_ok));
							}

							@Override
							public void onFailure(int code, String msg) {
								toastOnUI(getString(R.string.setting_reconnect_reset_error));
							}
						});
					}
				})
				.show();
	}

	/**
	 * These static helpers take the activity explicitly, and the anonymous callbacks below call
	 * them with SettingsActivity.this.
	 */
	public static void reloadSdcardInfo(SettingsActivity settingsActivity) {
		settingsActivity.loadSdcardInfo();
	}

	public static TextView getTvSdcardTotal(SettingsActivity settingsActivity) {
		return settingsActivity.tvSdcardTotal;
	}

	public static TextView getTvSdcardEvent(SettingsActivity settingsActivity) {
		return settingsActivity.tvSdcardEvent;
	}

	public static TextView getTvSdcardPhoto(SettingsActivity settingsActivity) {
		return settingsActivity.tvSdcardPhoto;
	}

	public static SettingProxy getSettingProxy(SettingsActivity settingsActivity) {
		return settingsActivity.settingProxy;
	}

	public static void promptReconnectWifi(SettingsActivity settingsActivity) {
		settingsActivity.showReconnectWifiDialog();
	}

	/**
	 * Runs once from onCreate. On success it goes straight to loadSdcardInfo without calling
	 * afterCallAPI itself, and the callback of loadSdcardInfo is the one that calls afterCallAPI.
	 * On failure the screen finishes, so settings are never shown without the feed stopped.
	 */
	private void stopVideoFeed() {
		preCallAPI();
		DeviceApi.stopVF(new ApiCallback<DeviceResponse>() {
			@Override
			public void onSuccess(DeviceResponse baseResponse) {
				reloadSdcardInfo(SettingsActivity.this);
			}

			@Override
			public void onFailure(int code, String msg) {
				afterCallAPI();
				toastOnUI("切换模式失败，请稍后再试！");
				finish();
			}
		});
	}

	/**
	 * Called from onBackPressed. Both outcomes finish the activity, so the screen stays open until
	 * the device answers. Only a successful reset calls DeviceKit.isRecording(1).
	 */
	private void resetVideoFeed() {
		preCallAPI();
		DeviceApi.resetVF(new ApiCallback<DeviceResponse>() {
			@Override
			public void onSuccess(DeviceResponse baseResponse) {
				DeviceKit.isRecording(1);
				afterCallAPI();
				finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				afterCallAPI();
				toastOnUI("切换模式失败，请稍后再试！");
				finish();
			}
		});
	}

	/**
	 * Fills the three SD card labels as free over total in megabytes. For example, total_free 1024
	 * and total 30000 give "1024M/30000M".
	 */
	private void loadSdcardInfo() {
		preCallAPI();
		DeviceApi.sdcard(new ApiCallback<SDCardInfo>() {
			@Override
			public void onSuccess(SDCardInfo sdCardInfo) {
				// afterCallAPI runs on the callback's own thread, but the label writes are posted
				// to the UI thread.
				afterCallAPI();
				final SDCardInfo info = sdCardInfo;
				SettingsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getTvSdcardTotal(SettingsActivity.this).setText(info.total_free + "M/" + info.total + "M");
						getTvSdcardEvent(SettingsActivity.this).setText(info.evt_free + "M/" + info.evt_total + "M");
						getTvSdcardPhoto(SettingsActivity.this).setText(info.pho_free + "M/" + info.pho_total + "M");
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
				afterCallAPI();
				toastOnUI("获取存储卡信息失败！");
			}
		});
	}

	/**
	 * The device setting in DeviceKit.settings changes only on success. On failure,
	 * SettingCallback still calls onRefresh, which sets the toggle again from the unchanged
	 * setting, so the button flips back.
	 */
	private void toggleFcws() {
		final String s = tglbtnFcws.isChecked() ? "on" : "off";
		preCallAPI();
		settingProxy.setFCWS(s, new SettingCallback() {
			@Override
			public void onSucceeded() {
				DeviceKit.settings.fCWS = s;
			}
		});
	}

	/**
	 * The device disconnects right after the reset request is sent, without waiting for its reply.
	 * The cancel button just closes the dialog, because its listener is null.
	 */
	private void confirmFactoryReset() {
		MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
		TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this);
		builder.setMsg(R.string.setting_reset_message)
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						preCallAPI();
						getSettingProxy(SettingsActivity.this).setFactoryReset(new SettingCallback());
						dialogInterface.dismiss();
						DeviceKit.disConnect();
					}
				})
				.show();
	}

	/**
	 * After a format succeeds, the SD card usage is queried again. That query runs inside
	 * successRunnable after afterCallAPI, so it starts its own preCallAPI and afterCallAPI pair.
	 */
	private void confirmFormatSdcard() {
		MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
		TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this);
		builder.setMsg(R.string.setting_format_message)
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						preCallAPI();
						getSettingProxy(SettingsActivity.this).setFormat(new SettingCallback() {
							@Override
							public void onSucceeded() {
								reloadSdcardInfo(SettingsActivity.this);
							}
						});
					}
				})
				.show();
	}

	/**
	 * The same pattern as the other option dialogs. The display texts and the device ids for the
	 * key are two lists matched by index. The preselected entry is the index of the label's
	 * current text, or -1 if that text is not among the options.
	 */
	private void showGsensorDialog() {
		final List<String> texts = getTexts("g_sensor_sensitive");
		if (texts.size() == 0) {
			return;
		}
		final int checkedId = texts.indexOf(tvGsensor.getText().toString());

		showRadioGroupDialog(getString(R.string.setting_gsensor), texts, checkedId, new RadioGroupListener() {
			@Override
			public void onConfirm(DialogInterface dialogInterface, final int checkedId) {
				// checkedId here is the confirmed choice from the dialog, which hides the outer
				// preselection. ids.get(checkedId) assumes ids lines up with texts.
				final List<String> ids = getIds("g_sensor_sensitive");
				if (ids != null) {
					preCallAPI();
					getSettingProxy(SettingsActivity.this).setGSensor(ids.get(checkedId), new SettingCallback() {
						@Override
						public void onSucceeded() {
							DeviceKit.settings.g_sensor_sensitive = ids.get(checkedId);
						}
					});
				}
				// The dialog closes even when ids is null, and then no command is sent.
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * Works like toggleFcws: the displayed state is confirmed by DeviceKit.settings.lDWS after the
	 * reply, and a failure sets the toggle back.
	 */
	private void toggleLdws() {
		final String s = tglbtnLdws.isChecked() ? "on" : "off";
		preCallAPI();
		settingProxy.setLDWS(s, new SettingCallback() {
			@Override
			public void onSucceeded() {
				DeviceKit.settings.lDWS = s;
			}
		});
	}

	/**
	 * Works like toggleFcws for parking mode, and only a success updates
	 * DeviceKit.settings.parkingMode.
	 */
	private void toggleParkingMode() {
		final String s = tglbtnParkingMode.isChecked() ? "on" : "off";
		preCallAPI();
		settingProxy.setParkingMode(s, new SettingCallback() {
			@Override
			public void onSucceeded() {
				DeviceKit.settings.parkingMode = s;
			}
		});
	}

	/**
	 * Sets the loop recording split length. The confirmed id is stored in settings.rec_split, and
	 * onRefresh turns it back into display text.
	 */
	private void showRecordLoopDialog() {
		final List<String> texts = getTexts("rec_split");
		if (texts.size() == 0) {
			return;
		}
		final int checkedId = texts.indexOf(tvRecordLoop.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_record_loop), texts, checkedId, new RadioGroupListener() {
			@Override
			public void onConfirm(DialogInterface dialogInterface, final int checkedId) {
				final List<String> ids = getIds("rec_split");
				if (ids != null) {
					preCallAPI();
					getSettingProxy(SettingsActivity.this).setLoopingVideo(ids.get(checkedId), new SettingCallback() {
						@Override
						public void onSucceeded() {
							DeviceKit.settings.rec_split = ids.get(checkedId);
						}
					});
				}
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * The chosen id is stored in settings.micphone. onRefresh shows this row only while that value
	 * is on or off.
	 */
	private void showSoundIndicatorDialog() {
		final List<String> texts = getTexts("sound_indicator");
		if (texts.size() == 0) {
			return;
		}
		int checkedId = texts.indexOf(tvSoundIndicator.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_sound_indicator_gk), texts, checkedId, new RadioGroupListener() {
			@Override
			public void onConfirm(DialogInterface dialogInterface, final int checkedId) {
				final List<String> ids = getIds("sound_indicator");
				if (ids != null) {
					preCallAPI();
					// The id is captured before the request so that the success hook stores
					// exactly the value that was sent.
					final String s = ids.get(checkedId);
					getSettingProxy(SettingsActivity.this).setSoundIndicator(s, new SettingCallback() {
						@Override
						public void onSucceeded() {
							DeviceKit.settings.micphone = s;
						}
					});
				}
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * Uses the plain SettingCallback, so a reply only toasts and refreshes the view. No value is
	 * stored.
	 */
	private void syncDeviceTime() {
		settingProxy.setDeviceTime(new SettingCallback());
	}

	/**
	 * Shows the video quality options and sends the chosen id. The id is stored in
	 * settings.video_quality only when the device confirms it.
	 */
	private void showVideoQualityDialog() {
		final List<String> texts = getTexts("video_quality");
		if (texts.size() == 0) {
			return;
		}
		final int checkedId = texts.indexOf(tvVideoQuality.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_video_quality), texts, checkedId, new RadioGroupListener() {
			@Override
			public void onConfirm(DialogInterface dialogInterface, final int checkedId) {
				final List<String> ids = getIds("video_quality");
				if (ids != null) {
					preCallAPI();
					getSettingProxy(SettingsActivity.this).setVideoQuality(ids.get(checkedId), new SettingCallback() {
						@Override
						public void onSucceeded() {
							DeviceKit.settings.video_quality = ids.get(checkedId);
						}
					});
				}
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * Shows the video resolution options. The confirmed id goes to settings.video_resolution, and
	 * onRefresh maps it back to text.
	 */
	private void showVideoResolutionDialog() {
		final List<String> texts = getTexts("video_resolution");
		if (texts.size() == 0) {
			return;
		}
		final int checkedId = texts.indexOf(tvVideoResolution.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_video_res), texts, checkedId, new RadioGroupListener() {
			@Override
			public void onConfirm(DialogInterface dialogInterface, final int checkedId) {
				final List<String> ids = getIds("video_resolution");
				if (ids != null) {
					preCallAPI();
					getSettingProxy(SettingsActivity.this).setVideoResolution(ids.get(checkedId), new SettingCallback() {
						@Override
						public void onSucceeded() {
							DeviceKit.settings.video_resolution = ids.get(checkedId);
						}
					});
				}
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * Shows the volume options. The confirmed id goes to settings.volume.
	 */
	private void showVolumeDialog() {
		final List<String> texts = getTexts("volume");
		if (texts.size() == 0) {
			return;
		}
		final int checkedId = texts.indexOf(tvVolume.getText().toString());
		showRadioGroupDialog(getString(R.string.setting_volume), texts, checkedId, new RadioGroupListener() {
			@Override
			public void onConfirm(DialogInterface dialogInterface, final int checkedId) {
				final List<String> ids = getIds("volume");
				if (ids != null) {
					preCallAPI();
					getSettingProxy(SettingsActivity.this).setVolume(ids.get(checkedId), new SettingCallback() {
						@Override
						public void onSucceeded() {
							DeviceKit.settings.volume = ids.get(checkedId);
						}
					});
				}
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * The password is sent as typed. Once the device accepts it, the user is asked to reconnect
	 * Wi-Fi.
	 */
	private void changeWifiPassword() {
		MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
		showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}

			@Override
			public void onConfirm(DialogInterface dialogInterface, final String text) {
				dialogInterface.dismiss();
				preCallAPI();
				getSettingProxy(SettingsActivity.this).setWifiPwd(text, new SettingCallback() {
					@Override
					public void onSucceeded() {
						promptReconnectWifi(SettingsActivity.this);
					}
				});
			}
		});
	}

	/**
	 * The input dialog starts with the SSID currently shown. Once the device accepts a new name,
	 * the reconnect prompt appears.
	 */
	private void changeWifiSsid() {
		MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
		showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
				tvWifiSsidNow.getText().toString(),
				getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						dialogInterface.dismiss();
					}

					@Override
					public void onConfirm(DialogInterface dialogInterface, final String text) {
						dialogInterface.dismiss();
						preCallAPI();
						getSettingProxy(SettingsActivity.this).setWifiSSID(text, new SettingCallback() {
							@Override
							public void onSucceeded() {
								promptReconnectWifi(SettingsActivity.this);
							}
						});
					}

				});
	}

	/**
	 * Sends this back action through onBackPressed, so every exit path resets the video feed.
	 */
	public void clickBack(View view) {
		onBackPressed();
	}

	/**
	 * Does not call super. The activity finishes inside the callback of resetVideoFeed, after the
	 * device replies.
	 */
	@Override
	public void onBackPressed() {
		resetVideoFeed();
	}

	/**
	 * Taps that TimaUtil.isQuickClick reports as too quick are dropped before any dialog or
	 * command starts.
	 */
	@Override
	public void onClick(View view) {
		if (TimaUtil.isQuickClick()) {
			return;
		}
		int id = view.getId();
		if (id == R.id.rl_switch_device) {
			showSwitchDeviceDialog();
		} else if (id == R.id.rl_video_quality) {
			showVideoQualityDialog();
		} else if (id == R.id.rl_video_resolution) {
			showVideoResolutionDialog();
		} else if (id == R.id.rl_record_loop) {
			showRecordLoopDialog();
		} else if (id == R.id.rl_gsensor) {
			showGsensorDialog();
		} else if (id == R.id.rl_volume) {
			showVolumeDialog();
		} else if (id == R.id.rl_sound_indicator) {
			showSoundIndicatorDialog();
		} else if (id == R.id.tglbtn_ldws) {
			toggleLdws();
		} else if (id == R.id.tglbtn_fcws) {
			toggleFcws();
		} else if (id == R.id.tglbtn_parking_mode) {
			toggleParkingMode();
		} else if (id == R.id.rl_format) {
			confirmFormatSdcard();
		} else if (id == R.id.rl_factory_reset) {
			confirmFactoryReset();
		} else if (id == R.id.rl_sync_time) {
			syncDeviceTime();
		} else if (id == R.id.rl_wifi_pwd) {
			changeWifiPassword();
		} else if (id == R.id.rl_wifi_ssid) {
			changeWifiSsid();
		}
	}

	/**
	 * The layout, views and proxy are set before super.onCreate. If the base class calls onRefresh
	 * or a click handler while it is being created, the fields that code uses are already
	 * assigned. The feed is stopped last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.settings_activity_ambarella_qx);
		initViews();
		settingProxy = new SettingProxy();
		super.onCreate(savedInstanceState);
		stopVideoFeed();
	}

	/**
	 * Rebuilds every row from DeviceKit.settings. It returns early while the activity is
	 * finishing, so late callbacks do not write into a closing screen.
	 */
	@Override
	public void onRefresh() {
		if (isFinishing()) {
			return;
		}
		final Settings settings = DeviceKit.settings;

		// The device's dynamic config is merged into defaultConfig. A row keyed by a config item
		// is then shown only if that item is present after the merge.
		defaultConfig.mix(settings.dynamicConfig);

		if (defaultConfig.hasItem("video_quality")) {
			tvVideoQuality.setText(idToText("video_quality", settings.video_quality));
			showView(R.id.rl_video_quality);
		} else {
			hideView(R.id.rl_video_quality);
		}

		if (defaultConfig.hasItem("video_resolution")) {
			tvVideoResolution.setText(idToText("video_resolution", settings.video_resolution));
			showView(R.id.rl_video_resolution);
		} else {
			hideView(R.id.rl_video_resolution);
		}

		if (defaultConfig.hasItem("rec_split")) {
			tvRecordLoop.setText(idToText("rec_split", settings.rec_split));
			showView(R.id.rl_record_loop);
		} else {
			hideView(R.id.rl_record_loop);
		}

		if (defaultConfig.hasItem("g_sensor_sensitive")) {
			tvGsensor.setText(idToText("g_sensor_sensitive", settings.g_sensor_sensitive));
			showView(R.id.rl_gsensor);
		} else {
			hideView(R.id.rl_gsensor);
		}

		if (defaultConfig.hasItem("volume")) {
			tvVolume.setText(idToText("volume", settings.volume));
			showView(R.id.rl_volume);
		} else {
			hideView(R.id.rl_volume);
		}
		// The SSID is written without any check, so a null wifiSSID leaves the label empty.
		tvWifiSsidNow.setText(settings.wifiSSID);

		if (isOnOrOff(settings.micphone)) {
			tvSoundIndicator.setText(idToText("sound_indicator", settings.micphone));
			showView(R.id.rl_sound_indicator);
		} else {
			hideView(R.id.rl_sound_indicator);
		}

		// For example, lDWS "ON" shows the row checked, "off" shows it unchecked, and null or any
		// other value hides the row.
		if (isOnOrOff(settings.lDWS)) {
			tglbtnLdws.setChecked("on".equalsIgnoreCase(settings.lDWS));
			showView(R.id.rl_ldws);
		} else {
			hideView(R.id.rl_ldws);
		}
		if (isOnOrOff(settings.fCWS)) {
			tglbtnFcws.setChecked("on".equalsIgnoreCase(settings.fCWS));
			showView(R.id.rl_fcws);
		} else {
			hideView(R.id.rl_fcws);
		}
		if (isOnOrOff(settings.parkingMode)) {
			tglbtnParkingMode.setChecked("on".equalsIgnoreCase(settings.parkingMode));
			showView(R.id.rl_parking_mode);
		} else {
			hideView(R.id.rl_parking_mode);
		}

		// The firmware version comes from DeviceKit.version instead of the settings object.
		tvVersion.setText(DeviceKit.version);
	}

	// Result callback for setting commands; hooks run on the UI thread before the view is refreshed
	public class SettingCallback extends ApiCallback<BaseResponse> {
		/**
		 * Override this hook to write the confirmed value into DeviceKit.settings. It runs before
		 * onRefresh, so the refresh already shows the new value.
		 */
		public void onSucceeded() {
		}

		/**
		 * The default implementation does nothing. Whether or not it is overridden, the following
		 * onRefresh sets the views back to the stored settings.
		 */
		public void onFailed() {
		}

		/**
		 * The order matters: afterCallAPI first, then the caller's hook, then onRefresh, then the
		 * success toast.
		 */
		public Runnable successRunnable = new Runnable() {
			@Override
			public void run() {
				afterCallAPI();
				onSucceeded();
				onRefresh();
				toast(getString(R.string.set_success));
			}
		};
		/**
		 * Refreshing after a failure sets any toggle or label the user changed back to what
		 * DeviceKit.settings still holds.
		 */
		public Runnable failureRunnable = new Runnable() {
			@Override
			public void run() {
				afterCallAPI();
				onFailed();
				onRefresh();
				toast(getString(R.string.set_fail));
			}
		};

		@Override
		public void onFailure(int code, String msg) {
			// Replies can arrive off the UI thread. runOnUiThread runs the runnable at once if
			// already on the UI thread and otherwise posts it there.
			runOnUiThread(failureRunnable);
		}

		@Override
		public void onSuccess(BaseResponse baseResponse) {
			runOnUiThread(successRunnable);
		}
	}
}
