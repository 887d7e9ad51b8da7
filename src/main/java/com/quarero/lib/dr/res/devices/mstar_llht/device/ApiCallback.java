/*
 * Carries a request's sync flag and the response class that DeviceHttpEngine instantiates and
 * parses into, and receives async results through onSuccess and onFailure. The class comes by
 * reflection from the type argument of an anonymous subclass, as in the factories, or is passed in
 * directly.
 */
package com.quarero.lib.dr.res.devices.mstar_llht.device;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse709;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {
    public boolean sync;
    public Class<T> classz;

    public ApiCallback() {
        resolveResponseClass();
        sync = false;
    }

    // reads the response type from the type argument of the subclass's generic superclass
    private void resolveResponseClass() {
        Type superclass = getClass().getGenericSuperclass();
        // Only a directly parameterized superclass is read; for any other subclass shape classz
        // stays null, and the engine then falls back to a plain DeviceResponse.
        if (superclass instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            try {
                // If the argument is a type variable rather than a class, this cast throws and
                // classz becomes null.
                Class<T> retClass = (Class<T>) argument;
                classz = retClass;
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }
        }

    }

    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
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
     * Inside a generic method the type argument is the variable T, not a class, so the class is
     * passed in and reflection is skipped.
     */
    public static <T extends DeviceResponse> ApiCallback<T> sync(final Class<T> clazz) {
        return new ApiCallback<T>(clazz, true) {
        };
    }

    public ApiCallback(boolean sync) {
        this.sync = sync;
        resolveResponseClass();
    }

    public ApiCallback(Class<T> responseType, boolean sync) {
        classz = responseType;
        this.sync = sync;
    }

    public void onFailure(int status, String errorMsg) {
    }

    public void onSuccess(T response) {
    }
}
