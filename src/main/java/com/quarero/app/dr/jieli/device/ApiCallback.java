/*
 * Base callback for device requests whose onSuccess and onFailure do nothing until overridden; the
 * public sync flag, false by default, is set through a constructor or the sync()/async()
 * factories.
 */
package com.quarero.app.dr.jieli.device;

import com.quarero.app.dr.jieli.device.beans.DeviceResponse;

public abstract class ApiCallback {
    public boolean sync;

    public ApiCallback() {
        this.sync = false;
    }

    public ApiCallback(boolean sync) {
        this.sync = sync;
    }

    public static ApiCallback sync() {
        return new ApiCallback(true) {
        };
    }

    public static ApiCallback async() {
        return new ApiCallback(false) {
        };
    }

    public void onSuccess(DeviceResponse response) {
    }

    public void onFailure(int code, String message) {
    }
}
