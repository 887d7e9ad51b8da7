/*
 * Settings screen for the connected device: each row click opens a radio, input or confirm dialog,
 * and the chosen value goes to the device through one shared SettingProxy. Replies come back
 * through SettingCallback, which posts them to the UI thread, ends the pending call with
 * afterCallAPI, lets a subclass store the new value in DeviceKit and then runs onRefresh.
 * onRefresh rebuilds every label from DeviceKit's static fields and the cached storage text, so
 * DeviceKit is the state that setting flows write and the screen reads. Each request is preceded
 * by preCallAPI, which the callback's tasks pair with afterCallAPI.
 */
package com.quarero.app.dr.novatek_mxsx.eyes.setting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_mxsx.R;
import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;
import com.quarero.app.dr.novatek_mxsx.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {

	private static final String TAG = "SettingsActivity";

	/**
	 * Holds only the stored total SD size under "total_space"; it is assigned in onCreate, so
	 * storeTotalSpace and readTotalSpace must not run before that.
	 */
	private SharedPreferences prefs;

	/**
	 * One proxy serves every device request; the separate listener classes reach it through
	 * getProxy.
	 */
	private SettingProxy proxy = new SettingProxy();

	/**
	 * Text for the storage row until loadSdSpace replaces it through setSpaceText; onRefresh
	 * copies whatever it holds at that moment.
	 */
	private String spaceText = "获取中";
	/**
	 * Label views cached by initViews and rewritten by onRefresh; the show-dialog methods read
	 * them back to pre-select the current option.
	 */
	private TextView ssidText;
	private TextView videoResText;
	private TextView photoResText;
	private TextView loopingVideoText;
	private TextView gSensorText;
	private TextView soundIndicatorText;
	private TextView wdrText;
	private TextView autoRecordText;
	private TextView guardFpsText;
	private TextView guardDurationText;
	private TextView movieParkText;
	private TextView rotateText;
	private TextView voiceText;
	private TextView motionDetectText;
	private TextView watermarkText;
	private TextView storageInfoText;
	private TextView versionText;

	/**
	 * An empty text list means there is nothing to choose, so no dialog opens. The checked item is
	 * the position of the current label among the texts, and -1 when the label matches none of
	 * them.
	 */
	private void showWdrDialog() {
		List<String> idArr = getTexts("wdr");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = wdrText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_wdr), idArr, checkedItem, new WdrListener(this));
	}

	/**
	 * Same pattern as the WDR dialog, keyed by "voice".
	 */
	private void showVoiceDialog() {
		List<String> ids = getTexts("voice");
		if (ids.size() == 0) {
			return;
		}
		String text = voiceText.getText().toString();
		int checkedItem = ids.indexOf(text);
		showRadioGroupDialog(getString(R.string.setting_voice),
				ids, checkedItem, new VoiceListener(this));
	}

	private void showAutoRecordDialog() {
		List<String> idArr = getTexts("auto_record");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = autoRecordText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_auto_record), idArr, checkedItem,
			new AutoRecordListener(this));
	}

	/**
	 * Sends a new Wi-Fi password; success leads to the reconnect prompt rather than a plain
	 * refresh.
	 */
	private void showWifiPwdDialog() {
		MobclickAgentKit.onEvent(SettingsActivity.this, "update_ssid_pwd", "code", DRApplication.code());
		showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd),
				new WifiInputListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(DialogInterface dialog, String text) {
				// The input dialog closes before the request starts, and preCallAPI pairs with
				// afterCallAPI in the callback's tasks.
				dialog.dismiss();
				preCallAPI();
				getProxy(SettingsActivity.this).setWifiPwd(text, new SettingCallback() {

					@Override
					public void onSucceeded() {
						promptReconnect(SettingsActivity.this, false);
					}

				});
			}
		});
	}

	/**
	 * Pre-fills the input with the SSID currently shown; a successful change also ends in the
	 * reconnect prompt.
	 */
	private void showWifiSsidDialog() {
		MobclickAgentKit.onEvent(SettingsActivity.this, "update_ssid_name", "code", DRApplication.code());
		String text = ssidText.getText().toString();
		showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), text,
				getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(DialogInterface dialog, String text) {
				dialog.dismiss();
				preCallAPI();
				getProxy(SettingsActivity.this).setWifiSSID(text, new SettingCallback() {

					@Override
					public void onSucceeded() {
						promptReconnect(SettingsActivity.this, false);
					}

				});
			}
		});
	}

	/**
	 * Hides each row whose function name the device's dynamic config lacks; runs on every refresh,
	 * and this class never makes a hidden row visible again.
	 */
	private void hideUnsupportedItems() {
		hideIfUnsupported(R.id.rl_video_Resolution, "video_resolution");
		hideIfUnsupported(R.id.rl_photo_Resolution, "photo_resolution");
		hideIfUnsupported(R.id.rl_gsensor, "gsensor");
		hideIfUnsupported(R.id.rl_record_loop, "looping_video");
		hideIfUnsupported(R.id.rl_move_observe, "motion_detect");
		hideIfUnsupported(R.id.rl_guard_fps, "guard_fps");
		hideIfUnsupported(R.id.rl_guard_duration, "guard_duration");
		hideIfUnsupported(R.id.rl_movie_park, "movie_park");
		hideIfUnsupported(R.id.rl_rotate, "rotate");
		hideIfUnsupported(R.id.rl_voice, "voice");
	}

	/**
	 * With no dynamicConfig nothing is hidden, so every row stays visible.
	 */
	private void hideIfUnsupported(int resId, String functionName) {
		if (DeviceKit.settings.dynamicConfig != null && !DeviceKit.settings.dynamicConfig.hasItem(functionName)) {
			findViewById(resId).setVisibility(View.GONE);
		}
	}

	/**
	 * Registers this activity as click handler for every row, then caches the value labels; needs
	 * setContentView to have run first.
	 */
	private void initViews() {
		setClickListener(findViewById(R.id.rl_switch_device),
				findViewById(R.id.rl_sync_time),
				findViewById(R.id.rl_wifi_ssid),
				findViewById(R.id.rl_wifi_pwd),
				findViewById(R.id.rl_video_Resolution),
				findViewById(R.id.rl_photo_Resolution),
				findViewById(R.id.rl_gsensor),
				findViewById(R.id.rl_record_loop),
				findViewById(R.id.rl_sound_indicator),
				findViewById(R.id.rl_wdr),
				findViewById(R.id.rl_auto_record),
				findViewById(R.id.rl_guard_fps),
				findViewById(R.id.rl_guard_duration),
				findViewById(R.id.rl_movie_park),
				findViewById(R.id.rl_rotate),
				findViewById(R.id.rl_voice),
				findViewById(R.id.rl_move_observe),
				findViewById(R.id.rl_time_watermark),
				findViewById(R.id.rl_storage_info),
				findViewById(R.id.rl_format),
				findViewById(R.id.rl_factory_reset));
		ssidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
		videoResText = (TextView) findViewById(R.id.tv_video_Resolution);
		photoResText = (TextView) findViewById(R.id.tv_photo_Resolution);
		loopingVideoText = (TextView) findViewById(R.id.tv_record_loop);
		gSensorText = (TextView) findViewById(R.id.tv_gsensor);
		soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
		wdrText = (TextView) findViewById(R.id.tv_wdr);
		autoRecordText = (TextView) findViewById(R.id.tv_auto_record);
		guardFpsText = (TextView) findViewById(R.id.tv_guard_fps);
		guardDurationText = (TextView) findViewById(R.id.tv_guard_duration);
		movieParkText = (TextView) findViewById(R.id.tv_movie_park);
		rotateText = (TextView) findViewById(R.id.tv_rotate);
		voiceText = (TextView) findViewById(R.id.tv_voice);
		motionDetectText = (TextView) findViewById(R.id.tv_move_observe);
		watermarkText = (TextView) findViewById(R.id.tv_time_watermark);
		storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
		versionText = (TextView) findViewById(R.id.tv_version);
	}

	private void storeTotalSpace(String totalSpace) {
		// apply updates the in-memory preferences at once, so a readTotalSpace right after sees
		// the new value, while the disk write happens in the background.
		prefs.edit().putString("total_space", totalSpace).apply();
	}

	/**
	 * Asks for confirmation before resetting; the reset callback passes false so no result toast
	 * appears, and success shows the reset variant of the reconnect prompt.
	 */
	private void confirmFactoryReset() {
		MobclickAgentKit.onEvent(SettingsActivity.this, "click_factory_reset", "code", DRApplication.code());
		Dialog dialog = new TimaMsgDialog.Builder(SettingsActivity.this)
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
						// The pending call starts before the dialog closes; both happen in the
						// same click.
						preCallAPI();
						getProxy(SettingsActivity.this)
								.setFactoryReset(new SettingCallback(false) {
									@Override
									public void onSucceeded() {
										promptReconnect(SettingsActivity.this, true);
									}
								});
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Formats the card after confirmation with the default toasts; success reloads SD space with
	 * resetTotalSpace true, so the fresh free figure becomes the stored total.
	 */
	private void confirmFormat() {
		MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
		Dialog dialog = new TimaMsgDialog.Builder(SettingsActivity.this)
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
						getProxy(SettingsActivity.this)
								.setFormat(new SettingCallback() {
									@Override
									public void onSucceeded() {
										refreshSdSpace(SettingsActivity.this, true);
									}
								});
					}
				}).create();
		dialog.show();
	}

	/**
	 * Same empty-list guard and label lookup as the other radio dialogs, keyed by "gsensor".
	 */
	private void showGSensorDialog() {

		List<String> idArr = getTexts("gsensor");
		if (idArr.size() == 0) {
			return;
		}
		String ids = gSensorText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), idArr, checkedItem,
				new GSensorListener(this));
	}

	/**
	 * Guard-duration choice, keyed by "guard_duration"; GuardDurationListener sends the pick.
	 */
	private void showGuardDurationDialog() {
		List<String> idArr = getTexts("guard_duration");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = guardDurationText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_guard_duration), idArr, checkedItem,
				new GuardDurationListener(this));
	}

	/**
	 * Guard-FPS choice, keyed by "guard_fps".
	 */
	private void showGuardFpsDialog() {
		List<String> idArr = getTexts("guard_fps");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = guardFpsText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_guard_fps_mxsx), idArr, checkedItem,
				new GuardFpsListener(this));
	}

	/**
	 * Motion-detect choice, keyed by "motion_detect".
	 */
	private void showMotionDetectDialog() {
		List<String> idArr = getTexts("motion_detect");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = motionDetectText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_motion_detect), idArr, checkedItem,
				new MotionDetectListener(this));
	}

	/**
	 * Movie-park choice, keyed by "movie_park".
	 */
	private void showMovieParkDialog() {
		List<String> idArr = getTexts("movie_park");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = movieParkText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_movie_park), idArr, checkedItem, new MovieParkListener(this));
	}

	/**
	 * Photo-resolution choice, keyed by "photo_resolution".
	 */
	private void showPhotoResDialog() {
		List<String> idArr = getTexts("photo_resolution");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = photoResText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_photo_novatek), idArr, checkedItem,
				new PhotoResListener(this));
	}

	/**
	 * Asks the device for free space and builds the storage text as free/total. With
	 * resetTotalSpace true the formatted free figure F is stored first, so the text reads F/F;
	 * with false the stored total is used, or readTotalSpace's default when none was ever stored.
	 */
	private void loadSdSpace(final boolean resetTotalSpace) {
		proxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
			@Override
			public void onFailure(int code, String errorMsg) {

			}

			@Override
			public void onSuccess(SDSpaceResponse data) {
				double freeSpace = StorageUtil.safeParseDouble(data.space);
				String freeSpaceText = StorageUtil.getFormatSize(freeSpace);
				if (resetTotalSpace) {
					setTotalSpace(SettingsActivity.this, freeSpaceText);
				}

				String totalSpace = getTotalSpace(SettingsActivity.this);
				String space = freeSpaceText + "/" + totalSpace;

				// When DeviceKit.isSDReady is false, the card-missing message replaces the
				// figures.
				setSpaceText(SettingsActivity.this, DeviceKit.isSDReady() ? space : "无存储卡或存储卡异常");
				// The label update is posted to the UI thread and skipped once the activity is
				// finishing.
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
	 * Looping-video choice, keyed by "looping_video".
	 */
	private void showLoopingVideoDialog() {
		List<String> idArr = getTexts("looping_video");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = loopingVideoText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), idArr, checkedItem, new LoopingVideoListener(this));
	}

	/**
	 * Rotate choice, keyed by "rotate".
	 */
	private void showRotateDialog() {
		List<String> idArr = getTexts("rotate");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = rotateText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_rotate_mxsx), idArr, checkedItem, new RotateListener(this));
	}


	/**
	 * Sound-indicator choice, keyed by "sound_indicator".
	 */
	private void showSoundIndicatorDialog() {

		List<String> idArr = getTexts("sound_indicator");
		if (idArr == null) {
			return;
		}
		String ids = soundIndicatorText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_sound_indicator), idArr, checkedItem, new SoundIndicatorListener(this));
	}

	/**
	 * Reached from the storage row: after confirmation it formats the card with toastOnResult
	 * false, so feedback comes only from the failure toast below or the refreshed space text.
	 */
	private void confirmSdFormat() {
		MobclickAgentKit.onEvent(SettingsActivity.this, "click_sd_storage_space", "code", DRApplication.code());
		new TimaMsgDialog.Builder(this)
				.setMsg("校准存储空间将格式化，并清除所有录制数据")
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton("格式化", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// preCallAPI comes before the dialog closes and before the request starts.
						preCallAPI();
						dialog.dismiss();
						getProxy(SettingsActivity.this).setFormat(new SettingCallback(false) {
							@Override
							public void onFailed() {
								toast("格式化失败");
							}

							@Override
							public void onSucceeded() {
								// Resets the stored total to the post-format free space.
								refreshSdSpace(SettingsActivity.this, true);
							}
						});
					}
				}).show();
	}

	/**
	 * A plain SettingCallback stores nothing in DeviceKit; it only ends the call, refreshes and
	 * toasts.
	 */
	private void syncTime() {
		preCallAPI();
		proxy.syncTime(new SettingCallback());
	}

	/**
	 * Watermark choice, keyed by "timestamp", matching the key onRefresh uses for this label.
	 */
	private void showWatermarkDialog() {
		List<String> idArr = getTexts("timestamp");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = watermarkText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_time_watermark), idArr, checkedItem, new WatermarkListener(this));
	}

	/**
	 * Video-resolution choice, keyed by "video_resolution".
	 */
	private void showVideoResDialog() {
		List<String> idArr = getTexts("video_resolution");
		int size = idArr.size();
		if (size == 0) {
			return;
		}
		String ids = videoResText.getText().toString();
		int checkedItem = idArr.indexOf(ids);
		showRadioGroupDialog(getString(R.string.setting_video), idArr, checkedItem, new VideoResolutionListener(this));
	}

	public void clickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Clicks that TimaUtil.isQuickClick flags are dropped before dispatching.
		if (TimaUtil.isQuickClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.rl_switch_device) {
			showSwitchDeviceDialog();
		} else if (id == R.id.rl_sync_time) {
			syncTime();
		} else if (id == R.id.rl_wifi_ssid) {
			showWifiSsidDialog();
		} else if (id == R.id.rl_wifi_pwd) {
			showWifiPwdDialog();
		} else if (id == R.id.rl_video_Resolution) {
			showVideoResDialog();
		} else if (id == R.id.rl_photo_Resolution) {
			showPhotoResDialog();
		} else if (id == R.id.rl_gsensor) {
			showGSensorDialog();
		} else if (id == R.id.rl_record_loop) {
			showLoopingVideoDialog();
		} else if (id == R.id.rl_sound_indicator) {
			showSoundIndicatorDialog();
		} else if (id == R.id.rl_wdr) {
			showWdrDialog();
		} else if (id == R.id.rl_auto_record) {
			showAutoRecordDialog();
		} else if (id == R.id.rl_guard_fps) {
			showGuardFpsDialog();
		} else if (id == R.id.rl_guard_duration) {
			showGuardDurationDialog();
		} else if (id == R.id.rl_movie_park) {
			showMovieParkDialog();
		} else if (id == R.id.rl_rotate) {
			showRotateDialog();
		} else if (id == R.id.rl_voice) {
			showVoiceDialog();
		} else if (id == R.id.rl_move_observe) {
			showMotionDetectDialog();
		} else if (id == R.id.rl_time_watermark) {
			showWatermarkDialog();
		} else if (id == R.id.rl_storage_info) {
			// The storage row opens the format confirmation, which also resets the stored total.
			confirmSdFormat();
		} else if (id == R.id.rl_format) {
			confirmFormat();
		} else if (id == R.id.rl_factory_reset) {
			// Ids not listed here do nothing.
			confirmFactoryReset();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout, prefs and label fields are set up before super.onCreate, and the first SD space
		// load starts without resetting the stored total.
		setContentView(R.layout.settings_activity_novatek_mxsx);
		prefs = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_mxsx", Context.MODE_PRIVATE);
		initViews();
		loadSdSpace(false);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Rebuilds every label from DeviceKit; returns early while the activity is finishing or before
	 * DeviceKit.settings exists, leaving labels unchanged.
	 */
	@Override
	public void onRefresh() {
		if (isFinishing()) {
			return;
		}

		AllSettingsResponse settings = DeviceKit.settings;
		if (settings == null) {
			return;
		}
		if (settings.dynamicConfig != null) {
			// Merges the device's dynamic config into defaultConfig before the ids below are
			// turned into texts.
			defaultConfig.mix(settings.dynamicConfig);
		}
		hideUnsupportedItems();
		ssidText.setText(DeviceKit.wifiSSID);
		// idToText maps each stored id to a display text, and the dialogs locate the checked item
		// by that same text.
		videoResText.setText(idToText("video_resolution", DeviceKit.videoRes));
		photoResText.setText(idToText("photo_resolution", DeviceKit.imageRes));
		gSensorText.setText(idToText("gsensor", DeviceKit.gSensor));
		loopingVideoText.setText(idToText("looping_video", DeviceKit.loopingVideo));
		soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
		wdrText.setText(idToText("wdr", DeviceKit.wDR));
		autoRecordText.setText(idToText("auto_record", DeviceKit.recordMode));
		guardFpsText.setText(idToText("guard_fps", DeviceKit.guardFPS));
		guardDurationText.setText(idToText("guard_duration", DeviceKit.guardDuration));
		movieParkText.setText(idToText("movie_park", DeviceKit.moviePark));
		rotateText.setText(idToText("rotate", DeviceKit.rotate));
		voiceText.setText(idToText("voice", DeviceKit.voice));
		motionDetectText.setText(idToText("motion_detect", DeviceKit.motionDetect));
		watermarkText.setText(idToText("timestamp", DeviceKit.watermark));
		storageInfoText.setText(spaceText);
		versionText.setText(DeviceKit.fwVersion);
	}

	private String readTotalSpace() {
		return prefs.getString("total_space", "未知");
	}

	/**
	 * Shown after Wi-Fi or reset changes. It cannot be cancelled, so the user must press OK, which
	 * calls reconnectWifi and then disconnects DeviceKit and ends the pending call whether that
	 * call succeeds or fails.
	 */
	private void showReconnectPrompt(boolean fromReset) {
		Dialog reconnectPrompt = new TimaMsgDialog.Builder(SettingsActivity.this)
				.setMsg(fromReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						preCallAPI();
						getProxy(SettingsActivity.this).reconnectWifi(new ApiCallback<DeviceResponse>() {
							@Override
							public void onFailure(int code, String errorMsg) {
								DeviceKit.disConnect();
								afterCallAPI();
							}

							@Override
							public void onSuccess(DeviceResponse data) {
								DeviceKit.disConnect();
								afterCallAPI();
							}
						});
					}
				}).create();
		reconnectPrompt.setCancelable(false);
		reconnectPrompt.show();
	}

	/**
	 * Static accessors let the separate listener and callback classes reach this activity's
	 * private members.
	 */
	public static SettingProxy getProxy(SettingsActivity activity) {
		return activity.proxy;
	}

	public static void refreshSdSpace(SettingsActivity activity, boolean resetTotalSpace) {
		activity.loadSdSpace(resetTotalSpace);
	}

	public static void promptReconnect(SettingsActivity activity, boolean fromReset) {
		activity.showReconnectPrompt(fromReset);
	}

	public static void setTotalSpace(SettingsActivity activity, String totalSpace) {
		activity.storeTotalSpace(totalSpace);
	}

	public static String getTotalSpace(SettingsActivity activity) {
		return activity.readTotalSpace();
	}

	/**
	 * Stores the text for the next onRefresh and returns it unchanged.
	 */
	public static String setSpaceText(SettingsActivity activity, String sp) {
		activity.spaceText = sp;
		return sp;
	}

	/**
	 * Base callback for setting requests: each reply is posted to the UI thread, where the task
	 * ends the pending call, runs the onSucceeded or onFailed hook, refreshes the labels and
	 * toasts if enabled.
	 */
	public class SettingCallback extends ApiCallback<DeviceResponse> {

		/**
		 * When false, both result toasts are skipped; factory reset and the storage-row format
		 * pass false.
		 */
		public boolean toastOnResult = true;

		public SettingCallback() {

		}

		public SettingCallback(boolean toastOnResult) {
			this.toastOnResult = toastOnResult;
		}

		@Override
		public void onFailure(int code, String errorMsg) {
			runOnUiThread(failureTask);
		}

		@Override
		public void onSuccess(DeviceResponse data) {
			runOnUiThread(successTask);
		}

		/**
		 * 当设置成功时回调
		 */
		public void onSucceeded() {

		}

		/**
		 * 当设置失败时回调
		 */
		public void onFailed() {

		}

		/**
		 * onSucceeded runs before onRefresh, so a value a subclass writes to DeviceKit appears in
		 * this same refresh.
		 */
		public Runnable successTask = new Runnable() {
			@Override
			public void run() {
				afterCallAPI();
				onSucceeded();
				onRefresh();
				if (toastOnResult) {
					toast(getString(R.string.set_success));
				}
			}

		};

		/**
		 * The failure path mirrors the success path: onFailed runs, then onRefresh rereads
		 * DeviceKit, whose value no hook in this class changes on failure.
		 */
		public Runnable failureTask = new Runnable() {

			@Override
			public void run() {
				afterCallAPI();
				onFailed();
				onRefresh();
				if (toastOnResult) {
					toast(getString(R.string.set_fail));
				}
			}
		};

	}

}
