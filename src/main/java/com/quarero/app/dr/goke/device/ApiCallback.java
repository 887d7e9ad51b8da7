/*
 * Carries the response class and the sync flag that DeviceHttpEngine.action reads to choose
 * between a blocking request and a queued one, plus the success and failure hooks used by queued
 * requests. The response class is either passed in or read from the anonymous subclass's type
 * argument, which is why every factory creates an empty anonymous subclass.
 */
package com.quarero.app.dr.goke.device;

import com.quarero.app.dr.goke.device.bean.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 当前设备的通讯的回调
 */
public abstract class ApiCallback<T extends DeviceResponse> {
    /**
     * 接口的返回类型
     */
    public Class<T> classz;
    /**
     * 是否是同步
     */
    public boolean sync;

    /**
     * 异步接口无需返回数据类型
     */
    public ApiCallback() {
        resolveResponseClass();
        sync = false;
    }

    /**
     * 同步接口需要返回数据类型
     */
    public ApiCallback(Class<T> classz, boolean sync) {
        this.classz = classz;
        this.sync = sync;
    }

    public ApiCallback(boolean sync) {
        this.sync = sync;
        resolveResponseClass();
    }

    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
            //什么接口都不需要回传
        };
    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
            //什么接口都不需要回传
        };
    }

    public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> classz) {
        return new ApiCallback<T>(classz, true) {
            //需要返回数据类型
        };
    }

    /**
     * 从子类的泛型参数中取得返回类型
     */
    private void resolveResponseClass() {
        Type type = getClass().getGenericSuperclass();
        // A raw anonymous subclass has no parameterized superclass, so classz stays null and
        // action falls back to a plain DeviceResponse.
        if (type instanceof ParameterizedType) {
            Type actualType = ((ParameterizedType) type).getActualTypeArguments()[0];
            try {
                // If the type argument is a type variable rather than a class, this cast throws,
                // and classz is set to null.
                classz = (Class<T>) actualType;
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }
        }
    }

    public void onSuccess(T response) {

    }

    public void onFailure(int errorCode, String errorMsg) {

    }

}
