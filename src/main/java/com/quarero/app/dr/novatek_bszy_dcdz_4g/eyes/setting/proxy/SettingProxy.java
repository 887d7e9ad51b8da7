/*
 * Turns each device setting into a call on DeviceApi and keeps no state of its own. Most setters
 * pass a numeric code and the caller's string value to DeviceApi.setByParam; actions with no value
 * use setByCmd; the Wi-Fi name and password have their own DeviceApi calls. Each method returns at
 * once, and the outcome reaches the caller only through the ApiCallback it supplied. Time sync is
 * the only method that chains two device calls.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.eyes.setting.proxy;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {
    private static final String TAG = "SettingProxy.java";

    // 设置视频分辨率
    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        // The value is forwarded unchanged, with no checks here, so the caller must already hold a
        // string the device accepts for this code; the same holds for every setByParam setter
        // below.
        DeviceApi.setByParam(2002, value, callback);
    }

    // 设置自动录制
    public <T extends DeviceResponse> void setAutoRecord(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2012, value, callback);
    }

    // 设置照片分辨率
    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(1002, value, callback);
    }

    // 设置提示音
    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2007, value, callback);
    }

    // 设置录像循环
    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2003, value, callback);
    }

    // 设置碰撞感应
    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, value, callback);
    }

    // 设置WDR（宽动态）
    public <T extends DeviceResponse> void setWDR(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2004, value, callback);
    }

    // 设置水印/时间戳
    public <T extends DeviceResponse> void setWatermark(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2008, value, callback);
    }


    // 设置运动侦测
    public <T extends DeviceResponse> void setMoveObserve(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(2006, value, callback);
    }

    // 设置碰撞报警
    public <T extends DeviceResponse> void setCollisionAlarm(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(8064, value, callback);
    }


    // 设置升级检查
    public <T extends DeviceResponse> void setUpgradeCheck(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(8061, value, callback);
    }

    // 设置故障提醒
    public <T extends DeviceResponse> void setMalfunctionRemind(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(8062, value, callback);
    }

    // 设置电量检测
    public <T extends DeviceResponse> void setDetectBattery(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(6002, value, callback);
    }


    // 统一立即生效的设置
    // 1.格式化卡
    // 2.恢复默认
    // 4.重连Wifi
    // 5.同步时间
    // 6.设置全局wifi SSID
    // 7.设置全局wifi 密码

    // 6.设置全局wifi SSID
    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        // Uses a dedicated DeviceApi method instead of a numeric code, so any encoding of the SSID
        // is left to DeviceApi.
        DeviceApi.setWiFiSSID(value, callback);
    }

    // 7.设置全局wifi 密码
    public <T extends DeviceResponse> void setWifiPwd(String value, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(value, callback);
    }

    // 1.格式化SD卡
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        // Formatting takes no user input, so the fixed value "1" is sent with the code.
        DeviceApi.setByParam(3010, "1", callback);
    }

    // 2.设置恢复默认
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        // setByCmd carries only the code and no value.
        DeviceApi.setByCmd(3011, callback);
    }


    // 4.重连 WIFI 热点
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3018, callback);
    }

    // 5.先同步日期, 同步成功后再同步时间
    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
        // The date is sent first, and the time is sent only once the date call reports success.
        DeviceApi.setDeviceDate(new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // From here the caller's callback receives the result of the time call alone, so
                // onSuccess means both steps succeeded.
                DeviceApi.setDeviceTime(callback);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // If the date fails, the error goes straight to the caller and the time is never
                // sent, so onFailure alone does not tell which step failed.
                callback.onFailure(errorCode, msg);
            }
        });
    }

    // 获取SD卡空间信息
    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback) {
        // Although it reads data, this goes through the same setByCmd path as the action commands,
        // and the space figures arrive in the result passed to the callback.
        DeviceApi.setByCmd(3017, callback);
    }

    // 设置停车模式
    public <T extends DeviceResponse> void setParkingMode(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(6001, value, callback);
    }

    // 设置停车模式下的碰撞感应
    public <T extends DeviceResponse> void setParkGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(8071, value, callback);
    }


    // 设置停车录制
    public <T extends DeviceResponse> void setMoviePark(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(3038, value, callback);
    }
}
