/*
 * Receives either a TimaResponse on success or an error code with a message.
 */
package com.quarero.app.dr.rm_xj.device;

import com.quarero.app.dr.rm_xj.device.beans.TimaResponse;

public interface ICallbackListener {
    void onSuccess(TimaResponse response);
    void onFailure(int code, String message);
}
