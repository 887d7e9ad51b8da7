/*
 * Adapts the generic DrHelper.DrCallback contract to one dashcam. Commands and state queries go to
 * the static DeviceKit and DeviceApi, media and settings screens open through intents, and fixed
 * answers come from constants and BuildConfig flags. Start and stop recording go through
 * switchRecording, which reads the device's record status first and only sends a switch when that
 * status differs from the requested one. File listing and recording work run on new threads that
 * make synchronous API calls, so the listeners and callbacks called directly from those threads
 * run there rather than on the caller's thread.
 */
package com.quarero.app.dr.mstar_wykj_ex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_wykj_ex.BuildConfig;
import com.quarero.app.dr.mstar_wykj_ex.common.config.PlayerConfig;
import com.quarero.app.dr.mstar_wykj_ex.device.DeviceKit;
import com.quarero.app.dr.mstar_wykj_ex.device.beans.FileListResponse;
import com.quarero.app.dr.mstar_wykj_ex.eyes.setting.activity.SettingsActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {

  private static final String TAG = "DrCallbackImpl";

  @Override
  public void connect() {
    DeviceKit.connect();
  }

  @Override
  public void disConnect() {
    DeviceKit.disConnect();
  }

  @Override
  public DrHelper.SettingsStatus fetchAllSettingStatus() {
    return DeviceKit.fetchAllSettingStatus;
  }

  @Override
  public void startRecordAsync() {
    // Device failures are ignored here, and only a success updates the recording flag in
    // DeviceKit.
    switchRecording(true, new ApiCallback<DeviceResponse>() {
      @Override
      public void onSuccess(DeviceResponse response) {
        DeviceKit.isRecording(true);
      }

      @Override
      public void onFailure(int status, String msg) {
      }
    });
  }

  @Override
  public void startRecord(final DrHelper.CommandCallback callback) {
    switchRecording(true, new ApiCallback<DeviceResponse>() {
      @Override
      public void onSuccess(DeviceResponse response) {
        DeviceKit.isRecording(true);
        // DeviceKit.isRecording(true) is called before callback.onSuccess, so the caller's
        // callback runs after the flag update.
        callback.onSuccess();
      }

      @Override
      public void onFailure(int status, String msg) {
        callback.onFailure(msg);
      }
    });
  }

  @Override
  public void stopRecord(final DrHelper.CommandCallback callback) {
    switchRecording(false, new ApiCallback<DeviceResponse>() {
      @Override
      public void onSuccess(DeviceResponse response) {
        DeviceKit.isRecording(false);
        callback.onSuccess();
      }

      @Override
      public void onFailure(int status, String msg) {
        callback.onFailure(msg);
      }
    });
  }

  @Override
  public void takePhoto(final DrHelper.CommandCallback callback) {
    // A photo needs an active preview; without one the command fails at once and no request
    // reaches the device.
    if (!DrHelper.get().isPlaying()) {
      callback.onFailure("请先开启预览");
      return;
    }

    DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
      @Override
      public void onSuccess(DeviceResponse response) {
        callback.onSuccess();
      }

      @Override
      public void onFailure(int status, String msg) {
        callback.onFailure(msg);
      }
    });
  }

  @Override
  public void switchCamera(final DrHelper.CommandCallback callback) {
    // Picks the other camera from the last known camId: null or any value other than rear (case
    // ignored) targets rear, while "REAR" targets front.
    String targetCamId = "rear";
    if (DeviceKit.camId != null &&
        DeviceKit.camId.equalsIgnoreCase(targetCamId)) {
      targetCamId = "front";
    }

    final String finalTargetCamId = targetCamId;
    DeviceApi.setCamID(targetCamId, new ApiCallback<DeviceResponse>() {
      @Override
      public void onSuccess(DeviceResponse response) {
        callback.onSuccess();
        // camId changes only after the device accepts the switch and after the caller's onSuccess
        // has run, so that callback still reads the previous camera; on failure camId is left
        // unchanged.
        DeviceKit.camId = finalTargetCamId;
      }

      @Override
      public void onFailure(int status, String msg) {
        callback.onFailure(msg);
      }
    });
  }

  @Override
  public CustomConfig getMediaCodecConfig(String url) {
    return PlayerConfig.getCustomConfig(url);
  }

  @Override
  public String getLiveStreamURL() {
    return DeviceKit.getLiveStreamURL();
  }

  @Override
  public boolean enableNetBridge() {
    return BuildConfig.ENABLE_NET_BRIDGE;
  }

  @Override
  public String appID() {
    return "com.quarero.app.dr.mstar_wykj_ex";
  }

  @Override
  public boolean reloadPlayerAfterSwitchCamera() {
    return true;
  }

  @Override
  public boolean reloadPlayerWhileSwitchRecord() {
    return false;
  }

  @Override
  public boolean autoPreview() {
    return false;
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
  public boolean isRecording() {
    return DeviceKit.isRecording();
  }

  @Override
  public boolean isRecording(int status) {
    // Any non-zero status counts as recording: 0 gives false, and 1 or 2 give true. The result is
    // also passed to DeviceKit.
    boolean ret = status != 0;
    DeviceKit.isRecording(ret);
    return ret;
  }

  @Override
  public boolean showEventRecordButton() {
    return false;
  }

  @Override
  public boolean isMultiCam() {
    //前后双路
    return true;
  }

  @Override
  public int mediaPageSize() {
    return 0;
  }

  @Override
  public int loadNetworkId() {
    return DeviceKit.loadNetworkId();
  }

  @Override
  public void startLocalMediaList(Context act) {
    // Local mode opens the shared media plugin on its video page; the two remote variants below
    // differ only in setting local_mode to false and in the page they choose.
    Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
    intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
    intent.putExtra("local_mode", true);
    act.startActivity(intent);
  }

  @Override
  public String deviceIP() {
    return DeviceKit.deviceIP;
  }

  @Override
  public boolean enterMediaListCheck() {
    // The remote media list may be opened only while the device is not recording;
    // enterSettingsCheck applies the same rule.
    return !DeviceKit.isRecording();
  }

  @Override
  public void startMediaListPhoto(Context act) {
    Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
    intent.putExtra("local_mode", false);
    intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
    act.startActivity(intent);
  }

  @Override
  public void startMediaListVideo(Context act) {
    Intent intent = Small.getIntentOfUri("plugin.common.dr/media", act);
    intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
    intent.putExtra("local_mode", false);
    act.startActivity(intent);
  }

  @Override
  public void startSetting(Activity activity) {
    activity.startActivity(new Intent(activity, SettingsActivity.class));
  }

  @Override
  public boolean enterSettingsCheck() {
    return !DeviceKit.isRecording();
  }

  @Override
  public void release() {
    // Unregisters the broadcast receiver that PluginHelper.init registered.
    PluginHelper.release();
  }

  @Override
  public int deleteFile(String uri, int mediaType) {
    // Maps the response returned by DeviceApi.deleteFile to 1 for OK and -1 for any other result;
    // mediaType is not used.
    return DeviceApi.deleteFile(uri, ApiCallback.sync709()).isOK() ? 1 : -1;
  }

  @Override
  public void saveSsidAndPwdToSync() {
    DeviceKit.saveSsidAndPwdToSync();
  }

  @Override
  public void loadRemoteFiles(int mediaType, LoadFilesActionListener listener) {
    // _onPreAction runs on the caller's thread; every later listener call comes from the worker
    // thread, and every path ends with _onActionDone.
    listener._onPreAction();
    LogUtils.d(TAG, "loadRemoteFiles, type:" + mediaType);

    new Thread() {
      @Override
      public void run() {
        List<MediaItem> mediaItems = new ArrayList<>();
        // The front and rear directories are both requested, one after the other, with index 0 and
        // count 999, whatever the outcome of the first request.
        FileListResponse resp = DeviceApi.getFileList("dir", DeviceKit.isSD1,
            mediaType, 0, 999,
            ApiCallback.sync(FileListResponse.class));
        FileListResponse resp2 = DeviceApi.getFileList("reardir", DeviceKit.isSD1,
            mediaType, 0, 999,
            ApiCallback.sync(FileListResponse.class));

        // The load fails only when both lists fail; when DrHelper reports a cancel, that message
        // replaces the generic error.
        if (!resp.isOK() && !resp2.isOK()) {
          if (DrHelper.get().isCanceled()) {
            listener._onActionFailed("Get File List Canceled");
          } else {
            listener._onActionFailed("Can't Get File List");
          }
          listener._onActionDone();
          return;
        }

        // Partial results are kept: if only the front list succeeds, with three files, three front
        // items are delivered and the rear failure is not reported.
        if (resp.isOK()) {
          for (MediaFile file : resp.list) {
            file.camId = 8; //前置摄像头
            mediaItems.add(file.toMediaItem());
          }
        }
        if (resp2.isOK()) {
          for (MediaFile file : resp2.list) {
            file.camId = 2; //后置摄像头
            mediaItems.add(file.toMediaItem());
          }
        }
        // Cancellation is checked again after both requests, because they block and a cancel can
        // arrive while they run.
        if (DrHelper.get().isCanceled()) {
          listener._onActionFailed("Get File List Canceled");
        } else {
          listener._onActionSucceed(mediaItems);
        }
        listener._onActionDone();
      }
    }.start();
  }

  @Override
  public void loadRemoteFiles(int type, int camera, int index, int count, LoadFilesActionListener listener) {
    listener._onPreAction();
    LogUtils.d(TAG, "loadRemoteFiles, type:" + type + ", camera:" + camera);

    new Thread() {
      @Override
      public void run() {
        List<MediaItem> mediaItems = new ArrayList<>();
        int camId;
        String dir;
        // camera 0 selects the front directory with camId 8; any other value, not only 1, selects
        // the rear directory with camId 2.
        if (camera == 0) {
          camId = 8;
          dir = "dir";
        } else {
          camId = 2;
          dir = "reardir";
        }
        // Unlike the two-directory version, index and count are passed straight to the device for
        // paging.
        FileListResponse resp = DeviceApi.getFileList(dir, DeviceKit.isSD1,
            type, index, count,
            ApiCallback.sync(FileListResponse.class));
        if (resp.isOK()) {
          for (MediaFile file : resp.list) {
            file.camId = camId;
            mediaItems.add(file.toMediaItem());
          }
          // Cancellation is checked only when the request succeeds; a failed request always
          // reports the generic message.
          if (DrHelper.get().isCanceled()) {
            listener._onActionFailed("Get File List Canceled");
          } else {
            listener._onActionSucceed(mediaItems);
          }
        } else {
          listener._onActionFailed("Can't Get File List");
        }
        listener._onActionDone();
      }
    }.start();
  }

  /**
   * Brings recording to the requested state on a new thread. It reads the current status
   * synchronously, and if that status already matches, callback.onSuccess receives the status
   * response and no command is sent. Otherwise DeviceApi.switchRecord, which takes no target
   * state, receives the same callback. If the status read fails, onFailure gets that response's
   * status code and no switch is attempted.
   */
  public void switchRecording(final boolean recording,
                              final ApiCallback<DeviceResponse> callback) {
    new Thread() {
      @Override
      public void run() {
        RecordResponse rr = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
        if (rr.isOK()) {
          //当前就已经是录制状态
          if (rr.recording && recording) {
            callback.onSuccess(rr);
            //当前已经是非录制状态
          } else if (!rr.recording && !recording) {
            callback.onSuccess(rr);
          } else {
            DeviceApi.switchRecord(callback);
          }
        } else {
          callback.onFailure(rr.status, "Get Record Status failed");
        }
      }
    }.start();
  }
}
