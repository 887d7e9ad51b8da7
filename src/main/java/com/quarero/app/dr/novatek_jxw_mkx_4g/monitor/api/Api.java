/*
 * Builds one shared Retrofit client that sends requests to a host read from TimaConfig, and
 * exposes one method per remote operation. Each operation method fills its request bean with
 * session values from ApiCache, such as the token, the device type, the first bound device's
 * serial number and, for some calls, the provider, manufacturer and chip codes. It then passes the
 * Retrofit Call to executeCall. executeCall notifies the listener, queues the call, routes the
 * outcome to onSuccess or onFailure, stores the body or error text on the returned
 * ApiNewConcurrent, and signals it so a waiting caller can continue. The beans are changed in
 * place, so any values a caller put in the injected fields are overwritten.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.util.Md5Util;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * CarNet API的封装，针对网络请求实现成了单例
 */
public class Api {
    /**
     * Used for the connect, read and write timeouts alike, so a stalled request fails after 10
     * seconds in any one phase and ends up in onFailure.
     */
    private static final int TIMEOUT_SECONDS = 10;
    /**
     * Created lazily by getInstance, so the HTTP client and Retrofit proxy are built once per
     * process.
     */
    private static Api instance;

    private ApiService service = null;
    private Retrofit retrofit = null;
    /**
     * Public and shared, so any request issued through it gets the same 10-second timeouts.
     */
    public OkHttpClient client;

    private Api() {
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();


        // The base URL is read from TimaConfig only here, so changing the configured host after
        // the first getInstance call does not affect this instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        // Every operation method below goes through this generated proxy.
        service = retrofit.create(ApiService.class);
    }

    /**
     * The result is sent as request.sign. The method reads request.timestamp and
     * request.deviceSeriesNo, so both must be set before it is called; activeSIMWithMobileNoAuto
     * assigns them first.
     */
    private String buildSmsSign(ApiRequest.GetActiveSmsCodeRequest request) {
        String[] signs = new String[]{
                "mobileNo=" + request.mobileNo,
                "timestamp=" + request.timestamp,
                "deviceSeriesNo=" + request.deviceSeriesNo,
                "appKey=" + TimaConfig.keys().SMS_APP_KEY
        };
        // The names start with different letters, so the order is always appKey, deviceSeriesNo,
        // mobileNo, timestamp. Example: appKey=A&deviceSeriesNo=D&mobileNo=M&timestamp=T&key=S.
        Arrays.sort(signs);
        // Joins exactly four entries, so adding a field to the signature means changing both the
        // array and this join.
        String str = signs[0] + "&" + signs[1] + "&" + signs[2] + "&" + signs[3];
        // The secret is appended after sorting, so it is always the last pair and never takes part
        // in the ordering.
        str +=  "&key=" + TimaConfig.keys().SMS_SECRET_KEY;
        return Md5Util.stringToMD5(str);
    }

    /**
     * Queues the call and returns at once, while the request is still in flight. Either the
     * success or the failure callback later fills the returned object and signals it. A null
     * listener is allowed; the result is then read only from the returned object.
     */
    private <T> ApiNewConcurrent<T> executeCall(final ApiNewListener listener, Call<T> call) {
        // Created before enqueue so the callbacks have an object to write into.
        final ApiNewConcurrent<T> concurrent = new ApiNewConcurrent<>(listener, call);
        if (listener != null) {
            // Runs on the calling thread before the request is queued.
            listener.onStart();
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                ApiResponse.BaseResponse baseResponse;
                // 对于API已经返回了业务逻辑错误的情况，按照HTTP协议抽象的失败处理
                if (response.isSuccessful()) {
                    // The body is stored even when the server reports a business error, so callers
                    // can still read its fields after a failure.
                    concurrent.response = response.body();
                    // Requires every response type T to be a BaseResponse subtype; any other body
                    // type makes this cast throw ClassCastException.
                    baseResponse = (ApiResponse.BaseResponse) response.body();
                    if (baseResponse.returnSuccess) {
                        if (listener != null) {
                            listener.onSuccess(response.body());
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(ApiResponse.errorResponse(
                                    baseResponse.returnErrCode, baseResponse.returnErrMsg));
                        }
                        // Set after onFailure has run, whereas the HTTP-error branch sets errorMsg
                        // before calling the listener.
                        concurrent.errorMsg = baseResponse.returnErrMsg;
                    }
                } else {
                    // For example, a 404 status gives "HTTP internal error, the error code:404".
                    // There is no business error code in this case, so errorResponse gets null for
                    // it.
                    concurrent.errorMsg = "HTTP internal error, the error code:" +
                            response.code();
                    if (listener != null) {
                        listener.onFailure(ApiResponse.errorResponse(null,
                                concurrent.errorMsg));
                    }
                }

                // Called in both branches after the listener, so a thread waiting on the object
                // wakes only after onSuccess or onFailure has returned.
                concurrent.signal();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (listener != null) {
                    // Transport problems such as timeouts, connection errors and cancelled calls
                    // arrive here instead of in onResponse.
                    listener.onFailure(ApiResponse.errorResponse(null, t.getMessage()));
                }
                concurrent.errorMsg = t.getMessage();
                // Signalled here as well, so a waiting caller is not left blocked when the request
                // never gets a response.
                concurrent.signal();
            }
        });
        return concurrent;
    }

    /**
     * Synchronized so that threads calling this at the same time for the first time still
     * construct only one Api.
     */
    public static synchronized Api getInstance() {
        if (null == instance) {
            instance = new Api();
        }
        return instance;
    }

    /**
     * 更换设备
     *
     * @param listener  自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.ExChangeDevice> ExChangeDevice(
            final ApiRequest.ExChangeDevice bean, final ApiNewListener listener) {
        // These five fields come from ApiCache on every call; values the caller set in them are
        // discarded.
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProviderCode = ApiCache.getInstance().solutionProvider;
        bean.manufacturerCode = ApiCache.getInstance().manufacturer;
        bean.icChipCode = ApiCache.getInstance().icChip;

        // The token is sent twice: as a separate service argument and inside the body.
        return executeCall(listener, service.exchangeDevice(ApiCache.getInstance().token, bean));
    }

    /**
     * 激活SIM卡接口
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> activeSIMWithMobileNo(
            ApiRequest.ActiveSimRequest activeSimRequest, final ApiNewListener callback) {
        activeSimRequest.deviceType = ApiCache.getInstance().deviceType;
        // This is the first bound device's serial number, or an empty string when no device is
        // cached.
        activeSimRequest.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        activeSimRequest.userToken = ApiCache.getInstance().token;
        activeSimRequest.icChip = ApiCache.getInstance().icChip;
        activeSimRequest.manufacturer = ApiCache.getInstance().manufacturer;
        activeSimRequest.solutionProvider = ApiCache.getInstance().solutionProvider;

        return executeCall(callback, service.activeSim(activeSimRequest));
    }

    public ApiNewConcurrent<ApiResponse.BaseResponse> activeSIMWithMobileNoAuto(
            ApiRequest.GetActiveSmsCodeRequest request, final ApiNewListener callback) {
        // All four fields must be assigned before buildSmsSign reads them. mobileNo is the only
        // signed value that comes from the caller.
        request.appKey = TimaConfig.keys().SMS_APP_KEY;
        // Milliseconds since the epoch as a decimal string, so every request gets a fresh value
        // and therefore a fresh signature.
        request.timestamp = String.valueOf(System.currentTimeMillis());
        request.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // Computed last so the signature covers the final field values.
        request.sign = buildSmsSign(request);
        return executeCall(callback, service.activeSimAuto(request));
    }

    /**
     * 绑定、解绑设备
     */
    public ApiNewConcurrent<ApiResponse.MobileDeviceBind> bindOrUnbind(
            final ApiRequest.MobileDeviceBind bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProvider = ApiCache.getInstance().solutionProvider;
        bean.manufacturer = ApiCache.getInstance().manufacturer;
        bean.icChip = ApiCache.getInstance().icChip;
        return executeCall(listener, service.mobileDeviceBind(bean));
    }

    /**
     * 检查是否在线
     */
    public ApiNewConcurrent<ApiResponse.CheckOnlineStatus> checkOnlineStatus(
            ApiRequest.CheckOnlineStatus bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // This request is turned into a map by toMap() before it reaches the service, whereas
        // calls such as closeTask pass the bean itself.
        return executeCall(listener, service.checkOnlineStatus(bean.toMap()));
    }

    /**
     * 检查是否在欠费
     */
    public ApiNewConcurrent<ApiResponse.CheckPayment> checkPayment(
            ApiRequest.CheckPayment bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return executeCall(listener, service.checkPayment(bean.toMap()));
    }

    /**
     * No ApiCache values are injected; the request goes out exactly as the caller built it.
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> checkVerifyCode(
            ApiRequest.CheckVerifyCodeRequest req, final ApiNewListener callback) {
        return executeCall(callback, service.checkVerifyCode(req));
    }

    public ApiNewConcurrent<ApiResponse.CloseTask> closeTask(ApiRequest.CloseTask bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return executeCall(listener, service.closeTask(bean));
    }

    /**
     * 查看激活状态接口
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> getActiveSimStatus(
            ApiRequest.BaseRequest request, final ApiNewListener callback) {
        request.deviceType = ApiCache.getInstance().deviceType;
        request.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        request.userToken = ApiCache.getInstance().token;

        return executeCall(callback, service.getActiveSimStatus(request));
    }

    /**
     * 获得设备绑定列表的返回结果
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.GetBindList> getBindList(
            ApiRequest.GetBindList bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProvider = ApiCache.getInstance().solutionProvider;
        bean.manufacturer = ApiCache.getInstance().manufacturer;
        bean.icChip = ApiCache.getInstance().icChip;
        // Unlike most calls, no deviceSeriesNo is filled in here; only the token, the type and the
        // provider, manufacturer and chip codes come from the cache.
        return executeCall(listener, service.getBindList(bean.toMap()));
    }

    /**
     * 获取异常记录列表
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.GetExceptionsRecordList> getExceptionsRecordList(
            ApiRequest.GetExceptionsRecordList bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();

        return executeCall(listener, service.getExceptionsRecordList(bean.toMap()));
    }

    /**
     * 获取免费套餐详情
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.GetFreePackage> getFreePackage(
            ApiRequest.GetFreePackage bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return executeCall(listener, service.getFreePackage(bean.toMap()));
    }

    public ApiNewConcurrent<ApiResponse.GetLastTask> getLastTask(
            ApiRequest.GetLastTask bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return executeCall(listener, service.getLastTask(bean.toMap()));
    }

    /**
     * 获取套餐详情
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.getPackageDetail> getPackageDetail(
            ApiRequest.getPackageDetail bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return executeCall(listener, service.getPackageDetail(bean.toMap()));
    }

    /**
     * 远程控制记录列表
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.GetRemoteHistoryList> getRemoteHistoryList(
            ApiRequest.GetRemoteHistoryList bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return executeCall(listener, service.getRemoteHistoryList(bean.toMap()));
    }

    public ApiNewConcurrent<ApiResponse.BaseResponse> getSmsVerifyCode(
            ApiRequest.GetSmsVerifyCodeRequest getSmsVerifyCode, final ApiNewListener callback) {
        // Like checkVerifyCode, this sends the caller's request unchanged.
        return executeCall(callback, service.getSmsVerifyCode(getSmsVerifyCode));
    }

    /**
     * 获取任务状态接口
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.GetTaskStatus> getTaskStatus(
            ApiRequest.GetTaskStatus bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return executeCall(listener, service.getTaskStatus(bean.toMap()));
    }

    /**
     * 刷新菜单
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.RefreshMenu> refreshMenu(
            ApiRequest.RefreshMenu bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // The three values are passed as separate service arguments instead of a body, after they
        // have been copied into the bean.
        return executeCall(listener, service.refreshMenu(bean.deviceType, bean.deviceSeriesNo, bean.userToken));
    }

    public ApiNewConcurrent<ApiResponse.RemoteInvocation> remoteInvocation(ApiRequest.RemoteInvocation bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();

        return executeCall(listener, service.remoteInvocation(bean));
    }

    /**
     * 远程定位
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.RemoteLocation> remoteLocation(
            ApiRequest.RemoteLocation bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return executeCall(listener, service.remoteLocation(bean.toMap()));
    }

    public ApiNewConcurrent<ApiResponse.BaseResponse> remoteSwitchCamera(
            ApiRequest.GetRemoteSwitch bean, final ApiNewListener listener) {

        // Same three cached values as the other device calls, assigned in a different order; the
        // order has no effect.
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.userToken = ApiCache.getInstance().token;

        return executeCall(listener, service.remoteSwitch(bean.toMap()));
    }

    /**
     * 删除异常记录
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.RemoveExceptionRecord> removeExceptionRecord(
            ApiRequest.RemoveExceptionRecord bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        // Only the token is injected, so the bean must already identify the record to remove.
        return executeCall(listener, service.removeExceptionRecord(bean));
    }

    /**
     * 清除控制历史接口
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.RemoveRemoteHistory> removeRemoteHistory(
            ApiRequest.RemoveRemoteHistory bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        // As in removeExceptionRecord, only the token comes from the cache.
        return executeCall(listener, service.removeRemoteHistory(bean));
    }

    /**
     * 修改设备名称
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.RenameDevice> renameDevice(
            ApiRequest.RenameDevice bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        // The token and device type come from the cache; the device and its new name must already
        // be in the bean.
        return executeCall(listener, service.renameDevice(bean));
    }

    /**
     * 设置手机菜单
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.SetMobileMenu> setMobileMenu(
            ApiRequest.SetMobileMenu bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return executeCall(listener, service.setMobileMenu(bean));
    }

    /**
     * 同步菜单
     *
     * @param listener 自定义响应回调接口
     */
    public ApiNewConcurrent<ApiResponse.SyncMenu> syncMenu(
            ApiRequest.SyncMenu bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // Like refreshMenu, this passes the three values as separate arguments.
        return executeCall(listener, service.syncMenu(bean.deviceType, bean.deviceSeriesNo,
                bean.userToken));
    }

    public ApiNewConcurrent<ApiResponse.WakeupDevice> wakeupDevice(
            ApiRequest.WakeupDevice bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // The bean itself is sent as the body, after the token, type and serial number are
        // injected.
        return executeCall(listener, service.wakeupDevice(bean));
    }

}
