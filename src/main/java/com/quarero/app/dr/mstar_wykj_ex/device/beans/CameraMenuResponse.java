/*
 * Reads the camera's current menu values from Java properties text and copies each known
 * Camera.Menu key into its own public String field. cusParse loads the text into a Properties
 * object and then looks each key up. A key that is absent from the text leaves its field null.
 */
package com.quarero.app.dr.mstar_wykj_ex.device.beans;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CameraMenuResponse extends DeviceResponse {
    public String wifiOffTime;
    public String fwVersion;
    public String gsensor;
    public String imageRes;
    public String videoRes;
    public String mtd;
    public String awb;
    public String upsideDown;
    public String powerSaving;
    public String tVmode;
    public String ev;
    public String flicker;
    public String loopingVideo;
    public String soundIndicator;

    @Override
    public void cusParse(String props) {
        Properties p = new Properties();
        InputStream ins = null;
        try {
            ins = new ByteArrayInputStream(props.getBytes());
            p.load(ins);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }

        // Property lookups are case-sensitive, so each key must match the device's spelling
        // exactly, including the lowercase upsideDown.
        this.wifiOffTime  = p.getProperty("Camera.Menu.WifiOffTime");
        this.fwVersion    = p.getProperty("Camera.Menu.FWversion");
        this.gsensor      = p.getProperty("Camera.Menu.GSensor");
        this.imageRes     = p.getProperty("Camera.Menu.ImageRes");
        this.videoRes     = p.getProperty("Camera.Menu.VideoRes");
        this.loopingVideo = p.getProperty("Camera.Menu.LoopingVideo");
        this.mtd          = p.getProperty("Camera.Menu.MTD");
        this.awb          = p.getProperty("Camera.Menu.AWB");
        this.upsideDown   = p.getProperty("Camera.Menu.upsideDown");
        // The prompt-sound value arrives under the Audio key, the same name SettingProxy sends
        // when changing it.
        this.soundIndicator = p.getProperty("Camera.Menu.Audio");
        this.powerSaving  = p.getProperty("Camera.Menu.PowerSaving");
        this.tVmode = p.getProperty("Camera.Menu.TVSystem");
        this.ev           = p.getProperty("Camera.Menu.EV");
        this.flicker      = p.getProperty("Camera.Menu.Flicker");
    }
}
