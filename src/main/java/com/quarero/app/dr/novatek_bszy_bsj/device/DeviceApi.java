package com.quarero.app.dr.novatek_bszy_bsj.device;

import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

/**
 * The common Novatek commands plus the camera count (8100, Value = number of cameras).
 */
public class DeviceApi extends com.quarero.lib.dr.res.devices.novatek.device.DeviceApi {

    public static <T extends DeviceResponse> T getCameraCounts(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(8100, callback);
    }
}
