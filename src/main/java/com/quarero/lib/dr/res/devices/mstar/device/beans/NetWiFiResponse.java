/*
 * Reads the Wi-Fi access-point name and key from a reply in properties format. cusParse loads the
 * text with java.util.Properties, and applyProperties then copies two keys into the fields.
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
public class NetWiFiResponse extends DeviceResponse {
    public String ssid;
    public String password;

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

        // This runs even after a load error, so any key that was not read leaves its field null.
        applyProperties(properties);
    }

    /**
     * 应用配置到本对象.
     */
    private void applyProperties(Properties properties) {
        // When the key is absent from the reply, getProperty returns null and the field is set to
        // null.
        ssid = properties.getProperty("Net.WIFI_AP.SSID");
        password = properties.getProperty("Net.WIFI_AP.CryptoKey");
    }


}
