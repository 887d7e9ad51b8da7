/*
 * Holds the settings and result hooks for one device request. The sync flag chooses between a
 * blocking call and a queued one. classz names the response type that the engine creates by
 * reflection. onSuccess and onFailure receive only queued results. The static factories build
 * ready-made anonymous subclasses.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {

    public Class<T> classz;
    public boolean sync;

    @SuppressWarnings("unchecked")
    public ApiCallback() {
        // 通过反射得到泛型参数
        resolveResponseClass();
        sync = false;
    }

    public ApiCallback(boolean sync) {
        this.sync = sync;
        resolveResponseClass();
    }

    @SuppressWarnings("unchecked")
    public ApiCallback(Class<T> classz, boolean sync) {
        this.classz = classz;
        this.sync = sync;
    }

    /**
     * Needs a subclass written with a concrete argument: new ApiCallback<DeviceResponse>(true){}
     * gives DeviceResponse.class. A type-variable argument fails the cast, and a raw subclass
     * skips the branch; both leave classz null.
     */
    private void resolveResponseClass() {
        // 通过反射得到泛型参数
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] pts = ((ParameterizedType) type).getActualTypeArguments();
            try {
                classz = (Class) pts[0];
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }
        }
    }

    public void onSuccess(T response) {
    }

    public void onFailure(int code, String message) {
    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
        };
    }

    /**
     * Passes the class explicitly, because here the anonymous subclass's type argument is the
     * variable T and reflection could not resolve it.
     */
    public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> classz) {
        return new ApiCallback<T>(classz, true) {
        };
    }

    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
    }
}
