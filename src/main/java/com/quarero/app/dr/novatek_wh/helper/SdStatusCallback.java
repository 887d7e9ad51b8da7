/*
 * Handles the SD status reply in the photo flow started by DrCallbackImpl.takePhoto. It keeps the
 * DrCallbackImpl and the caller's callback in public fields so that SwitchPhotoCallback can
 * continue the chain.
 */
package com.quarero.app.dr.novatek_wh.helper;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.DrHelper;

public class SdStatusCallback extends ApiCallback<DeviceResponse> {
    public final DrCallbackImpl impl;
    public final DrHelper.CommandCallback callback;

    public SdStatusCallback(DrCallbackImpl impl, DrHelper.CommandCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void onFailure(int errorCode, String errorString) {
        LogUtils.d("DrCallbackImpl", "GetSdCardStatus Failed:" + errorString);
        callback.onFailure(errorString);
    }

    @Override
    public void onSuccess(DeviceResponse result) {
        // A positive value means a usable card. before() is called only on this path, and every
        // later branch of the chain ends with after().
        if (result.value > 0) {
            callback.before();
            // switch to photo mode, then take the picture and go back to movie mode
            impl.switchModePhoto(new SwitchPhotoCallback(this));
        } else {
            NovaErrorKit.parse(-100);
            callback.onFailure(null);
        }
    }
}
