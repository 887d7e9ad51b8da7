package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

/**
 * mstar_oli's Config.cgi commands (this package is a near-copy of mstar_oli), with the two this
 * firmware adds.
 */
public class DeviceApi extends com.quarero.app.dr.mstar_oli.device.DeviceApi {

    /**
     * 获取界面模式（录像预览时为 VIDEO）
     * localapi: http://192.72.1.1/cgi-bin/Config.cgi?action=get&property=UIMode
     */
    public static <T extends DeviceResponse> T getUIMode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("UIMode"), callback);
    }

    /**
     * 关闭辅助线
     * localapi: http://192.72.1.1/cgi-bin/Config.cgi?action=set&Horizon=OFF
     */
    public static <T extends DeviceResponse> T hideCrossLines(ApiCallback<T> callback) {
        return setCommon("Horizon", "OFF", callback);
    }
}
