/*
 * Adapts the generic DrHelper callback to the HiSilicon device. Connection state and cached device
 * data come from DeviceKit's shared static fields, and commands go through DeviceApi, whose
 * ApiCallback results are turned into DrHelper.CommandCallback success or failure. Mode-dependent
 * commands are chained: entering play reads the SD status and then switches to movie mode,
 * starting a recording switches to movie mode first if needed, and opening the media list or
 * settings stops any recording first. Heartbeats and remote file listing use synchronous DeviceApi
 * calls that block the thread they run on.
 */
package com.quarero.app.dr.hisilicon.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.hisilicon.BuildConfig;
import com.quarero.app.dr.hisilicon.common.config.PlayerConfig;
import com.quarero.app.dr.hisilicon.device.DeviceKit;
import com.quarero.app.dr.hisilicon.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.HisiErrorKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.HisiliconHeartBeatKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.MediaFoldersKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.CamChnlResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DirFileCountResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.FileInfoResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.MediaFile;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.SDStatusResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.WorkStateResponse;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
	private static final String logTag = "DrCallbackImpl";

	@Override
	public boolean isDisconnecting() {
		return DeviceKit.isDisconnecting();
	}

	@Override
	public boolean isDisconnected() {
		return DeviceKit.isDisconnected();
	}

	@Override
	public boolean isConnecting() {
		return DeviceKit.isConnecting();
	}

	@Override
	public boolean isConnected() {
		return DeviceKit.isConnected();
	}

	@Override
	public void disConnect() {
		DeviceKit.disConnect();
	}

	@Override
	public void connect() {
		DeviceKit.connect();
	}

	@Override
	public boolean enableNetBridge() {
		return BuildConfig.ENABLE_NET_BRIDGE;
	}

	@Override
	public boolean is4G() {
		return BuildConfig.ENABLE_4G;
	}

	@Override
	public boolean autoPreview() {
		return true;
	}

	@Override
	public void doEnterPlay(DrHelper.CommandCallback callback) {
		// The SD status is cached in DeviceKit.sdcardStatus before the mode switch. If the status
		// query fails, the mode switch is never attempted and the caller gets the device's failure
		// message.
		DeviceApi.getSDStatus(new ApiCallback<SDStatusResponse>() {
			@Override
			public void onSuccess(SDStatusResponse data) {
				DeviceKit.sdcardStatus = data.sdstatus;
				DrCallbackImpl.this.switchModeMovie(callback);
			}

			@Override
			public void onFailure(int status, String msg) {
				callback.onFailure(msg);
			}
		});
	}

	@Override
	public void doOpenDrMediaList(DrHelper.CommandCallback callback) {
		// Without a ready SD card the caller gets onFailure with a null message, and the error is
		// reported separately through HisiErrorKit.parse(-100).
		if (!DeviceKit.isSDReady()) {
			callback.onFailure(null);
			HisiErrorKit.parse(-100);
			return;
		}
		// A running recording is stopped before the media list opens, and the stop result decides
		// whether the caller sees success or failure.
		if (isRecording()) {
			stopRecordThen(callback);
		} else {
			callback.onSuccess();
		}
	}

	@Override
	public void doOpenDrSettings(DrHelper.CommandCallback callback) {
		if (isRecording()) {
			stopRecordThen(callback);
		} else {
			callback.onSuccess();
		}
	}

	@Override
	public int loadNetworkId() {
		return DeviceKit.loadNetworkId();
	}

	@Override
	public void loadRemoteFiles(final int mediaType, final LoadFilesActionListener listener) {
		// _onPreAction runs on the calling thread and the rest runs on a new thread, so listener
		// callbacks after this one arrive off the caller's thread. _onActionDone follows every
		// outcome.
		listener._onPreAction();
		LogUtils.d(logTag, "loadRemoteFiles, type:" + mediaType);
		new Thread() {
			@Override
			public void run() {
				List<String> dirList = MediaFoldersKit.getMediaFolders(DeviceKit.capabilities, mediaType);
				if (dirList == null) {
					listener._onActionFailed("Get Dir file list faild!");
					listener._onActionDone();
					return;
				}
				List<MediaFile> mediaFileList = new ArrayList<>();
				boolean hasFailed = false;
				// A folder whose query returns null only sets hasFailed, so the other folders
				// still contribute their files.
				for (String dir : dirList) {
					List<MediaFile> list = queryDirFiles(dir);
					if (list != null) {
						mediaFileList.addAll(list);
					} else {
						hasFailed = true;
					}
				}
				// Failure is reported only when nothing was collected and at least one folder
				// failed. For example, if one folder fails and another returns 3 files, the result
				// is a success with 3 items. If every folder succeeds with 0 files, the result is
				// a success with an empty list.
				if (mediaFileList.size() == 0 && hasFailed) {
					listener._onActionFailed("Get Dir file list faild!");
				} else {
					List<MediaItem> mediaList = new ArrayList<>();
					long all = System.currentTimeMillis();
					LogUtils.d(logTag, "Featch file info start");
					for (MediaFile mediaFile : mediaFileList) {
						long t = System.currentTimeMillis();
						// Each MediaFile is converted with toMediaItem, and the conversion is
						// timed for the log.
						mediaList.add(mediaFile.toMediaItem());
						LogUtils.d(logTag, "Featch file info time:" + (System.currentTimeMillis() - t));
					}
					LogUtils.d(logTag, "Featch file info end, total time::" + (System.currentTimeMillis() - all));
					listener._onActionSucceed(mediaList);
				}
				listener._onActionDone();
			}
		}.start();
	}

	private void fillFileSize(MediaItem item) {
		// This is a blocking file-info request. On a non-OK response sizeStr is set to an empty
		// string instead of a formatted size.
		FileInfoResponse response = DeviceApi.getFileInfo(item.remotePath, ApiCallback.sync(FileInfoResponse.class));
		if (response.isOK()) {
			item.sizeStr = MediaUtils.formatFileSize(response.size);
		} else {
			item.sizeStr = "";
		}
	}

	@Override
	public void release() {
		PluginHelper.release();
	}

	@Override
	public void saveSsidAndPwdToSync() {
		DeviceKit.saveSsidAndPwdToSync();
	}

	@Override
	public void soundIndicator(String soundIndicator) {
		AllSettingsResponse settings = DeviceKit.settings;
		// The value is written only into the cached settings object. If the settings have not been
		// fetched yet, the value is dropped.
		if (settings != null) {
			settings.soundIndicator = soundIndicator;
		}
	}

	@Override
	public boolean reloadPlayerAfterSwitchCamera() {
		return true;
	}

	@Override
	public DrHelper.SettingsStatus fetchAllSettingStatus() {
		return DeviceKit.fetchAllSettingStatus;
	}

	@Override
	public void startHeartBeat() {
		HisiliconHeartBeatKit.startHeartBeat(new HisiliconHeartBeatKit.BeatListener() {
			@Override
			public void onBeat() {
				// Each beat sends a blocking heartbeat. An OK reply refreshes the cached work
				// state, a -100 status is only logged, and any other status disconnects the
				// device.
				DeviceResponse response = DeviceApi.sendHeartbeat(ApiCallback.sync());
				if (response.isOK()) {
					refreshWorkState();
				} else if (response.status == -100) {
					LogUtils.d(logTag, "Heartbeat network error. ignore");
				} else {
					LogUtils.d(logTag, "Heartbeat error. disconnect:" + response.status);
					DrCallbackImpl.this.disConnect();
				}
			}
		});
	}

	@Override
	public void stopHeartBeat() {
		HisiliconHeartBeatKit.stopHeartBeat();
	}

	@Override
	public void takePhoto(DrHelper.CommandCallback callback) {
		if (!DeviceKit.isSDReady()) {
			callback.onFailure(null);
			HisiErrorKit.parse(-100);
			return;
		}
		DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
			@Override
			public void onSuccess(DeviceResponse data) {
				callback.onSuccess();
			}

			@Override
			public void onFailure(int status, String msg) {
				// The device's failure message is dropped here, so the caller always gets
				// onFailure with null.
				callback.onFailure(null);
			}
		});
	}

	@Override
	public void startRecord(DrHelper.CommandCallback callback) {
		if (!DeviceKit.isSDReady()) {
			callback.onFailure(null);
			HisiErrorKit.parse(-100);
			return;
		}
		// In movie mode the start request goes out directly. On success the caller is notified
		// first, and DeviceKit.isRecording(1) is called after that.
		if (DeviceKit.isMovieMode()) {
			DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
				@Override
				public void onSuccess(DeviceResponse data) {
					callback.onSuccess();
					DeviceKit.isRecording(1);
				}

				@Override
				public void onFailure(int status, String msg) {
					callback.onFailure(msg);
				}
			});
		} else {
			// Outside movie mode, the start request is sent once the switch to movie mode succeeds.
			switchModeMovie(new DrHelper.CommandCallback() {
				@Override
				public void onSuccess() {
					DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
						@Override
						public void onSuccess(DeviceResponse response) {
							callback.onSuccess();
							DeviceKit.isRecording(1);
						}

						@Override
						public void onFailure(int errorCode, String errorMsg) {
							callback.onFailure(errorMsg);
						}
					});
				}

				@Override
				public void onFailure(String msg) {
					callback.onFailure(msg);
				}
			});
		}
	}

	@Override
	public void startRecordAsync() {
		// This is a fire-and-forget start. It is skipped silently without an SD card, it reports
		// no result, and it does not call DeviceKit.isRecording.
		if (!DeviceKit.isSDReady()) {
			return;
		}
		DeviceApi.startRecord(ApiCallback.async());
	}

	@Override
	public void stopRecord(DrHelper.CommandCallback callback) {
		// Without an SD card this fails with a null message. stopRecordThen instead treats a
		// missing SD card as nothing to stop.
		if (!DeviceKit.isSDReady()) {
			callback.onFailure(null);
			return;
		}
		DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
			@Override
			public void onSuccess(DeviceResponse data) {
				callback.onSuccess();
				DeviceKit.isRecording(0);
			}

			@Override
			public void onFailure(int status, String msg) {
				callback.onFailure(msg);
			}
		});
	}

	@Override
	public boolean isRecording() {
		return DeviceKit.isRecording();
	}

	@Override
	public boolean isRecording(int status) {
		return DeviceKit.isRecording(status);
	}

	@Override
	public void switchModePhoto(DrHelper.CommandCallback callback) {
		// No request is sent when DeviceKit already reports photo mode. Otherwise setWorkMode
		// caches "PHOTO" once the device accepts it.
		if (DeviceKit.isPhotoMode()) {
			callback.onSuccess();
			return;
		}
		setWorkMode("PHOTO", callback);
	}

	@Override
	public void switchModeMovie(DrHelper.CommandCallback callback) {
		if (DeviceKit.isMovieMode()) {
			callback.onSuccess();
			return;
		}
		setWorkMode("NORM_REC", callback);
	}

	@Override
	public void switchCamera(DrHelper.CommandCallback callback) {
		// This toggles between "0" and "1", and any value other than "0", including null, becomes
		// "0". camId changes before the request, so after a failure camId stays switched while
		// camChnl keeps the previous channel.
		if ("0".equals(DeviceKit.camId)) {
			DeviceKit.camId = "1";
		} else {
			DeviceKit.camId = "0";
		}
		DeviceApi.getCamChnl(DeviceKit.camId, new ApiCallback<CamChnlResponse>() {
			@Override
			public void onSuccess(CamChnlResponse data) {
				DeviceKit.camChnl = data.camChnl;
				callback.onSuccess();
			}

			@Override
			public void onFailure(int status, String msg) {
				callback.onFailure(msg);
			}
		});
	}

	@Override
	public void startSetting(Activity activity) {
		activity.startActivity(new Intent(activity, SettingsActivity.class));
	}

	@Override
	public CustomConfig getMediaCodecConfig(String videoUrl) {
		return PlayerConfig.getMediaCodecConfig();
	}

	@Override
	public boolean enterMediaListCheck() {
		return true;
	}

	@Override
	public boolean enterSettingsCheck() {
		return true;
	}

	@Override
	public void startMediaListPhoto(Context activity) {
		// The three media-list launchers open the same plugin URI through Small and differ only in
		// the local_mode and goto_page extras.
		Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
		intent.putExtra("local_mode", false);
		intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
		activity.startActivity(intent);
	}

	@Override
	public void startMediaListVideo(Context activity) {
		Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
		intent.putExtra("local_mode", false);
		intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
		activity.startActivity(intent);
	}

	@Override
	public void startLocalMediaList(Context activity) {
		Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
		intent.putExtra("local_mode", true);
		intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
		activity.startActivity(intent);
	}

	@Override
	public boolean showEventRecordButton() {
		return false;
	}

	@Override
	public int deleteFile(String arg, int type) {
		// This is a blocking delete. An OK response maps to 1 and every other response maps to -1.
		DeviceResponse dr = DeviceApi.deleteFile(arg, ApiCallback.sync());
		return dr.isOK() ? 1 : -1;
	}

	@Override
	public String appID() {
		return "com.quarero.app.dr.hisilicon";
	}

	@Override
	public String getLiveStreamURL() {
		return DeviceKit.getLiveRtspUrl();
	}

	@Override
	public boolean isMultiCam() {
		return DeviceKit.isMultiCam();
	}

	@Override
	public String deviceIP() {
		return DeviceKit.deviceIP;
	}

	/**
	 * DeviceKit.workMode is updated only after the device confirms the new mode, so a failed
	 * switch leaves the cached mode unchanged.
	 */
	private void setWorkMode(final String type, final DrHelper.CommandCallback callback) {
		DeviceApi.setWorkMode(type, new ApiCallback<DeviceResponse>() {
			@Override
			public void onSuccess(DeviceResponse data) {
				DeviceKit.workMode = type;
				callback.onSuccess();
			}

			@Override
			public void onFailure(int status, String msg) {
				callback.onFailure(msg);
			}
		});
	}

	/**
	 * With no ready SD card this succeeds at once without a stop request. Otherwise a short toast
	 * is shown for each outcome before the result is forwarded.
	 */
	private void stopRecordThen(final DrHelper.CommandCallback callback) {
		if (!DeviceKit.isSDReady()) {
			callback.onSuccess();
			return;
		}
		stopRecord(new DrHelper.CommandCallback() {
			@Override
			public void onSuccess() {
				ToastUtils.showShortSafe("已停止录像");
				callback.onSuccess();
			}

			@Override
			public void onFailure(String loadingText) {
				ToastUtils.showShortSafe("停止录像失败，请稍后再试！");
				callback.onFailure(loadingText);
			}
		});
	}

	private static void refreshWorkState() {
		// This is a blocking query, called from each successful heartbeat. A failed response
		// leaves the cached state untouched.
		WorkStateResponse response = DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
		if (response.isOK()) {
			int oldRecordStatus = DeviceKit.recordStatus;
			// Only the exact string "true" counts as recording. Any other value, including null,
			// maps to 0.
			int newRecordStatus = "true".equals(response.running) ? 1 : 0;
			DeviceKit.recordStatus = newRecordStatus;
			DeviceKit.workMode = response.workMode;
			// The play UI refreshes only on a change, so 0 to 1 triggers a refresh and 1 to 1 does
			// not.
			if (oldRecordStatus != newRecordStatus) {
				NotifyKit.refreshPlayActUI();
			}
		}
	}

	/**
	 * Returns null only when the count request fails, which the caller counts as a failure. A
	 * failed list request still returns an empty list, so that folder is not counted as failed.
	 */
	private List<MediaFile> queryDirFiles(String dir) {
		List<MediaFile> totalData = null;
		DirFileCountResponse countResponse = DeviceApi.getDirFileCount(dir, ApiCallback.sync(DirFileCountResponse.class));
		if (countResponse.isOK()) {
			totalData = new ArrayList<>();
			int total = countResponse.count;
			LogUtils.d(logTag, "CountResponse count:" + total);
			if (total > 0) {
				// The whole folder is requested in one range from 0 to total - 1. For example, a
				// count of 5 asks for 0 to 4.
				FileListResponse fileListResponse = DeviceApi.getDirFileList(dir, 0, total - 1, ApiCallback.sync(FileListResponse.class));
				if (fileListResponse.isOK()) {
					LogUtils.d(logTag, "FileListResponse: OK");
					totalData.addAll(fileListResponse.list);
				}
			}
		}
		return totalData;
	}
}
