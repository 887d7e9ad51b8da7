/*
 * Carries the response class and the sync flag that DeviceHttpEngine reads, plus empty onSuccess
 * and onFailure hooks for subclasses to override; the response class is either given explicitly or
 * found by reflection on the subclass's type argument.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {
    public Class<T> classz;
    public boolean sync;

    @SuppressWarnings("unchecked")
    private void resolveResponseClass() {
        Type superclass = getClass().getGenericSuperclass();

        if (superclass instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            Type type = parameterized.getActualTypeArguments()[0];

            try {
                // Works only for a direct subclass declared with a concrete class argument; for a
                // type variable, as a generic method's T would be, the cast throws, classz becomes
                // null and the engine falls back to a plain DeviceResponse.
                classz = (Class<T>) type;
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }

        }
    }

    public ApiCallback() {
        resolveResponseClass();
        sync = false;
    }

    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
        };
    }

    public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> clz) {
        return new ApiCallback<T>(clz, true) {
        };
    }

    public ApiCallback(boolean sync) {
        this.sync = sync;
        resolveResponseClass();
    }

    public ApiCallback(Class<T> classz, boolean sync) {
        this.classz = classz;
        this.sync = sync;
    }

    public void onFailure(int code, String msg) {

    }

    public void onSuccess(T res) {

    }
}
