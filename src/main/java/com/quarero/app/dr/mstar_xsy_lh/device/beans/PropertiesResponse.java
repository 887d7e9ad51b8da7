/*
 * Reads a device reply in Java properties format (key=value lines) and takes the firmware version
 * from it. As a side effect it points the shared DeviceKit.rtspLive at the live stream named by
 * Camera.Preview.RTSP.av. Other menu keys stay readable through parseProperites.
 */
package com.quarero.app.dr.mstar_xsy_lh.device.beans;

import com.quarero.app.dr.mstar_xsy_lh.device.DeviceKit;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesResponse extends DeviceResponse {

    public String fwVersion;
    public String ssid;
    public String password;

    private Properties properties;

    private void loadProperties(){
        fwVersion = properties.getProperty("FWversion");
        if(fwVersion == null){
            fwVersion = properties.getProperty("Camera.Menu.FWversion");
        }
        // A missing key defaults to "0", so the URL ends in "/liveRTSP/av0"; a value of "1" gives
        // "/liveRTSP/av1".
        String avid = properties.getProperty("Camera.Preview.RTSP.av", "0");
        DeviceKit.rtspLive = DeviceKit.getRTSPPrefix() + "/liveRTSP/av" + avid;
    }

    @Override
    public void cusParse(String html) {
        properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(html.getBytes());
            // Properties.load on a stream reads bytes as ISO-8859-1; a load error is only printed,
            // and loadProperties still runs on whatever was read.
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        loadProperties();
    }

    /**
     * Looks up "Camera.Menu." + field, so "Videores" reads "Camera.Menu.Videores"; returns ""
     * before cusParse has run or when the key is absent.
     */
    public String parseProperites(String field){
        if(properties == null){
            return "";
        }
        return properties.getProperty("Camera.Menu." + field, "");
    }

}
