/*
 * Sends the app's monitor requests to a remote service through Retrofit and reports each outcome
 * both to a listener and to a returned ApiNewConcurrent. One lazily created Api holds one
 * OkHttpClient, one Retrofit instance and the generated ApiService. Most request methods first
 * overwrite the token and device identity fields of their request with values read from the
 * ApiCache singleton. They then hand the service call to enqueueCall. enqueueCall runs the call
 * asynchronously, maps HTTP errors, transport failures and business failures flagged in the body
 * to onFailure, and signals the returned object once the outcome is recorded.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

import com.quarero.carnet.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Api请求接口
 */
public class Api {

    /**
     * One limit for the connect, read and write timeouts alike; when any of them expires, the call
     * ends in enqueueCall's onFailure with the timeout's message.
     */
    private static final int TIMEOUT_SECONDS = 10;
    private ApiService service = null;
    private Retrofit retrofit = null;
    /**
     * Public, and the same client instance Retrofit is built with below, so its timeouts apply to
     * every ApiService call.
     */
    public OkHttpClient httpClient;

    /**
     * Private so that getInstance is the only way to build one; the base URL is read from
     * TimaConfig once here, so a later change to that host value does not reach an existing
     * instance.
     */
    private Api() {
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        // The Gson converter serializes request objects and parses each response body into the
        // response type declared by the matching ApiService method.
        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();


        // Retrofit generates the ApiService implementation here; every request method below goes
        // through this one object.
        service = retrofit.create(ApiService.class);
    }

    /**
     * @param callback                  回调函数
     * @param responseResponseCall Call
     * @return ApiNewConcurrent
     */
    private <T> ApiNewConcurrent<T> enqueueCall(final ApiNewListener callback, Call<T> responseResponseCall) {
        // The returned object is created before the call starts, so the caller can hold it while
        // the request is in flight; it receives the body or an error message from the callbacks
        // below.
        final ApiNewConcurrent<T> concurrent = new ApiNewConcurrent<>(callback, responseResponseCall);
        // onStart runs synchronously on the calling thread before the request is queued, so it
        // always precedes onSuccess or onFailure.
        if (callback != null)
            callback.onStart();
        responseResponseCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // isSuccessful covers HTTP status codes 200 through 299; any other status goes to
                // the else branch.
                if (response.isSuccessful()) {
                    // The body is stored even when the server reports a business failure, so
                    // response can be non-null while errorMsg is also set.
                    concurrent.response = response.body();
                    // Every response type used here is read through ApiResponse.BaseResponse,
                    // whose returnSuccess flag decides between onSuccess and onFailure even after
                    // an HTTP success.
                    ApiResponse.BaseResponse baseResponse = (ApiResponse.BaseResponse) response.body();
                    if (baseResponse.returnSuccess) {
                        if (callback != null)
                            callback.onSuccess(response.body());
                    } else {

                        // A business failure passes the server's own error code and message to
                        // errorResponse.
                        if (callback != null)   //请求失败
                            callback.onFailure(ApiResponse.errorResponse(baseResponse.returnErrCode, baseResponse.returnErrMsg));
                        concurrent.errorMsg = baseResponse.returnErrMsg;
                    }
                } else {
                    // Only the status is known here; for example, a 500 reply gives the message
                    // "HTTP internal error, the error code:500" and a null error code.
                    concurrent.errorMsg = "HTTP internal error, the error code:" + response.code();
                    if (callback != null)   //请求失败
                        callback.onFailure(ApiResponse.errorResponse(null, concurrent.errorMsg));
                }
                // signal runs on every onResponse path after errorMsg has been set, so anything
                // reading the returned object after the signal sees the final result.
                concurrent.signal();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Transport failures such as timeouts, unreachable hosts or a cancelled call end
                // here, with the throwable's message as the error and no error code.
                if (callback != null)
                    callback.onFailure(ApiResponse.errorResponse(null, t.getMessage()));
                concurrent.errorMsg = t.getMessage();
                // As in onResponse, the error is recorded before signal.
                concurrent.signal();
            }
        });
        // Returned immediately, usually before any callback has run; response and errorMsg are
        // filled in later from the callbacks.
        return concurrent;
    }

    /**
     * Lazy singleton; synchronized so that concurrent first calls cannot build two instances with
     * separate clients.
     */
    public synchronized static Api getInstance() {
        if (Api.instance == null)
            Api.instance = new Api();
        return Api.instance;
    }

    private static Api instance;

    ///互换设备数据
    public ApiNewConcurrent<ApiResponse.ExChangeDevice>
    ExChangeDevice(ApiRequest.ExChangeDevice exChangeDevice, final ApiNewListener callback) {
        // The caller's token and identity fields are always replaced with the cached values; this
        // endpoint uses the Code-suffixed field names, and the token is sent twice, as a separate
        // argument and inside the body.
        exChangeDevice.userToken = ApiCache.getInstance().token;
        exChangeDevice.deviceType = ApiCache.getInstance().deviceType;
        exChangeDevice.solutionProviderCode = ApiCache.getInstance().solutionProvider;
        exChangeDevice.manufacturerCode = ApiCache.getInstance().manufacturer;
        exChangeDevice.icChipCode = ApiCache.getInstance().icChip;
        return enqueueCall(callback, service.exchangeDevice(ApiCache.getInstance().token, exChangeDevice));
    }

    ///通过手机号码激活设备内的SIM卡
    public ApiNewConcurrent<ApiResponse.BaseResponse>
    activeSIMWithMobileNo(ApiRequest.ActiveSimRequest request, ApiNewListener callback) {
        // deviceSeriesNo comes from the first cached bound device, so before any device list has
        // been cached it is the empty string.
        request.deviceType = ApiCache.getInstance().deviceType;
        request.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        request.userToken = ApiCache.getInstance().token;
        request.icChip = ApiCache.getInstance().icChip;
        request.manufacturer = ApiCache.getInstance().manufacturer;
        request.solutionProvider = ApiCache.getInstance().solutionProvider;
        return enqueueCall(callback, service.activeSim(request));
    }

    ///设备绑定和解绑
    public ApiNewConcurrent<ApiResponse.MobileDeviceBind>
    bindOrUnbind(final ApiRequest.MobileDeviceBind deviceBind, final ApiNewListener callback) {
        // Unlike most methods, no serial number is copied from the cache here, so any
        // device-specific fields stay as the caller set them.
        deviceBind.userToken = ApiCache.getInstance().token;
        deviceBind.deviceType = ApiCache.getInstance().deviceType;
        deviceBind.solutionProvider = ApiCache.getInstance().solutionProvider;
        deviceBind.manufacturer = ApiCache.getInstance().manufacturer;
        deviceBind.icChip = ApiCache.getInstance().icChip;
        return enqueueCall(callback, service.mobileDeviceBind(deviceBind));
    }

    ///查询设备在线状态
    public ApiNewConcurrent<ApiResponse.CheckOnlineStatus>
    checkOnlineStatus(ApiRequest.CheckOnlineStatus deviceOnline, ApiNewListener callback) {
        // The fields are assigned before toMap() is called, so the cached token and serial number
        // are part of the map that is sent.
        deviceOnline.userToken = ApiCache.getInstance().token;
        deviceOnline.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.checkOnlineStatus(deviceOnline.toMap()));
    }

    ///检查套餐支付状态
    public ApiNewConcurrent<ApiResponse.CheckPayment>
    checkPayment(ApiRequest.CheckPayment checkPayment, ApiNewListener callback) {
        checkPayment.userToken = ApiCache.getInstance().token;
        checkPayment.deviceType = ApiCache.getInstance().deviceType;
        checkPayment.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.checkPayment(checkPayment.toMap()));
    }

    ///验证短信验证码
    public ApiNewConcurrent<ApiResponse.BaseResponse>
    checkVerifyCode(ApiRequest.CheckVerifyCodeRequest checkVerifyCode, ApiNewListener callback) {
        // Sent unchanged: no token or device fields are copied from the cache for this request.
        return enqueueCall(callback, service.checkVerifyCode(checkVerifyCode));
    }

    //关闭任务
    public ApiNewConcurrent<ApiResponse.CloseTask>
    closeTask(ApiRequest.CloseTask closeTask, ApiNewListener callback) {
        closeTask.userToken = ApiCache.getInstance().token;
        closeTask.deviceType = ApiCache.getInstance().deviceType;
        closeTask.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.closeTask(closeTask));
    }

    //获取用户绑定的设备列表
    public ApiNewConcurrent<ApiResponse.GetBindList>
    getBindList(final ApiRequest.GetBindList deviceList, final ApiNewListener callback) {
        // Carries the provider, manufacturer and chip codes but no serial number, so this request
        // does not depend on a device list already being cached.
        deviceList.userToken = ApiCache.getInstance().token;
        deviceList.deviceType = ApiCache.getInstance().deviceType;
        deviceList.solutionProvider = ApiCache.getInstance().solutionProvider;
        deviceList.manufacturer = ApiCache.getInstance().manufacturer;
        deviceList.icChip = ApiCache.getInstance().icChip;
        // This method does not store the result in ApiCache; updateDeviceCache has to be called
        // before the serial-number and P2P getters can see it.
        return enqueueCall(callback, service.getBindList(deviceList.toMap()));
    }

    //获取设备的异常记录列表
    public ApiNewConcurrent<ApiResponse.GetExceptionsRecordList>
    getExceptionsRecordList(ApiRequest.GetExceptionsRecordList recordList, ApiNewListener callback) {
        recordList.userToken = ApiCache.getInstance().token;
        recordList.deviceType = ApiCache.getInstance().deviceType;
        recordList.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.getExceptionsRecordList(recordList.toMap()));
    }

    //获取免费套餐
    public ApiNewConcurrent<ApiResponse.GetFreePackage>
    getFreePackage(ApiRequest.GetFreePackage getFreePackage, ApiNewListener callback) {
        getFreePackage.userToken = ApiCache.getInstance().token;
        getFreePackage.deviceType = ApiCache.getInstance().deviceType;
        getFreePackage.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.getFreePackage(getFreePackage.toMap()));
    }

    //获取上次发起的任务
    public ApiNewConcurrent<ApiResponse.GetLastTask>
    getLastTask(ApiRequest.GetLastTask lastTask, ApiNewListener callback) {
        lastTask.userToken = ApiCache.getInstance().token;
        lastTask.deviceType = ApiCache.getInstance().deviceType;
        lastTask.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.getLastTask(lastTask.toMap()));
    }

    //查询用户的套餐细节
    public ApiNewConcurrent<ApiResponse.getPackageDetail>
    getPackageDetail(ApiRequest.getPackageDetail packageDetail, ApiNewListener callback) {
        packageDetail.userToken = ApiCache.getInstance().token;
        packageDetail.deviceType = ApiCache.getInstance().deviceType;
        packageDetail.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.getPackageDetail(packageDetail.toMap()));
    }

    //获取设备的远程历史记录列表
    public ApiNewConcurrent<ApiResponse.GetRemoteHistoryList>
    getRemoteHistoryList(ApiRequest.GetRemoteHistoryList historyList, ApiNewListener callback) {
        historyList.userToken = ApiCache.getInstance().token;
        historyList.deviceType = ApiCache.getInstance().deviceType;
        historyList.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.getRemoteHistoryList(historyList.toMap()));
    }

    //发送短信验证码
    public ApiNewConcurrent<ApiResponse.BaseResponse>
    getSmsVerifyCode(ApiRequest.GetSmsVerifyCodeRequest getSmsVerifyCode, ApiNewListener callback) {
        // As with checkVerifyCode, the request goes out exactly as the caller built it.
        return enqueueCall(callback, service.getSmsVerifyCode(getSmsVerifyCode));
    }

    //查询任务状态
    public ApiNewConcurrent<ApiResponse.GetTaskStatus>
    getTaskStatus(ApiRequest.GetTaskStatus taskStatus, ApiNewListener callback) {
        taskStatus.userToken = ApiCache.getInstance().token;
        taskStatus.deviceType = ApiCache.getInstance().deviceType;
        taskStatus.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.getTaskStatus(taskStatus.toMap()));
    }

    //刷新菜单
    public ApiNewConcurrent<ApiResponse.RefreshMenu>
    refreshMenu(ApiRequest.RefreshMenu refreshMenu, ApiNewListener callback) {
        refreshMenu.userToken = ApiCache.getInstance().token;
        refreshMenu.deviceType = ApiCache.getInstance().deviceType;
        refreshMenu.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // Only these three cached values are passed, as separate arguments; no other field of
        // refreshMenu reaches the server.
        return enqueueCall(callback, service.refreshMenu(refreshMenu.deviceType,
                refreshMenu.deviceSeriesNo,
                refreshMenu.userToken));
    }

    //远程调用指令
    public ApiNewConcurrent<ApiResponse.RemoteInvocation>
    remoteInvocation(ApiRequest.RemoteInvocation remoteInvocation, ApiNewListener callback) {
        remoteInvocation.userToken = ApiCache.getInstance().token;
        remoteInvocation.deviceType = ApiCache.getInstance().deviceType;
        remoteInvocation.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // The whole request object is sent as the body, so every field the caller set goes out
        // along with the cached ones.
        return enqueueCall(callback, service.remoteInvocation(remoteInvocation));
    }

    //远程定位
    public ApiNewConcurrent<ApiResponse.RemoteLocation>
    remoteLocation(ApiRequest.RemoteLocation remoteLocation, ApiNewListener callback) {
        remoteLocation.userToken = ApiCache.getInstance().token;
        remoteLocation.deviceType = ApiCache.getInstance().deviceType;
        remoteLocation.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.remoteLocation(remoteLocation.toMap()));
    }

    //删除异常记录
    public ApiNewConcurrent<ApiResponse.RemoveExceptionRecord>
    removeExceptionRecord(ApiRequest.RemoveExceptionRecord exceptionRecord, ApiNewListener callback) {
        // Only the token is taken from the cache; all other fields are sent as the caller set
        // them.
        exceptionRecord.userToken = ApiCache.getInstance().token;
        return enqueueCall(callback, service.removeExceptionRecord(exceptionRecord));
    }

    //删除远程历史记录
    public ApiNewConcurrent<ApiResponse.RemoveRemoteHistory>
    removeRemoteHistory(ApiRequest.RemoveRemoteHistory remoteHistory, ApiNewListener callback) {
        remoteHistory.userToken = ApiCache.getInstance().token;
        return enqueueCall(callback, service.removeRemoteHistory(remoteHistory));
    }

    //修改设备名称
    public ApiNewConcurrent<ApiResponse.RenameDevice>
    renameDevice(ApiRequest.RenameDevice rename, ApiNewListener callback) {
        // No serial number is copied from the cache, so any device fields come from the caller's
        // request.
        rename.userToken = ApiCache.getInstance().token;
        rename.deviceType = ApiCache.getInstance().deviceType;
        return enqueueCall(callback, service.renameDevice(rename));
    }

    //设置手机用菜单
    public ApiNewConcurrent<ApiResponse.SetMobileMenu>
    setMobileMenu(ApiRequest.SetMobileMenu setMobileMenu, ApiNewListener callback) {
        setMobileMenu.userToken = ApiCache.getInstance().token;
        setMobileMenu.deviceType = ApiCache.getInstance().deviceType;
        setMobileMenu.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.setMobileMenu(setMobileMenu));
    }

    //同步菜单
    public ApiNewConcurrent<ApiResponse.SyncMenu>
    syncMenu(ApiRequest.SyncMenu syncMenu, ApiNewListener callback) {
        syncMenu.userToken = ApiCache.getInstance().token;
        syncMenu.deviceType = ApiCache.getInstance().deviceType;
        syncMenu.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // Same shape as refreshMenu: three values as separate arguments, and nothing else from
        // syncMenu is sent.
        return enqueueCall(callback, service.syncMenu(syncMenu.deviceType,
                syncMenu.deviceSeriesNo,
                syncMenu.userToken));
    }

    //唤醒设备
    public ApiNewConcurrent<ApiResponse.WakeupDevice>
    wakeupDevice(ApiRequest.WakeupDevice wakeupDevice, ApiNewListener callback) {
        // The token, type and serial number are read from the cache at call time, so a wake-up
        // sent right after updateDeviceCache targets the new first device.
        wakeupDevice.userToken = ApiCache.getInstance().token;
        wakeupDevice.deviceType = ApiCache.getInstance().deviceType;
        wakeupDevice.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(callback, service.wakeupDevice(wakeupDevice));
    }
}
