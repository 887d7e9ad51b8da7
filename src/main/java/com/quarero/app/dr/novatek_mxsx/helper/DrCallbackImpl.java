/*
 * Implements the DrHelper callback through which the shared dashcam library drives this device:
 * connection state, recording, photos, remote file lists, mode switches and player configuration.
 * Most methods read DeviceKit state or issue a DeviceApi request, then turn the ApiCallback result
 * into DrHelper.CommandCallback calls. Commands that need a particular device mode call
 * switchModeMovie or switchModePlayback first. These skip the request when DeviceKit already
 * reports that mode, and otherwise store the new mode in DeviceKit.currentMode only after the
 * device confirms it. The recording, photo and media-list commands check DeviceKit.isSDReady first
 * and fail at once, without a request, when it is false.
 */
package com.quarero.app.dr.novatek_mxsx.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_mxsx.BuildConfig;
import com.quarero.app.dr.novatek_mxsx.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_mxsx.device.DeviceApi;
import com.quarero.app.dr.novatek_mxsx.device.DeviceKit;
import com.quarero.app.dr.novatek_mxsx.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_mxsx.eyes.setting.config.Keys;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.NovaHeartBeatKit;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MediaFile;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state beyond the static TAG, so every piece of device state it uses lives in
 * DeviceKit. PluginHelper.init installs it in DrHelper.
 */
public class DrCallbackImpl extends DrHelper.DrCallback {

	private static final String TAG = "DrCallbackImpl";

	/**
	 * 切换设备模式
	 *
	 * @param mode 0：照相模式；1：录影模式；2：回放模式
	 * @param callback
	 */
	private void switchToMode(final int mode, final DrHelper.CommandCallback callback) {
		// DeviceKit.currentMode is written only on success. A failed switch therefore leaves the
		// cached mode unchanged and passes the device's message to callback.onFailure.
		DeviceApi.switchDeviceMode(mode, new ApiCallback<DeviceResponse>() {

			@Override
			public void onSuccess(DeviceResponse response) {
				DeviceKit.currentMode = mode;
				callback.onSuccess();
			}

			@Override
			public void onFailure(int code, String errMsg) {
				callback.onFailure(errMsg);
			}
		});
	}

	private void switchModeMovieAndFinish(final DrHelper.CommandCallback callback) {
		switchModeMovie(new DrHelper.CommandCallback() {
			@Override
			public void onFailure(String msg) {
				callback.onFailure(null);
				callback.after();
			}

			@Override
			public void onSuccess() {
				callback.onSuccess();
				callback.after();
			}
		});
	}

	/**
	 * 拍照完切回录像模式之后就算完成了一个拍照完成,即使切回录像模式失败
	 */
	private void takePhotoAndNotify(final DrHelper.CommandCallback callback) {
		DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {

			@Override
			public void onFailure(int code, final String errMsg) {
				switchModeMovie(new DrHelper.CommandCallback() {
					@Override
					public void onSuccess() {
						callback.onFailure(errMsg);
						callback.after();
					}

					@Override
					public void onFailure(String switchMsg) {
						callback.onFailure(errMsg);
						callback.after();
					}
				});
			}

			@Override
			public void onSuccess(DeviceResponse response) {
				switchModeMovieAndFinish(callback);
			}
		});
	}

	@Override
	public void connect() {
		DeviceKit.connect();
	}

	@Override
	public int deleteFile(String fileName, int type) {
		// Uses ApiCallback.sync() so the response comes back as a return value. An isOK response
		// maps to 1 and anything else to -1.
		return DeviceApi.deleteFile(fileName, ApiCallback.sync()).isOK() ? 1 : -1;
	}

	@Override
	public String deviceIP() {
		return DeviceKit.deviceIP;
	}

	@Override
	public void disConnect() {
		DeviceKit.disConnect();
	}

	@Override
	public void doEnterPlay(final DrHelper.CommandCallback callback) {
		//校验SD卡可用性
		DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {

			@Override
			public void onSuccess(DeviceResponse response) {
				DeviceKit.sdcardStatus = response.value;
				switchModeMovie(callback);
			}

			@Override
			public void onFailure(int code, String errMsg) {
				callback.onFailure(errMsg);
			}
		});
	}

	@Override
	public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
		// Checks twice: first the cached DeviceKit state, then a fresh status request. Both must
		// pass before the switch to playback mode.
		if (!DeviceKit.isSDReady()) {
			callback.onFailure(null);
			NovaErrorKit.parse(-100);
			return;
		}
		DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
			@Override
			public void onSuccess(DeviceResponse response) {
				// Any positive status value counts as a usable card. Zero or a negative value
				// reports -100 to NovaErrorKit, the same as the cached check above, and fails with
				// its own message.
				if (response.value > 0) {
					// Only a failed playback switch shows a toast here. Every other failure path
					// leaves the message to the caller.
					switchModePlayback(new DrHelper.CommandCallback() {
						@Override
						public void onSuccess() {
							callback.onSuccess();
						}

						@Override
						public void onFailure(String msg) {
							ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
							callback.onFailure(msg);
						}
					});

				} else {
					NovaErrorKit.parse(-100);
					callback.onFailure("无法获取存储卡信息");
				}
			}

			@Override
			public void onFailure(int code, String errMsg) {
				callback.onFailure(errMsg);
			}
		});
	}
	
	@Override
	public boolean enableNetBridge() {
		return BuildConfig.ENABLE_NET_BRIDGE;
	}
	
	/**
	 * Both entry checks return false while DeviceKit reports recording, so the media list and
	 * settings screens open only when the device is not recording.
	 */
	@Override
	public boolean enterMediaListCheck() {
		return !DeviceKit.isRecording();
	}

	@Override
	public boolean enterSettingsCheck() {
		return !DeviceKit.isRecording();
	}

	@Override
	public DrHelper.SettingsStatus fetchAllSettingStatus() {
		return DeviceKit.fetchAllSettingStatus;
	}

	@Override
	public CustomConfig getLiveConfig() {
		return PlayerConfig.getLiveConfig();
	}

	@Override
	public String getLiveStreamURL() {
		return DeviceKit.getLiveStreamURL();
	}

	@Override
	public CustomConfig getMediaCodecConfig(String mUrl) {
		return PlayerConfig.getMediaCodecConfig();
	}

	@Override
	public boolean handleCustomNotify(int ntfId) {
		return DeviceKit.handleCustomNotify(ntfId);
	}

	@Override
	public boolean is4G() {
		return BuildConfig.ENABLE_4G;
	}

	@Override
	public boolean isConnected() {
		return DeviceKit.isConnected();
	}

	@Override
	public boolean isConnecting() {
		return DeviceKit.isConnecting();
	}

	@Override
	public boolean isDisconnected() {
		return DeviceKit.isDisconnected();
	}

	@Override
	public boolean isDisconnecting() {
		return DeviceKit.isDisconnecting();
	}

	@Override
	public Boolean isEvent() {
		return DeviceKit.isUrgencyRecording();
	}

	@Override
	public boolean isRecording() {
		return DeviceKit.isRecording();
	}

	@Override
	public boolean isRecording(int sdcardStatus) {
		return DeviceKit.isRecording(sdcardStatus);
	}

	@Override
	public int loadNetworkId() {
		return DeviceKit.loadNetworkId();
	}

	@Override
	public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
		// _onPreAction runs before the request. Every path below ends with _onActionDone, so the
		// two always come as a pair.
		listener._onPreAction();
		LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
		DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
			@Override
			public void onSuccess(FileListResponse resp) {
				LogUtils.d(TAG, "FileListResponse:response:" + resp + " /type:" + type);
				// A response that is not OK gets neither _onActionSucceed nor _onActionFailed,
				// only _onActionDone.
				if (resp.isOK()) {
					List<MediaItem> list = new ArrayList<>();
					for (MediaFile f : resp.list) {
						// Types 0 and 1 split non-picture files by their event flag, while type 3
						// takes pictures whatever their event flag. For example, a picture marked
						// as an event appears only under type 3. Any other type builds an empty
						// list that is still reported as success.
						switch (type) {
						case 0:
							//普通视频：非图片且非紧急录像
							if (!f.isPicture() && !f.isEvent()) {
								list.add(f.toMediaItem());
							}
							break;
						case 3:
							//图片
							if (f.isPicture()) {
								list.add(f.toMediaItem());
							}
							break;
						case 1:
							//紧急录像：非图片且为紧急录像
							if (!f.isPicture() && f.isEvent()) {
								list.add(f.toMediaItem());
							}
							break;
						default:

							break;
						}
					}
					listener._onActionSucceed(list);
				}
				listener._onActionDone();
			}

			@Override
			public void onFailure(int code, String errMsg) {
				listener._onActionFailed(errMsg);
				listener._onActionDone();
			}
		});
	}

	@Override
	public void release() {
		// Delegates to PluginHelper.release, which unregisters the broadcast receiver set up in
		// init.
		PluginHelper.release();
	}

	@Override
	public void saveSsidAndPwdToSync() {
		DeviceKit.saveSsidAndPwdToSync();
	}

	@Override
	public void soundIndicator(String val) {
		// The value is stored only after DeviceKit.settings exists. Before that, the call has no
		// effect.
		if (DeviceKit.settings != null) {
			DeviceKit.soundIndicator = val;
		}
	}

	@Override
	public void startHeartBeat() {
		// Each beat sends one heartbeat request through ApiCallback.sync(), and its result is not
		// inspected. stopHeartBeat ends the beats.
		NovaHeartBeatKit.startHeartBeat(new NovaHeartBeatKit.BeatListener() {
			@Override
			public void onBeat() {
				DeviceApi.sendHeartbeat(ApiCallback.sync());
			}
		});
	}

	@Override
	public void startLocalMediaList(Context ctx) {
		// The three media-list launchers open the same plugin route and differ only in the
		// goto_page and local_mode extras. The local list always opens on the video page.
		Intent intent = Small.getIntentOfUri("plugin.common.dr/media", ctx);
		intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
		intent.putExtra("local_mode", true);
		ctx.startActivity(intent);
	}

	@Override
	public void startMediaListPhoto(Context ctx) {
		Intent intent = Small.getIntentOfUri("plugin.common.dr/media", ctx);
		intent.putExtra("local_mode", false);
		intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);

		ctx.startActivity(intent);
	}

	@Override
	public void startMediaListVideo(Context ctx) {

		Intent intent = Small.getIntentOfUri("plugin.common.dr/media", ctx);
		intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
		intent.putExtra("local_mode", false);

		ctx.startActivity(intent);
	}

	@Override
	public void startRecord(final DrHelper.CommandCallback callback) {
		// An unready card fails with a null message and reports -100. Otherwise the device
		// switches to movie mode before startRecordSafe, and a failure in either step reaches the
		// caller with the device's message.
		if (!DeviceKit.isSDReady()) {
			callback.onFailure(null);
			NovaErrorKit.parse(-100);
			return;
		}
		switchModeMovie(new DrHelper.CommandCallback() {
			@Override
			public void onSuccess() {
				DeviceKit.startRecordSafe(new ApiCallback<DeviceResponse>() {
					@Override
					public void onSuccess(DeviceResponse response) {
						callback.onSuccess();
					}

					@Override
					public void onFailure(int code, String errMsg) {
						callback.onFailure(errMsg);
					}
				});
			}

			@Override
			public void onFailure(String msg) {
				callback.onFailure(msg);
			}
		});

	}

	@Override
	public void startRecordAsync() {
		// Fire-and-forget version of startRecord: an unready card is only logged. The anonymous
		// callback overrides only onSuccess, so a failed mode switch is left to CommandCallback's
		// own onFailure.
		if (!DeviceKit.isSDReady()) {
			LogUtils.d(TAG, "startRecordAsync:SD not ready");
			return;
		}
		switchModeMovie(new DrHelper.CommandCallback() {
			@Override
			public void onSuccess() {
				DeviceKit.startRecordSafe(ApiCallback.async());
			}
		});
	}

	@Override
	public void startSetting(Activity ctx) {
		Intent intent = new Intent(ctx, SettingsActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public void stopHeartBeat() {
		NovaHeartBeatKit.stopHeartBeat();
	}

	@Override
	public void stopRecord(final DrHelper.CommandCallback callback) {
		// Unlike startRecord, an unready card here fails without reporting -100 to NovaErrorKit.
		if (!DeviceKit.isSDReady()) {
			callback.onFailure(null);
			return;
		}
		switchModeMovie(new DrHelper.CommandCallback() {
			@Override
			public void onSuccess() {
				DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
					@Override
					public void onSuccess(DeviceResponse response) {
						callback.onSuccess();
						DeviceKit.isRecording(0);
					}

					@Override
					public void onFailure(int code, String errMsg) {
						callback.onFailure(errMsg);
					}
				});
			}

			@Override
			public void onFailure(String msg) {
				callback.onFailure(msg);
			}
		});
	}

	@Override
	public void switchCamera(final DrHelper.CommandCallback callback) {
		// DeviceKit picks the next camera mode. Nothing here records which mode the device ended
		// up in.
		DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {

			@Override
			public void onSuccess(DeviceResponse response) {
				callback.onSuccess();
			}

			@Override
			public void onFailure(int code, String errMsg) {
				callback.onFailure(errMsg);
			}
		});
	}

	@Override
	public void switchModeMovie(final DrHelper.CommandCallback callback) {
		// Already in movie mode means immediate success with no device request. Photo and playback
		// switching below use the same short-circuit.
		if (DeviceKit.isMovieMode()) {
			callback.onSuccess();
			return;
		}
		switchToMode(DeviceKit.MODE_MOVIE, callback);
	}

	@Override
	public void switchModePhoto(DrHelper.CommandCallback callback) {
		if (DeviceKit.isPhotoMode()) {
			callback.onSuccess();
			return;
		}
		switchToMode(DeviceKit.MODE_PHOTO, callback);
	}

	@Override
	public void switchModePlayback(DrHelper.CommandCallback callback) {
		if (DeviceKit.isPlaybackMode()) {
			callback.onSuccess();
			return;
		}
		switchToMode(DeviceKit.MODE_PLAYBACK, callback);
	}

	@Override
	public void takePhoto(final DrHelper.CommandCallback callback) {
		if (!DeviceKit.isSDReady()) {
			callback.onFailure(null);
			NovaErrorKit.parse(-100);
			return;
		}
		// A photo is taken only while recording, as a RAW-encode capture during video. When not
		// recording, it fails with a prompt to start recording first. A device failure is reported
		// with a null message rather than errMsg.
		if (DeviceKit.isRecording()) {
			DeviceApi.takePhotoWithRAWEncode(new ApiCallback<DeviceResponse>() {
				@Override
				public void onSuccess(DeviceResponse response) {
					callback.onSuccess();
				}

				@Override
				public void onFailure(int code, String errMsg) {
					callback.onFailure(null);
				}
			});
		} else {
			callback.onFailure("请先开启录像!");
		}
	}

	@Override
	public String appID() {
		return "com.quarero.app.dr.novatek_mxsx";
	}

	@Override
	public boolean autoPreview() {
		return true;
	}

	@Override
	public String getElementKey(int cmd) {
		// Maps a command number to its Keys constant, using the numbers SettingProxy sends. For
		// example, 3041 from setGuardDuration gives KEY_GUARD_DURATION. Any number not listed
		// returns null.
		switch (cmd) {
		case 3041:
			return Keys.KEY_GUARD_DURATION;
		case 3040:
			return Keys.KEY_GUARD_FPS;
		case 2011:
			return Keys.KEY_GSENSOR;
		case 2012:
			return Keys.KEY_AUTO_RECORD;
		case 2003:
			return Keys.KEY_LOOPING_VIDEO;
		case 1002:
			return Keys.KEY_PHOTO_RESOLUTION;
		case 2004:
			return Keys.KEY_WDR;
		case 8038:
			return Keys.KEY_VOICE;
		case 2008:
			return Keys.KEY_TIMESTAMP;
		case 3038:
			return Keys.KEY_MOVIE_PARK;
		case 2007:
			return Keys.KEY_SOUND_INDICATOR;
		case 2023:
			return Keys.KEY_ROTATE;
		case 2006:
			return Keys.KEY_MOTION_DETECT;

		default:
			return null;
		}
	}

	/**
	 * @return boolean	 是否显示紧急录影按钮 返回true将再录像时候显示,返回false将在录像时候隐藏
	 */
	@Override
	public boolean showEventRecordButton() {
		return false;
	}
}
