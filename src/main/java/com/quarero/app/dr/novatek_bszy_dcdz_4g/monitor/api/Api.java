/*
 * Wraps each ApiService endpoint in a method that fills the caller's request object with the
 * cached login token and device details from ApiCache, then hands the Retrofit call to
 * enqueueCall. enqueueCall tells the listener onStart, runs the call asynchronously, and sends the
 * outcome to onSuccess or onFailure. It also records the body or an error message on the returned
 * ApiNewConcurrent and then signals it. A single lazily created Api shares one OkHttpClient,
 * Retrofit and ApiService. Cache values are read at the moment each method runs, so with no bound
 * device the serial number sent is an empty string.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

import com.quarero.carnet.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Api调用类
 * <p>
 * 所有Api接口均包含以下参数:
 * <p>
 * listener为接口调用回调,包含当前状态点:{onStart:开始接口调用,onSuccess:返回成功,onFailure:返回失败},
 * 调用过程中出现错误,返回{@link ApiResponse#errorResponse}(错误码, 错误内容)
 * <p>
 * bean为接口请求参数实体
 * <p>
 * 异步调用
 **/
public class Api {
    private ApiService apiService = null;
    private Retrofit retrofit = null;
    public OkHttpClient httpClient;

    // 构造方法私有化
    private Api() {
        //创建okhttpclient
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        // The base URL is read from TimaConfig only once, here, so a host change made after the
        // singleton exists does not reach this Retrofit instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        // The service proxy is built once and reused by every endpoint method below.
        apiService = retrofit.create(ApiService.class);
    }

    private static Api instance;
    /**
     * Although declared after the constructor, this compile-time constant is already 10 when the
     * constructor uses it for the connect, read and write timeouts.
     */
    private final static int timeoutSeconds = 10;

    /**
     * Synchronized so that two threads making the first call together still build only one client
     * and service.
     */
    public static synchronized Api getInstance() {
        if (null == instance) {
            instance = new Api();
        }
        return instance;
    }

    /**
     * 转换设备
     **/
    public ApiNewConcurrent<ApiResponse.ExChangeDevice> ExChangeDevice(ApiRequest.ExChangeDevice bean,
                                                            final ApiNewListener listener) {
        // These assignments overwrite whatever the caller put in the same fields, because the bean
        // is changed in place before it is sent.
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProviderCode = ApiCache.getInstance().solutionProvider;
        bean.manufacturerCode = ApiCache.getInstance().manufacturer;
        bean.icChipCode = ApiCache.getInstance().icChip;
        // The token goes out twice, once as a separate argument and once inside the bean.
        return enqueueCall(listener, apiService.exchangeDevice(ApiCache.getInstance().token, bean));
    }

    /**
     * 激活SIM卡
     **/
    public ApiNewConcurrent<ApiResponse.BaseResponse> activeSIMWithMobileNo(ApiRequest.ActiveSimRequest activeSimRequest,
                                                                 ApiNewListener callback) {
        activeSimRequest.deviceType = ApiCache.getInstance().deviceType;
        // The serial number comes from the first entry of the cached bind list, or is an empty
        // string when that list is empty.
        activeSimRequest.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        activeSimRequest.userToken = ApiCache.getInstance().token;
        activeSimRequest.icChip = ApiCache.getInstance().icChip;
        activeSimRequest.manufacturer = ApiCache.getInstance().manufacturer;
        activeSimRequest.solutionProvider = ApiCache.getInstance().solutionProvider;
        return enqueueCall(callback, apiService.activeSim(activeSimRequest));
    }

    /**
     * 移动APP设备绑定解绑
     **/
    public ApiNewConcurrent<ApiResponse.MobileDeviceBind> bindOrUnbind(final ApiRequest.MobileDeviceBind bean,
                                                            final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProvider = ApiCache.getInstance().solutionProvider;
        bean.manufacturer = ApiCache.getInstance().manufacturer;
        bean.icChip = ApiCache.getInstance().icChip;
        return enqueueCall(listener, apiService.mobileDeviceBind(bean));
    }

    /**
     * 查询远程在线状态
     **/
    public ApiNewConcurrent<ApiResponse.CheckOnlineStatus> checkOnlineStatus(ApiRequest.CheckOnlineStatus bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // This request is flattened with toMap() and sent as a map of fields, while others such as
        // closeTask send the bean object itself.
        return enqueueCall(listener, apiService.checkOnlineStatus(bean.toMap()));
    }

    /**
     * 检查支付状态
     **/
    public ApiNewConcurrent<ApiResponse.CheckPayment> checkPayment(ApiRequest.CheckPayment bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.checkPayment(bean.toMap()));
    }

    /**
     * 验证验证码
     **/
    public ApiNewConcurrent<ApiResponse.BaseResponse> checkVerifyCode(ApiRequest.CheckVerifyCodeRequest req, ApiNewListener callback) {
        // No cached values are added here, so the caller must fill the whole verification request.
        return enqueueCall(callback, apiService.checkVerifyCode(req));
    }

    /**
     * 关闭任务
     **/
    public ApiNewConcurrent<ApiResponse.CloseTask> closeTask(ApiRequest.CloseTask bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.closeTask(bean));
    }

    /**
     * 设备绑定列表
     **/
    public ApiNewConcurrent<ApiResponse.GetBindList> getBindList(ApiRequest.GetBindList bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProvider = ApiCache.getInstance().solutionProvider;
        bean.manufacturer = ApiCache.getInstance().manufacturer;
        bean.icChip = ApiCache.getInstance().icChip;
        return enqueueCall(listener, apiService.getBindList(bean.toMap()));
    }

    /**
     * 查询设备异常信息
     **/
    public ApiNewConcurrent<ApiResponse.GetExceptionsRecordList> getExceptionsRecordList(ApiRequest.GetExceptionsRecordList bean,
                                                                              ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, this.apiService.getExceptionsRecordList(bean.toMap()));
    }

    /**
     * 免费流量包查询
     **/
    public ApiNewConcurrent<ApiResponse.GetFreePackage> getFreePackage(ApiRequest.GetFreePackage bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getFreePackage(bean.toMap()));
    }

    /**
     * 最新任务
     **/
    public ApiNewConcurrent<ApiResponse.GetLastTask> getLastTask(ApiRequest.GetLastTask bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getLastTask(bean.toMap()));
    }

    /**
     * 流量包详情
     **/
    public ApiNewConcurrent<ApiResponse.getPackageDetail> getPackageDetail(ApiRequest.getPackageDetail bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getPackageDetail(bean.toMap()));
    }

    /**
     * 获取远程历史列表
     **/
    public ApiNewConcurrent<ApiResponse.GetRemoteHistoryList> getRemoteHistoryList(ApiRequest.GetRemoteHistoryList bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getRemoteHistoryList(bean.toMap()));
    }

    /**
     * 请求验证码
     **/
    public ApiNewConcurrent<ApiResponse.BaseResponse> getSmsVerifyCode(ApiRequest.GetSmsVerifyCodeRequest getSmsVerifyCode, ApiNewListener callback) {
        // As with checkVerifyCode, the request is sent exactly as the caller built it.
        return enqueueCall(callback, apiService.getSmsVerifyCode(getSmsVerifyCode));
    }

    /**
     * 获取任务状态
     **/
    public ApiNewConcurrent<ApiResponse.GetTaskStatus> getTaskStatus(ApiRequest.GetTaskStatus bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getTaskStatus(bean.toMap()));
    }

    /**
     * 刷新菜单列表
     **/
    public ApiNewConcurrent<ApiResponse.RefreshMenu> refreshMenu(ApiRequest.RefreshMenu bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // The three values are passed as separate arguments and the bean itself is not sent, so
        // any other fields set on it are ignored.
        return enqueueCall(listener, this.apiService.refreshMenu(bean.deviceType, bean.deviceSeriesNo, bean.userToken));
    }

    /**
     * 远程调用
     **/
    public ApiNewConcurrent<ApiResponse.RemoteInvocation> remoteInvocation(ApiRequest.RemoteInvocation bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.remoteInvocation(bean));
    }

    /**
     * 远程定位
     **/
    public ApiNewConcurrent<ApiResponse.RemoteLocation> remoteLocation(ApiRequest.RemoteLocation bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.remoteLocation(bean.toMap()));
    }

    /**
     * 删除异常信息
     **/
    public ApiNewConcurrent<ApiResponse.RemoveExceptionRecord> removeExceptionRecord(ApiRequest.RemoveExceptionRecord bean, ApiNewListener listener) {
        // Only the token is added, so every other field is sent as the caller set it.
        bean.userToken = ApiCache.getInstance().token;
        return enqueueCall(listener, apiService.removeExceptionRecord(bean));
    }

    /**
     * 删除远程历史
     **/
    public ApiNewConcurrent<ApiResponse.RemoveRemoteHistory> removeRemoteHistory(ApiRequest.RemoveRemoteHistory bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        return enqueueCall(listener, apiService.removeRemoteHistory(bean));
    }

    /**
     * 重命名
     **/
    public ApiNewConcurrent<ApiResponse.RenameDevice> renameDevice(ApiRequest.RenameDevice bean, ApiNewListener listener) {
        // Only the token and device type are added, and the serial number is left as the caller
        // set it.
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        return enqueueCall(listener, apiService.renameDevice(bean));
    }

    /**
     * 移动端设置菜单图标显示
     **/
    public ApiNewConcurrent<ApiResponse.SetMobileMenu> setMobileMenu(ApiRequest.SetMobileMenu bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.setMobileMenu(bean));
    }

    /**
     * 同步菜单
     **/
    public ApiNewConcurrent<ApiResponse.SyncMenu> syncMenu(ApiRequest.SyncMenu bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.syncMenu(bean.deviceType, bean.deviceSeriesNo, bean.userToken));
    }

    /**
     * 唤醒设备
     **/
    public ApiNewConcurrent<ApiResponse.WakeupDevice> wakeupDevice(ApiRequest.WakeupDevice bean,
                                                        ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.wakeupDevice(bean));
    }

    /**
     * This is the shared path for every endpoint: it builds the tracking object, starts the call
     * without blocking, and returns the tracker right away, before any result exists.
     */
    private <T> ApiNewConcurrent<T> enqueueCall(final ApiNewListener listener, Call<T> call) {
        final ApiNewConcurrent<T> concurrent = new ApiNewConcurrent<>(listener, call);
        // onStart runs on the calling thread before the call is queued, so it always comes before
        // onSuccess or onFailure.
        if (null != listener)
            listener.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit counts status codes 200 to 299 as successful. The body is kept on the
                // tracker even if the server then reports a business failure.
                if (response.isSuccessful()) {// 发送成功
                    concurrent.response = response.body();
                    // Every response type sent through here must be a BaseResponse subtype, or
                    // this cast throws ClassCastException in the callback.
                    ApiResponse.BaseResponse res = (ApiResponse.BaseResponse) response.body();
                    if (res.returnSuccess) {// 接口调用成功
                        if (listener != null)
                            listener.onSuccess(response.body());
                    } else {// 接口调用失败
                        if (listener != null) {
                            // A business failure forwards the server's own error code and message,
                            // and the same message marks the tracker as failed.
                            listener.onFailure(ApiResponse.errorResponse(res.returnErrCode, res.returnErrMsg));
                        }
                        concurrent.errorMsg = res.returnErrMsg;
                    }
                } else {// 发送请求失败
                    // For example, a 500 reply gives "HTTP internal error, the error code:500"
                    // with a null error code, because no business code exists.
                    concurrent.errorMsg = "HTTP internal error, the error code:" + response.code();
                    if (listener != null) {
                        listener.onFailure(ApiResponse.errorResponse(null, concurrent.errorMsg));
                    }
                }
                // Each branch of onResponse reaches this signal, whatever the status or flag, so
                // anything waiting on the tracker is released.
                concurrent.signal();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {// 连接异常
                if (listener != null) {
                    // Network errors, including the 10-second timeouts, arrive here with a null
                    // error code and the exception's message.
                    listener.onFailure(ApiResponse.errorResponse(null, t.getMessage()));
                }
                concurrent.errorMsg = t.getMessage();
                concurrent.signal();
            }
        });
        return concurrent;
    }

}
