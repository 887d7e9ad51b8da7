/*
 * Turns a device's settings reply, written as Java properties text, into public string fields and
 * a few derived flags. cusParse loads the text into a Properties object and closes the stream,
 * then applyProperties copies each "Camera.Menu.*" key into its field, leaving null for any key
 * that is absent. isParkingGuard, isMultCam, switchCams and slowDeviceMode are computed from those
 * raw values. Entries are appended to whatever switchCams already holds.
 */
package com.quarero.app.dr.mstar_oli.device.beans;

import android.text.TextUtils;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AllSettingsResponse extends DeviceResponse {


    /**
     * Stays true unless a numeric PlayBackMode of 1 or less is read.
     */
    public boolean isMultCam = true;
    public boolean isParkingGuard = true;
    public List<String> switchCams = new ArrayList<>();
    public boolean slowDeviceMode = false;
    public String flicker;
    public String videoRes;
    public String videoClipTime;
    public String soundRecord;
    public String volume;
    public String imei;
    public String edog;
    /**
     * 语音识别
     */
    public String speechRecognition;
    /**
     * 时间戳
     */
    public String recStamp;
    /**
     * 延时摄影
     */
    public String timelapse;
    /**
     * 停车监控
     */
    public String parkingGuard;

    public String timelapsePowerOff;
    /**
     * 碰撞灵敏度
     */
    public String gSensor;
    /**
     * 镜像翻转
     */
    public String mirrorFlip;
    /**
     * 回放模式
     */
    public String playBackMode;
    /**
     * 后摄状态
     */
    public String rearStarus;

    public String iccid;

    public String fwVersion;

    public String ssid;

    public String password;

    private void applyProperties(Properties p) {
        flicker = p.getProperty("Camera.Menu.Flicker");
        videoRes = p.getProperty("Camera.Menu.VideoRes");
        videoClipTime = p.getProperty("Camera.Menu.VideoClipTime");
        soundRecord = p.getProperty("Camera.Menu.SoundRecord");
        volume = p.getProperty("Camera.Menu.Volume");
        imei = p.getProperty("Camera.Menu.IMEI");
        iccid = p.getProperty("Camera.Menu.ICCID");
        edog = p.getProperty("Camera.Menu.Edog");
        speechRecognition = p.getProperty("Camera.Menu.SpeechRecognition");
        recStamp = p.getProperty("Camera.Menu.RecStamp");
        timelapse = p.getProperty("Camera.Menu.Timelapse");
        parkingGuard = p.getProperty("Camera.Menu.ParkingGuard");
        // This is computed before the fallback key is tried, so a value found only under
        // ParkingMonitor still leaves isParkingGuard false.
        isParkingGuard = (parkingGuard != null);
        if (parkingGuard == null) {
            // older firmware reports the setting under another key
            parkingGuard = p.getProperty("Camera.Menu.ParkingMonitor");
        }
        timelapsePowerOff = p.getProperty("Camera.Menu.TimelapsePowerOff");
        gSensor = p.getProperty("Camera.Menu.GSensor");
        mirrorFlip = p.getProperty("Camera.Menu.MirrorFlip");
        playBackMode = p.getProperty("Camera.Menu.PlayBackMode");
        // Integer.parseInt throws on null or non-numeric text, which leaves isMultCam unchanged.
        // For example, "2" keeps it true and "1" or "0" clears it.
        try {
            int cam = Integer.parseInt(playBackMode);
            if (cam <= 1) {
                isMultCam = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rearStarus = p.getProperty("Camera.Menu.RearStarus");
        // "ON" means front and rear, and "OFF" adds nothing. Any other text is read as
        // case-sensitive letters, so "FR" gives front and rear, and "FMR" gives front, mid and
        // rear.
        if (!TextUtils.isEmpty(rearStarus)) {
            if ("ON".equals(rearStarus)) {
                switchCams.add("front");
                switchCams.add("rear");
            } else if ("OFF".equals(rearStarus)) {

            } else {
                if (rearStarus.contains("F")) switchCams.add("front");
                if (rearStarus.contains("M")) switchCams.add("mid");
                if (rearStarus.contains("R")) switchCams.add("rear");
            }
        }
        String deviceType = p.getProperty("Camera.Menu.DeviceType");
        // True when DeviceType is missing or empty.
        slowDeviceMode = TextUtils.isEmpty(deviceType);
    }

    @Override
    public void cusParse(String value) {
        Properties p = new Properties();
        InputStream inStream = null;
        try {
            // getBytes uses the platform charset while Properties.load reads ISO-8859-1. A null
            // value throws NullPointerException, which is not caught here. After an IOException,
            // whatever was loaded is still applied.
            inStream = new ByteArrayInputStream(value.getBytes());
            p.load(inStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }

        applyProperties(p);
    }
}
