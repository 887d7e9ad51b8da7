package com.quarero.lib.dr.res.devices.mstar.device.beans;

/**
 * 通用响应结果包装.
 *
 * @see DeviceResponse <pre>
 *      属性存放相应cgi结果的key-value
 *
 * @see #parse(String)
 * @see #sd1
 * </pre>
 */
public class GetSDResponse extends DeviceResponse {
    public boolean sd1;

    @Override
    public void cusParse(String response) {
        // True only when the value after the first "=" is exactly "SD1". Any other or missing
        // value gives false.
        sd1 = parseValue(response, "=").equals("SD1");
    }
}
