/*
 * Implements the DR plugin callbacks on top of DeviceApi and the static state in DeviceKit
 * (current mode, SD status, settings). Actions that need a given device mode go through
 * switchModeMovie, switchModePlayback or switchModePhoto. Each of these answers success at once
 * when DeviceKit already reports that mode, and otherwise calls switchMode, which stores the new
 * mode only after the device confirms. Taking a photo while not recording runs before(), a switch
 * to photo mode, the capture, a switch back to movie mode, then after(). Remote file lists are
 * filtered by the same type values the media tabs use.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz.BuildConfig;
import com.quarero.app.dr.novatek_bszy_dcdz.common.config.PlayerConfig;
import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.config.Keys;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.NovaHeartBeatKit;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.FileListResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MediaFile;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.DrHelper.CommandCallback;
import com.quarero.lib.dr.res.utils.DrHelper.SettingsStatus;
import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * dr通用回调接口
 */
public class DrCallbackImpl extends DrHelper.DrCallback {

  private static final String TAG = "DrCallbackImpl";

  /** 拍照 ***/
  public static void takePhotoAndNotify(DrCallbackImpl drCallback, DrHelper.CommandCallback callback) {
    // Starts a capture, then switches back to movie mode and notifies the callback.
    drCallback.capturePhoto(callback);
  }

  /** 切换回录影模式并通知回调 ***/
  public static void notifyMovieSwitchDone(DrCallbackImpl drCallback, DrHelper.CommandCallback callback) {
    // This is a static helper; the anonymous callbacks in capturePhoto and takePhoto reach it
    // through DrCallbackImpl.this.
    drCallback.switchToMovieAndNotify(callback);
  }

  /**
   * 切换到录影模式后通知回调结果
   */
  private void switchToMovieAndNotify(CommandCallback callback) {
    // Either outcome of the switch is passed on and followed by after(), closing the before() that
    // takePhoto issued. A failed switch is reported with a null message rather than the switch's
    // own message.
    switchModeMovie(new CommandCallback() {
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

  private void capturePhoto(final DrHelper.CommandCallback callback) {
    // Capture success and failure both switch back to movie mode. A failed capture is reported as
    // a failure whatever the outcome of that switch.
    DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
      @Override
      public void onFailure(int errorCode, final String msg) {
        switchModeMovie(new CommandCallback() {
          @Override
          public void onFailure(String switchMsg) {
            // The capture's message is reported, not switchMsg, and it is reported as a failure
            // even when the switch back succeeds.
            callback.onFailure(msg);
            callback.after();
          }

          @Override
          public void onSuccess() {
            callback.onFailure(msg);
            callback.after();
          }
        });
      }

      @Override
      public void onSuccess(DeviceResponse response) {
        // After a successful capture the caller gets the result of the switch back. If returning
        // to movie mode fails, the caller sees a failure even though the photo was taken.
        notifyMovieSwitchDone(DrCallbackImpl.this, callback);
      }
    });
  }

  /**
   * 切换设备模式
   */
  private void switchMode(final int cmd, final DrHelper.CommandCallback callback) {
    DeviceApi.switchDeviceMode(cmd, new ApiCallback<DeviceResponse>() {
      @Override
      public void onSuccess(DeviceResponse response) {
        // The mode is stored only after the device confirms; a failed switch leaves
        // DeviceKit.currentMode as it was.
        DeviceKit.currentMode = cmd;
        callback.onSuccess();
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        callback.onFailure(msg);
      }
    });
  }

  // <editor-fold defaultstate="collapsed" desc="插件通用接口实现">
  @Override
  public void connect() {
    DeviceKit.connect();
  }

  @Override
  public void disConnect() {
    DeviceKit.disConnect();
  }

  @Override
  public String deviceIP() {
    return DeviceKit.deviceIP;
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
  public String appID() {
    return BuildConfig.APP_ID;
  }

  @Override
  public void release() {
    // PluginHelper.release unregisters its broadcast receiver only if PluginHelper.init has set a
    // context.
    PluginHelper.release();
  }

  @Override
  public int loadNetworkId() {
    return DeviceKit.loadNetworkId();
  }

  @Override
  public boolean isConnected() {
    return DeviceKit.isConnected();
  }

  @Override
  public void saveSsidAndPwdToSync() {
    DeviceKit.saveSsidAndPwdToSync();
  }

  @Override
  public void soundIndicator(String val) {
    // The value is kept only once DeviceKit.settings exists; before that it is dropped.
    if (DeviceKit.settings != null) {
      DeviceKit.soundIndicator = val;
    }
  }

  @Override
  public boolean isMultiCam() {
    // Any stream that is not RTSP is treated as multi-camera.
    return !DeviceKit.isRTSPStream();
  }

  @Override
  public boolean isRecording(int status) {
    return DeviceKit.isRecording(status);
  }

  @Override
  public boolean isConnecting() {
    return DeviceKit.isConnecting();
  }

  @Override
  public void startSetting(Activity activity) {
    // Settings open as a plain activity of this app, whereas the media list is opened through the
    // plugin URI plugin.common.dr/media.
    Intent intent = new Intent(activity, SettingsActivity.class);
    activity.startActivity(intent);
  }

  @Override
  public void startMediaListPhoto(Context activity) {
    Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
    // local_mode false makes the media list show the device's files; startLocalMediaList passes
    // true instead.
    intent.putExtra("local_mode", false);
    intent.putExtra("goto_page", DrHelper.GOTO_PHOTO);
    activity.startActivity(intent);
  }

  @Override
  public void startMediaListVideo(Context activity) {
    Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
    intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
    intent.putExtra("local_mode", false);
    activity.startActivity(intent);
  }

  @Override
  public void startLocalMediaList(Context activity) {
    Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
    intent.putExtra("goto_page", DrHelper.GOTO_VIDEO);
    intent.putExtra("local_mode", true);
    activity.startActivity(intent);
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
  public boolean enterSettingsCheck() {
    /**行车记录中设置功能不可用**/
    return !DeviceKit.isRecording();
  }

  @Override
  public boolean enterMediaListCheck() {
    /**行车记录中媒体列表功能不可用**/
    return !DeviceKit.isRecording();
  }

  @Override
  public boolean isRecording() {
    return DeviceKit.isRecording();
  }

  @Override
  public SettingsStatus fetchAllSettingStatus() {
    return DeviceKit.fetchAllSettingStatus;
  }

  @Override
  public void startRecordAsync() {
    if (!DeviceKit.isSDReady()) {
      // No callback is given here: when the SD card is not ready, the request ends with just a log
      // line.
      LogUtils.d(TAG, "startRecordAsync:SD not ready");
      return;
    }
    // Only onSuccess is overridden, so recording is requested only after the device is in movie
    // mode, and the start result reaches no caller.
    switchModeMovie(new CommandCallback() {
      @Override
      public void onSuccess() {
        DeviceApi.startRecord(ApiCallback.async());
      }
    });
  }

  @Override
  public void switchModeMovie(final CommandCallback callback) {
    // When already in movie mode, success is reported synchronously and no command is sent.
    if (DeviceKit.isMovieMode()) {
      callback.onSuccess();
      return;
    }
    switchMode(DeviceKit.MODE_MOVIE, callback);
  }

  @Override
  public void switchModePlayback(CommandCallback callback) {
    if (DeviceKit.isPlaybackMode()) {
      callback.onSuccess();
      return;
    }
    switchMode(DeviceKit.MODE_PLAYBACK, callback);
  }

  @Override
  public void switchModePhoto(CommandCallback callback) {
    if (DeviceKit.isPhotoMode()) {
      callback.onSuccess();
      return;
    }
    switchMode(DeviceKit.MODE_PHOTO, callback);
  }

  @Override
  public String getLiveStreamURL() {
    return DeviceKit.getLiveStreamURL();
  }

  @Override
  public CustomConfig getMediaCodecConfig(String url) {
    return PlayerConfig.getMediaCodecConfig();
  }

  @Override
  public void loadRemoteFiles(final int type, final LoadFilesActionListener listener) {
    // _onPreAction runs before the request and _onActionDone after every response. A response that
    // is not OK triggers neither _onActionSucceed nor _onActionFailed, only _onActionDone.
    listener._onPreAction();
    LogUtils.d(TAG, "loadRemoteFiles, type:" + type);
    DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
      @Override
      public void onSuccess(FileListResponse response) {
        LogUtils.d(TAG, "FileListResponse:response:" + response + " /type:" + type);
        if (response.isOK()) {
          List<MediaItem> items = new ArrayList<>();
          for (MediaFile file : response.list) {
            // Type 0 keeps non-event videos, type 1 keeps event videos and type 3 keeps pictures,
            // matching the tab ids in MediaConfigImpl; any other type yields an empty list. For
            // example, a picture flagged as an event appears only under type 3.
            switch (type) {
              case 0:
                if (!file.isPicture() && !file.isEvent()) {
                  items.add(file.toMediaItem());
                }
                break;
              case 1:
                if (!file.isPicture() && file.isEvent()) {
                  items.add(file.toMediaItem());
                }
                break;
              case 3:
                if (file.isPicture()) {
                  items.add(file.toMediaItem());
                }
                break;
            }
          }
          // The items keep the order of the device's list.
          listener._onActionSucceed(items);
        }
        listener._onActionDone();
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        listener._onActionFailed(msg);
        listener._onActionDone();
      }
    });
  }

  @Override
  public void startHeartBeat() {
    NovaHeartBeatKit.startHeartBeat(new NovaHeartBeatKit.BeatListener() {
      @Override
      public void onBeat() {
        // Each beat sends one heartbeat with ApiCallback.sync(), and its response is not used.
        DeviceApi.sendHeartbeat(ApiCallback.sync());
      }
    });
  }

  @Override
  public void stopHeartBeat() {
    NovaHeartBeatKit.stopHeartBeat();
  }
  @Override
  public void doEnterPlay(final CommandCallback callback) {
    DeviceApi.getSDStatus(new ApiCallback<DeviceResponse>() {
      @Override
      public void onFailure(int errorCode, String msg) {
        callback.onFailure(msg);
      }

      @Override
      public void onSuccess(DeviceResponse response) {
        // The SD status is cached in DeviceKit before the movie switch, and the caller receives
        // that switch's result.
        DeviceKit.sdcardStatus = response.value;
        switchModeMovie(callback);
      }
    });
  }

  /**
   * 切换到回放模式以打开媒体列表
   *
   * @param callback 回调
   */
  @Override
  public void doOpenDrMediaList(final CommandCallback callback) {
    if (!DeviceKit.isSDReady()) {
      // The caller is told first, with no message, and then NovaErrorKit.parse is given -100.
      callback.onFailure(null);
      NovaErrorKit.parse(-100);
      return;
    }
    switchModePlayback(new CommandCallback() {
      @Override
      public void onFailure(String msg) {
        // A toast is shown before the failure is passed on with the switch's message.
        ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
        callback.onFailure(msg);
      }

      @Override
      public void onSuccess() {
        callback.onSuccess();
      }
    });
  }

  @Override
  public void startRecord(final CommandCallback callback) {
    if (!DeviceKit.isSDReady()) {
      callback.onFailure(null);
      NovaErrorKit.parse(-100);
      return;
    }
    switchModeMovie(new CommandCallback() {
      @Override
      public void onFailure(String msg) {
        callback.onFailure(msg);
      }

      @Override
      public void onSuccess() {
        DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
          @Override
          public void onFailure(int errorCode, String msg) {
            callback.onFailure(msg);
          }

          @Override
          public void onSuccess(DeviceResponse response) {
            callback.onSuccess();
            DeviceKit.isRecording(1);
          }
        });
      }
    });
  }

  @Override
  public void stopRecord(final CommandCallback callback) {
    if (!DeviceKit.isSDReady()) {
      // Unlike startRecord, a missing SD card fails here without calling NovaErrorKit.parse.
      callback.onFailure(null);
      return;
    }
    switchModeMovie(new CommandCallback() {
      @Override
      public void onFailure(String msg) {
        callback.onFailure(msg);
      }

      @Override
      public void onSuccess() {
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
          @Override
          public void onFailure(int errorCode, String msg) {
            callback.onFailure(msg);
          }

          @Override
          public void onSuccess(DeviceResponse response) {
            callback.onSuccess();
            DeviceKit.isRecording(0);
          }
        });
      }
    });
  }

  /**
   * 切换摄像头
   *
   * @param callback 回调
   */
  @Override
  public void switchCamera(final CommandCallback callback) {
    // DeviceKit picks the next camera mode, and nothing is stored here on success.
    DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
      @Override
      public void onFailure(int errorCode, String msg) {
        callback.onFailure(msg);
      }

      @Override
      public void onSuccess(DeviceResponse response) {
        callback.onSuccess();
      }
    });
  }


  @Override
  public void takePhoto(final CommandCallback callback) {
    if (!DeviceKit.isSDReady()) {
      callback.onFailure(null);
      NovaErrorKit.parse(-100);
      return;
    }

    // While recording, the photo is taken with takePhotoWithRAWEncode, with no mode switch and no
    // before() or after(), and a failure loses its message. Otherwise before() is called, the
    // device switches to photo mode, and capturePhoto then returns it to movie mode.
    if (DeviceKit.isRecording()) {
      DeviceApi.takePhotoWithRAWEncode(new ApiCallback<DeviceResponse>() {
        @Override
        public void onFailure(int errorCode, String msg) {
          callback.onFailure(null);
        }

        @Override
        public void onSuccess(DeviceResponse response) {
          callback.onSuccess();
        }
      });
    } else {
      callback.before();
      switchModePhoto(new CommandCallback() {
        @Override
        public void onFailure(String msg) {
          callback.onFailure(msg);
          callback.after();
        }

        @Override
        public void onSuccess() {
          // after() is called by capturePhoto's paths once the switch back to movie mode ends.
          takePhotoAndNotify(DrCallbackImpl.this, callback);
        }
      });
    }
  }

  @Override
  public int deleteFile(String path, int type) {
    // ApiCallback.sync() makes this call return the response directly; an OK response gives 1 and
    // anything else gives -1.
    DeviceResponse response = DeviceApi.deleteFile(path, ApiCallback.sync());
    return response.isOK() ? 1 : -1;
  }

  @Override
  public String getElementKey(int cmd) {
    // The command numbers match those SettingProxy sends. Unmapped ones, such as 2002 for video
    // resolution, return null.
    switch (cmd) {
      case 1002://相片分辨率
        return Keys.KEY_PHOTO_RESOLUTION;
      case 2006://移动侦测
        return Keys.KEY_MOVE_OBSERVE;
      case 6001://停车监控
        return Keys.KEY_PARKING_MODE;
      case 6002://电瓶电压检测
        return Keys.KEY_DETECT_BATTERY;
      case 8071://停车碰撞感应
        return Keys.KEY_PARK_GSENSOR;
      case 8038://语音提示
        return Keys.KEY_VOICE;
      case 8083://视频编码
        return Keys.KEY_VIDEO_ENCODE;
      case 8086://驾驶辅助
        return Keys.KEY_ADAS;
      case 8087://自动紧急录像
        return Keys.KEY_AUTO_EVENT_VIDEO;
      case 8088://辅助线
        return Keys.KEY_CROSS_LINES;
      case 2003://循环录影
        return Keys.KEY_LOOPING_VIDEO;
      case 2004://明暗模式
        return Keys.KEY_WDR;
      case 2007://声音提示
        return Keys.KEY_SOUND_INDICATOR;
      case 2008://时间水印
        return Keys.KEY_TIMESTAMP;
      case 2011://重力感应
        return Keys.KEY_GSENSOR;
      case 2012://录影模式
        return Keys.KEY_RECORD_MODE;
    }
    return null;
  }

  @Override
  public boolean showEventRecordButton() {
    return false;
  }
  // </editor-fold>

  @Override
  public boolean autoPreview() {
    return true;
  }

}
