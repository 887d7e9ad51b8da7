/*
 * Carries the expected response type, a sync flag and success and failure hooks for one dash cam
 * command, and every DeviceApi method takes one as its last argument. The response Class is either
 * passed in directly or read from the type argument of an anonymous subclass, which is what the
 * static factories do.
 */
package com.quarero.app.dr.ambarella_qx.device;

import com.quarero.app.dr.ambarella_qx.device.beans.BaseResponse;
import com.quarero.app.dr.ambarella_qx.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 执行行车记录仪相关命令接口的回调
 *
 */
public abstract class ApiCallback<T extends BaseResponse> {
    /**
     * 是否同步调用
     */
    public boolean sync;
    /**
     * 响应的Class对象
     */
    public Class<T> classz;

    /**
     * Must run in an anonymous subclass such as new ApiCallback<DeviceResponse>(){}, otherwise
     * classz stays null.
     */
    public ApiCallback() {
        resolveResponseClass();
        sync = false;
    }

    /**
     * 请求成功的回调
     *
     * @param response 回调信息
     */
    public void onSuccess(T response) {

    }

    /**
     * 请求失败的回调
     *
     * @param errCode err code
     * @param msg     errMsg
     */
    public void onFailure(int errCode, String msg) {

    }

    /**
     * 异步调用此api接口
     */
    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
    }

    /**
     * 同步调用此api接口
     */
    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
        };
    }

    public static <T extends BaseResponse> ApiCallback<T> sync(Class<T> clazz) {
        return new ApiCallback<T>(clazz, true) {
        };
    }

    /**
     * 默认的构造方法,用于解析泛型对象，用户不能传Response对象
     *
     * @param sync 是否同步
     */
    public ApiCallback(boolean sync) {
        this.sync = sync;
        resolveResponseClass();
    }

    public ApiCallback(Class<T> clazz, boolean sync) {
        classz = clazz;
        this.sync = sync;
    }

    @SuppressWarnings("unchecked")
    private void resolveResponseClass() {
        // For new ApiCallback<DeviceResponse>(true){}, the generic superclass is
        // ApiCallback<DeviceResponse>, so classz becomes DeviceResponse.class.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) superClass;
            Type type = parameterizedType.getActualTypeArguments()[0];
            try {
                // A type-variable argument, as in an anonymous ApiCallback<T>, fails this runtime
                // Class cast and leaves classz null. For that reason sync(Class) passes the class
                // explicitly.
                classz = (Class<T>) type;
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }
        }
    }
}
