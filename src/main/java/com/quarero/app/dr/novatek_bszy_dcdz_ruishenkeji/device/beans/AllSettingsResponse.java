package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * mstar_oli's settings dump, with the settings this firmware adds; any key absent from the dump
 * leaves its field null.
 */
public class AllSettingsResponse extends com.quarero.app.dr.mstar_oli.device.beans.AllSettingsResponse {

    public String imageRes;

    public String loopingVideo;
    /**
     * 电瓶电压检测
     */
    public String voltageDetect;

    public String wDR;
    /**
     * 辅助线
     */
    public String horizon;

    /**
     * The cross lines show on the live picture while Horizon is ON.
     */
    public boolean horizonShow() {
        return "ON".equals(horizon);
    }

    @Override
    public void cusParse(String value) {
        super.cusParse(value);
        Properties properties = new Properties();
        try {
            properties.load(new ByteArrayInputStream(value.getBytes()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageRes = properties.getProperty("Camera.Menu.ImageRes");
        loopingVideo = properties.getProperty("Camera.Menu.LoopingVideo");
        voltageDetect = properties.getProperty("Camera.Menu.VoltageDetect");
        wDR = properties.getProperty("Camera.Menu.WDR");
        horizon = properties.getProperty("Camera.Menu.Horizon");
    }
}
