/*
 * Turns a camera menu reply body into field values: cusParse loads the text into a Properties
 * table, then applyProperties copies nineteen fixed Camera.Menu keys into the public string
 * fields. Values stay raw strings with no conversion or checks, and each parse overwrites every
 * field, with null where a key is missing.
 */
package com.quarero.lib.dr.res.devices.mstar.device.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 通用响应结果包装.
 *
 * @see DeviceResponse <pre>
 *      属性存放相应cgi结果的key-value
 *
 * @see #parse(String)
 * </pre>
 */
public class CameraMenuResponse extends DeviceResponse {
    /**
     * Each field holds the raw text of one Camera.Menu key from the most recent parse.
     */
    public String fwVersion;
    public String gsensor;
    public String imageRes;
    public String videoRes;
    public String loopingVideo;
    public String mtd;
    public String awb;
    public String upsideDown;
    public String soundIndicator;
    public String powerSaving;
    public String tVmode;
    public String ev;
    public String flicker;
    public String soundRecord;
    public String timelapse;
    public String timelapseTime;
    public String voiceSwitch;
    public String dateLogoStamp;
    public String powerOnGSensor;

    public CameraMenuResponse() {
    }

    /**
     * The body is read as Java properties text, so "Camera.Menu.X=value" lines map to fields. A
     * key absent from the body leaves its field null.
     */
    @Override
    public void cusParse(String response) {
        Properties properties = new Properties();
        InputStream in = null;

        try {
            in = new ByteArrayInputStream(response.getBytes());
            properties.load(in);
        } catch (IOException e) {
            // After a read failure, parsing continues with whatever keys were loaded before the
            // error.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        // Runs even after a failed load, so missing keys reset their fields to null instead of
        // keeping earlier values.
        applyProperties(properties);
    }

    /**
     * 应用配置到本对象.
     */
    private void applyProperties(Properties properties) {
        // Lookups are case-sensitive, so for example Camera.Menu.upsideDown matches only that
        // exact spelling.
        fwVersion = properties.getProperty("Camera.Menu.FWversion");
        gsensor = properties.getProperty("Camera.Menu.GSensor");
        imageRes = properties.getProperty("Camera.Menu.ImageRes");
        videoRes = properties.getProperty("Camera.Menu.VideoRes");
        loopingVideo = properties.getProperty("Camera.Menu.LoopingVideo");
        mtd = properties.getProperty("Camera.Menu.MTD");
        awb = properties.getProperty("Camera.Menu.AWB");
        upsideDown = properties.getProperty("Camera.Menu.upsideDown");
        soundIndicator = properties.getProperty("Camera.Menu.SoundIndicator");
        powerSaving = properties.getProperty("Camera.Menu.PowerSaving");
        // The TVSystem key fills tVmode.
        tVmode = properties.getProperty("Camera.Menu.TVSystem");
        ev = properties.getProperty("Camera.Menu.EV");
        flicker = properties.getProperty("Camera.Menu.Flicker");
        soundRecord = properties.getProperty("Camera.Menu.SoundRecord");
        timelapse = properties.getProperty("Camera.Menu.Timelapse");
        timelapseTime = properties.getProperty("Camera.Menu.TimelapseTime");
        voiceSwitch = properties.getProperty("Camera.Menu.VoiceSwitch");
        dateLogoStamp = properties.getProperty("Camera.Menu.DateLogoStamp");
        powerOnGSensor = properties.getProperty("Camera.Menu.PowerOnGSensor");
    }

}
