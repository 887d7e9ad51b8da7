package com.quarero.lib.dr.res.devices.mstar.device.beans;

/**
 * @see DeviceResponse <pre>
 *      属性存放相应cgi结果中"="后的值
 * @see #soundIndicator
 * </pre>
 *
 */
public class SoundIndicatorResponse extends DeviceResponse {
    public String soundIndicator;

    @Override
    public void cusParse(String response) {
        // The value after the first "=" up to the end of that line, or "" when there is none.
        soundIndicator = parseValue(response, "=");
    }

}
