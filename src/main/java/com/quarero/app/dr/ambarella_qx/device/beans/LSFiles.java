/*
 * Listing reply holding raw key-value maps in listing and typed entries in fileInfos.
 */
package com.quarero.app.dr.ambarella_qx.device.beans;

import java.util.HashMap;
import java.util.List;

public class LSFiles extends DeviceResponse {

    public List<HashMap<String, String>> listing;
    public List<FileInfo> fileInfos;
}
