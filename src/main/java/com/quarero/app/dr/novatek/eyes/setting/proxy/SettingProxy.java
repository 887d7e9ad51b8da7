/*
 * Wraps the settings-page commands sent to the dashcam. Each method forwards a fixed command
 * number to DeviceApi, either bare, with the caller's value, or as a wifi SSID or password update,
 * and passes the caller's callback through unchanged. syncTime chains two requests, setting the
 * date first and the time only after that succeeds.
 */
package com.quarero.app.dr.novatek.eyes.setting.proxy;

import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

/**
 * 设置页面相关指令
 */
public class SettingProxy {
  private static final String SOURCE_FILE = "SettingProxy.java";



  /** SD卡空间 */
  public <T extends DeviceResponse> void  getSDSpace(ApiCallback<T> callback) {
    DeviceApi.setByCmd(3017, callback);
  }



  /** 重连wifi ***/
  public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
    DeviceApi.setByCmd(3018, callback);
  }



  /** 行车记录 */
  public <T extends DeviceResponse> void setAutoRecord(String val, ApiCallback<T> callback) {
    // The numbers used by these setters match the ones getElementKey maps to Keys, so 2012 here
    // corresponds to record_mode there.
    DeviceApi.setByParam(2012, val, callback);
  }

  /** 恢复预设值 **/
  public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
    DeviceApi.setByCmd(3011, callback);
  }

  /** 格式化卡 **/
  public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
    // Format goes out as a parameter command with the fixed value "1", while factory reset above
    // is a bare command with no value.
    DeviceApi.setByParam(3010, "1", callback);
  }

  /** 重力感应等级 */
  public <T extends DeviceResponse> void setGSensor(String val, ApiCallback<T> callback) {
    DeviceApi.setByParam(2011, val, callback);
  }

  /** 循环录影 */
  public <T extends DeviceResponse> void setLoopingVideo(String val, ApiCallback<T> callback) {
    DeviceApi.setByParam(2003, val, callback);
  }

  /** 移动侦测 */
  public <T extends DeviceResponse> void setMoveObserve(String val, ApiCallback<T> callback) {
    DeviceApi.setByParam(2006, val, callback);
  }

  /** 停车录影模式 */
  public <T extends DeviceResponse> void setMoviePark(String val, ApiCallback<T> callback) {
    DeviceApi.setByParam(3038, val, callback);
  }

  /** 照片解析度 */
  public <T extends DeviceResponse> void setPhotoRes(String res, ApiCallback<T> callback) {
    DeviceApi.setByParam(1002, res, callback);
  }

  /** 声音指示提示 */
  public <T extends DeviceResponse> void setSoundIndicator(String val,
                                                           ApiCallback<T> callback) {
    DeviceApi.setByParam(2007, val, callback);
  }

  /** 录影解析度 */
  public <T extends DeviceResponse> void setVideoRes(String res, ApiCallback<T> callback) {
    // 2002, like 2006 for motion detection, has no case in DrCallbackImpl.getElementKey, which
    // returns null for it.
    DeviceApi.setByParam(2002, res, callback);
  }

  /** 明暗模式 */
  public <T extends DeviceResponse> void setWDR(String val, ApiCallback<T> callback) {
    DeviceApi.setByParam(2004, val, callback);
  }

  /** 时间戳 */
  public <T extends DeviceResponse> void setWatermark(String val, ApiCallback<T> callback) {
    DeviceApi.setByParam(2008, val, callback);
  }

  /** 设置wifi密码 ***/
  public <T extends DeviceResponse> void setWifiPwd(String val, ApiCallback<T> callback) {
    DeviceApi.setWifiPW(val, callback);
  }

  /** 设置wifi ssid  ***/
  public <T extends DeviceResponse> void setWifiSSID(String val, ApiCallback<T> callback) {
    DeviceApi.setWiFiSSID(val, callback);
  }


  /**
   * The time request is sent only after the date request succeeds; if the date fails, callback
   * gets that error and the time is never set.
   */
  public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
    DeviceApi.setDeviceDate(new ApiCallback<T>() {
      @Override
      public void onFailure(int errorCode, String msg) {
        callback.onFailure(errorCode, msg);
      }

      @Override
      public void onSuccess(T response) {
        // The caller's callback is handed straight to the time request, so on this path it hears
        // only the second result and never the date response.
        DeviceApi.setDeviceTime(callback);
      }
    });
  }
}
