/*
 * Wraps another ApiCallback so that each success or failure is passed on to it only after the
 * delivering thread sleeps for a fixed number of milliseconds. The wrapped callback and the delay
 * are public fields read at delivery time, so changing them after construction affects later
 * results.
 */
package com.quarero.app.dr.mstar_xsy.device;

import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

/**
 * @Description 延迟调用
 */
public class DelayApiCallback<T extends DeviceResponse> extends ApiCallback<T> {

    public ApiCallback<T> callback;
    public long delay;

    public DelayApiCallback(ApiCallback<T> callback, long delay) {
        this.callback = callback;
        this.delay = delay;
    }

    /**
     * If the sleep is interrupted, the stack trace is printed and the interrupt status is left
     * cleared by Thread.sleep. The caller then forwards the result without waiting out the full
     * delay.
     */
    public void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int code, String des) {
        sleep(delay);
        callback.onFailure(code, des);
    }

    @Override
    public void onSuccess(T response) {
        sleep(delay);
        callback.onSuccess(response);
    }

}
