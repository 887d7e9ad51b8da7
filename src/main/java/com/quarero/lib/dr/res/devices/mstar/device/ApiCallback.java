/*
 * Carries the response class and the sync flag that DeviceHttpEngine.action reads to build the
 * response object and to choose between a blocking and a queued request; onSuccess and onFailure
 * are called only on the queued path.
 */
package com.quarero.lib.dr.res.devices.mstar.device;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse709;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {

    public boolean sync;
    public Class<T> classz;

    /**
     * The no-argument and boolean constructors read T from the generic superclass, so they find it
     * only when called through a subclass that names a concrete type, as the empty anonymous
     * bodies in the factory methods do.
     */
    public ApiCallback() {
        resolveResponseClass();
        this.sync = false;
    }

    public ApiCallback(boolean sync) {
        this.sync = sync;
        resolveResponseClass();
    }

    /**
     * Takes the response class directly and skips the reflective lookup.
     */
    public ApiCallback(Class<T> classT, boolean sync) {
        this.classz = classT;
        this.sync = sync;
    }


    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
        };
    }

    public static <Y extends DeviceResponse> ApiCallback<Y> sync(Class<Y> classz) {
        return new ApiCallback<Y>(classz, true) {
        };
    }

    public static ApiCallback sync709() {
        return new ApiCallback<DeviceResponse709>(true) {
        };
    }


    // 从匿名子类的泛型参数中取出响应类型
    private void resolveResponseClass() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type trueType = ((ParameterizedType) type).getActualTypeArguments()[0];
            try {
                this.classz = (Class<T>) trueType;
            } catch (Exception e) {
                e.printStackTrace();
                this.classz = null;
            }
        }
    }

    public void onSuccess(T response) {
    }

    public void onFailure(int errorCode, String errorMsg) {
    }
}
