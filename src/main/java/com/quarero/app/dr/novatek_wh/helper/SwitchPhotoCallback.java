/*
 * Continues the photo flow once photo mode is reached by taking the photo through DrCallbackImpl;
 * a failed switch is reported and closed with after().
 */
package com.quarero.app.dr.novatek_wh.helper;

import com.quarero.lib.dr.res.utils.DrHelper;

public class SwitchPhotoCallback extends DrHelper.CommandCallback {
    private final SdStatusCallback owner;

    public SwitchPhotoCallback(SdStatusCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(String errorString) {
        owner.callback.onFailure(errorString);
        owner.callback.after();
    }

    @Override
    public void onSuccess() {
        DrCallbackImpl.invokeTakePhoto(owner.impl, owner.callback);
    }
}
