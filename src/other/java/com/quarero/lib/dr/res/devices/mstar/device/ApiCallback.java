/*
 * Describes how a device request runs and where its result goes. The sync flag chooses between a
 * blocking call whose parsed response is returned and a queued call that reports through onSuccess
 * or onFailure. classz names the response type the engine instantiates, and the static factories
 * build anonymous subclasses so that type can be read back by reflection.
 */
package com.quarero.lib.dr.res.devices.mstar.device;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse709;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {
    /**
     * Response class the engine instantiates; stays null when none could be found, and the engine
     * then falls back to a plain DeviceResponse.
     */
    public Class<T> classz;
    public boolean sync;

    public ApiCallback() {
        this.initResponseClass();
        this.sync = false;
    }

    public ApiCallback(boolean sync) {
        this.sync = sync;
        this.initResponseClass();
    }

    public ApiCallback(Class<T> classz, boolean sync) {
        this.classz = classz;
        this.sync = sync;
    }

    /**
     * Reads T from the anonymous subclass's generic superclass, so new
     * ApiCallback<DeviceResponse709>(true){} yields DeviceResponse709.class; a type-variable
     * argument fails the cast and leaves classz null.
     */
    private void initResponseClass() {
        Type superclass = this.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type type = ((ParameterizedType)superclass).getActualTypeArguments()[0];
            try {
                this.classz = (Class)type;
            } catch (Exception e) {
                e.printStackTrace();
                this.classz = null;
            }
        }

    }

    public void onSuccess(T t) {
    }

    public void onFailure(int resultCode, String msg) {
    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
        };
    }

    public static ApiCallback sync709() {
        return new ApiCallback<DeviceResponse709>(true) {
        };
    }

    /**
     * Inside this generic method the anonymous subclass's type argument is only the variable T, so
     * the class is passed in rather than read by reflection.
     */
    public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> tClass) {
        return new ApiCallback<T>(tClass, true) {
        };
    }

    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
    }
}
