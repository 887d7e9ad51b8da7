/*
 * Reads the Camera.Preview.RTSP.av property from a reply in properties format into line, using "0"
 * when the property is absent.
 */
package com.quarero.lib.dr.res.devices.mstar.device.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <pre>
 *      Camera.Preview.RTSP.av
 *          line, 缺省为"0"
 * @see #line
 * </pre>
 */
public class RtspAVResponse extends DeviceResponse {
    public String line;

    public RtspAVResponse() {
    }

    @Override
    public void cusParse(String response) {
        Properties properties = new Properties();
        InputStream in = null;

        try {
            in = new ByteArrayInputStream(response.getBytes());
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        // This is called even after a failed load, so an empty or partly loaded Properties object
        // still produces a value through the default.
        applyProperties(properties);
    }

    /**
     * 应用配置到本对象.
     */
    private void applyProperties(Properties properties) {
        // The default "0" applies whenever the key is missing, including replies that carry only a
        // status code.
        line = properties.getProperty("Camera.Preview.RTSP.av", "0");
    }
}
