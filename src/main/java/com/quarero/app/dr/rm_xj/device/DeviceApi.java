/*
 * Static entry points that forward file listing, file deletion and device checks to Adapter,
 * passing the caller's listener through for the result.
 */
package com.quarero.app.dr.rm_xj.device;

import com.quarero.app.dr.rm_xj.device.adapter.Adapter;

public class DeviceApi {

    public static void getFileList(int type, ICallbackListener listener) {
        Adapter.adap4GetFileList(type, listener);
    }


    public static void deleteFile(int fileType, String filePath, ICallbackListener listener) {
        Adapter.adap4DeleteFile(fileType, filePath, listener);
    }


    public static void checkDevice(ICallbackListener listener) {
        Adapter.checkDevice(listener);
    }

}
