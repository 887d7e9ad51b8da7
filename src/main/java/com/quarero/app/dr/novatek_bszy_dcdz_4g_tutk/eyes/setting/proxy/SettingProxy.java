package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.eyes.setting.proxy;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

/**
 * Each method only forwards to DeviceApi with a fixed code and keeps no state. Calls return at
 * once, and results arrive only through the given callback. Setting strings are passed on
 * unchanged, with no null or range check here.
 */
public class SettingProxy {

    private static final String sourceFileName = "SettingProxy.java";

    /**
     * 设置SSID
     *
     * @param setting  SSID
     * @param callback
     */
    public <T extends DeviceResponse> void setWifiSSID(String setting, ApiCallback<T> callback) {
        // SSID and password have their own DeviceApi calls rather than a numeric code.
        DeviceApi.setWiFiSSID(setting, callback);
    }

    /**
     * 设备重新连接WIFI
     *
     * @param callback
     */
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        // This sends a bare command with no value. Factory reset and SD space use the same path.
        DeviceApi.setByCmd(3018, callback);
    }

    /**
     * 设置WiFi密码
     *
     * @param setting  Wifi密码
     * @param callback
     */
    public <T extends DeviceResponse> void setWifiPwd(String setting, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(setting, callback);
    }

    /**
     * 设置水印
     *
     * @param setting  水印
     * @param callback
     */
    public <T extends DeviceResponse> void setWatermark(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(2008, setting, callback);
    }

    /**
     * 设置循环录像
     *
     * @param setting  选项
     * @param callback
     */
    public <T extends DeviceResponse> void setLoopingVideo(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(2003, setting, callback);
    }

    /**
     * 设置故障提醒
     *
     * @param setting  选项
     * @param callback
     */
    public <T extends DeviceResponse> void setMalfunctionRemind(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(8062, setting, callback);
    }

    /**
     * 设置Gsensor灵敏度
     *
     * @param setting  选项
     * @param callback
     */
    public <T extends DeviceResponse> void setGSensor(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(2011, setting, callback);
    }

    /**
     * 格式化SD卡
     *
     * @param callback
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        // The value is always "1". Callers cannot pass their own setting here.
        DeviceApi.setByParam(3010, "1", callback);
    }

    /**
     * 声音提示开关设置
     *
     * @param setting  选项
     * @param callback
     */
    public <T extends DeviceResponse> void setSoundIndicator(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(2007, setting, callback);
    }

    /**
     * 设置WDR开关
     *
     * @param setting  选项
     * @param callback
     */
    public <T extends DeviceResponse> void setWDR(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(2004, setting, callback);
    }

    /**
     * 恢复默认设置
     *
     * @param callback
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(3011, callback);
    }

    /**
     * 自动录像设置
     *
     * @param setting  选项
     * @param callback
     */
    public <T extends DeviceResponse> void setAutoRecord(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(2012, setting, callback);
    }

    /**
     * 同步时间 先设置日期,再设置时间
     *
     * @param callback
     */
    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
        // The date is sent first and the time is sent only after the date call succeeds. If the
        // date fails, its code and message go to the caller and the time is never sent, so the
        // caller gets exactly one result either way. The entity from the date reply is dropped.
        DeviceApi.setDeviceDate(new ApiCallback<T>() {
            @Override
            public void onSuccess(T entity) {
                // The caller's callback receives only the time reply.
                DeviceApi.setDeviceTime(callback);
            }

            @Override
            public void onFailure(int ret, String msg) {
                // This passes on the date failure unchanged, so the caller cannot tell which step
                // failed.
                callback.onFailure(ret, msg);
            }
        });
    }

    /**
     * 获取SD上码流存储空间
     */
    public <T extends DeviceResponse> void getSDSpace(ApiCallback<T> callback) {
        // This is a read, but it goes through the same command path as the other no-value actions,
        // and the space arrives only in the callback entity.
        DeviceApi.setByCmd(3017, callback);
    }

    /**
     * 设置分辨率
     *
     * @param setting
     * @param callback
     */
    public <T extends DeviceResponse> void setVideoRes(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(2002, setting, callback);
    }

    /**
     * 设置照片分辨率
     *
     * @param setting
     * @param callback
     */
    public <T extends DeviceResponse> void setPhotoRes(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(1002, setting, callback);
    }

    /**
     * 设置泊车模式
     *
     * @param setting
     * @param callback
     */
    public <T extends DeviceResponse> void setParkingMode(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(6001, setting, callback);
    }

    /**
     * 设置电池检测
     *
     * @param setting
     * @param callback
     */
    public <T extends DeviceResponse> void setDetectBattery(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(6002, setting, callback);
    }

    /**
     * 设置移动侦测
     *
     * @param setting
     * @param callback
     */
    public <T extends DeviceResponse> void setMoveObserve(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(2006, setting, callback);
    }

    /**
     * 设置轻碰检测
     *
     * @param setting
     * @param callback
     */
    public <T extends DeviceResponse> void setCollisionAlarm(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(8064, setting, callback);
    }

    /**
     * 设置停车录像
     *
     * @param setting
     * @param callback
     * @param <T>
     */
    public <T extends DeviceResponse> void setMoviePark(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(3038, setting, callback);
    }

    /**
     * 设置停车模式的Gsensor
     *
     * @param setting
     * @param callback
     */
    public <T extends DeviceResponse> void setParkGSensor(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(8071, setting, callback);
    }

    /**
     * 设置系统升级检查
     *
     * @param setting
     * @param callback
     * @param <T>
     */
    public <T extends DeviceResponse> void setUpgradeCheck(String setting, ApiCallback<T> callback) {
        DeviceApi.setByParam(8061, setting, callback);
    }
}
