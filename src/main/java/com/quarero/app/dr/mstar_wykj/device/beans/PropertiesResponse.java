/*
 * Loads the device's key=value text with java.util.Properties and copies the G-sensor value, Wi-Fi
 * SSID and key, and firmware version into public fields. As a side effect it sets
 * DeviceKit.rtspLive to the live RTSP URL. It also sets isNewChipset from the firmware version
 * prefix.
 */
package com.quarero.app.dr.mstar_wykj.device.beans;

import android.text.TextUtils;

import com.quarero.app.dr.mstar_wykj.device.DeviceKit;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesResponse extends DeviceResponse {

    public String gsensor;
    public String ssid;
    public String password;
    public String fwVersion;
    public boolean isNewChipset = false;

    @Override
    public void cusParse(String content) {
        Properties result = new Properties();
        InputStream is = null;
        // If load throws an IOException, the Properties keep whatever was read before the error,
        // so any lookup below may return null.
        try {
            is = new ByteArrayInputStream(content.getBytes());
            result.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        //解析属性
        gsensor = result.getProperty("GSensor");
        ssid = result.getProperty("Net.WIFI_AP.SSID");
        password = result.getProperty("Net.WIFI_AP.CryptoKey");
        fwVersion = result.getProperty("FWversion");
        // Falls back to the Camera.Menu key when FWversion is absent.
        if (fwVersion == null) {
            fwVersion = result.getProperty("Camera.Menu.FWversion");
        }
        // The key defaults to "0", which gives a URL ending in "/liveRTSP/av0".
        String rtspId = result.getProperty("Camera.Preview.RTSP.av", "0");
        DeviceKit.rtspLive = DeviceKit.getRTSPPrefix() + "/liveRTSP/av" + rtspId;
        // isNewChipset stays false when the version is null or empty.
        if (!TextUtils.isEmpty(fwVersion)) {
            isNewChipset = fwVersion.startsWith("862x");
        }
    }
}
