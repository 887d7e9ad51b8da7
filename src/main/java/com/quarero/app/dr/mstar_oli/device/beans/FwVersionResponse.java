/*
 * Reads the firmware version under either key spelling. It splits the value at '$', or at '@' when
 * '$' yields fewer than two parts, into a main version and an extension string. The extension
 * string is then decoded by Exts. The defaults are "N/a" and "".
 */
package com.quarero.app.dr.mstar_oli.device.beans;

import android.text.TextUtils;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class FwVersionResponse extends DeviceResponse {

    public String ver;
    public String extsVer;
    public Exts exts;

    @Override
    public void cusParse(String value) {
        String content = DeviceResponse.parseValue(value, "FWversion=");
        if (TextUtils.isEmpty(content))
            content = DeviceResponse.parseValue(value, "FWVersion=");
        if (!TextUtils.isEmpty(content)) {
            // For example, "V1.2$0120" gives ver "V1.2" and extsVer "0120", and any parts after
            // the second are ignored.
            String[] contents = content.split("\\$");
            if (contents.length < 2)
                contents = content.split("@");
            if (contents.length >= 2) {
                ver = contents[0];
                extsVer = contents[1];
            } else {
                ver = content;
            }
        }
        if (ver == null)
            ver = "N/a";
        if (extsVer == null)
            extsVer = "";

        // exts is always created, and an empty extsVer leaves every field at -1.
        exts = new Exts(extsVer);
    }

}
