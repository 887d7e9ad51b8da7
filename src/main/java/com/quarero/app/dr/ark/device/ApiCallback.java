/*
 * Defines how a device request is answered: which response class to create and whether the call
 * blocks. The class comes from an explicit argument or, for anonymous subclasses, from the generic
 * type argument. DeviceHttpEngine creates responses from this class and, for asynchronous calls,
 * invokes onSuccess or onFailure.
 */
package com.quarero.app.dr.ark.device;

import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {

    public Class<T> classz;
    public boolean sync;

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
        parseTypeArgument();
    }

    public ApiCallback(Class<T> clz, boolean sync) {
        this.classz = clz;
        this.sync = sync;
    }

    public ApiCallback() {
        parseTypeArgument();
        this.sync = false;
    }

    // 从子类声明的泛型父类中取出响应类型
    private void parseTypeArgument() {
        Type genType = getClass().getGenericSuperclass();
        // A subclass with no type argument leaves classz null; DeviceHttpEngine then falls back to
        // a plain DeviceResponse.
        if (genType instanceof ParameterizedType) {
            Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            try {
                // The cast is checked only against Class, so a type variable or parameterized
                // argument throws ClassCastException here and classz ends up null.
                classz = (Class<T>) type;
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }
        }
    }

    public void onFailure(int errorCode, String msg) {

    }

    public void onSuccess(T res) {

    }
}
