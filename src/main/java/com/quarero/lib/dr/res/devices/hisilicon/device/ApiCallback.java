/*
 * Carries, for each device request, whether it runs blocking or queued and which DeviceResponse
 * subclass to build for the reply. It receives the outcome through onSuccess and onFailure, which
 * do nothing unless overridden. The response class comes either from an explicit argument or from
 * the type argument written on the subclass.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device;

import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {

    public boolean sync;
    public Class<T> classz;

    public ApiCallback() {
        resolveClass();
        this.sync = false;
    }

    public ApiCallback(boolean sync) {
        this.sync = sync;
        resolveClass();
    }

    public ApiCallback(Class<T> classz, boolean sync) {
        this.classz = classz;
        this.sync = sync;
    }

    // Takes the response class from the subclass's generic type argument
    private void resolveClass() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type t = ((ParameterizedType) type).getActualTypeArguments()[0];
            try {
                // A type argument that is a type variable or a parameterized type is not a Class,
                // so the cast throws and classz stays null; callers then fall back to a plain
                // DeviceResponse.
                classz = (Class) t;
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }
        }
    }

    public void onSuccess(T response) {

    }

    public void onFailure(int status, String msg) {

    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
        };
    }

    public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> classz) {
        return new ApiCallback<T>(classz, true) {
        };
    }

    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
    }

}
