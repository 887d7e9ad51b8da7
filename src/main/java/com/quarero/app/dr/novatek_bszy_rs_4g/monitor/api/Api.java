/*
 * Wraps one Retrofit client for the monitoring backend and offers one asynchronous method per
 * endpoint. Each endpoint method first copies the login token and device identity fields from the
 * ApiCache singleton into the caller's request bean, overwriting what the caller set there. It
 * then builds the call through ApiService and hands it to enqueueRequest. enqueueRequest fires
 * onStart and enqueues the call, then returns an ApiNewConcurrent handle at once. On completion it
 * reports to the listener and records the body or an error message on that handle. ApiCache should
 * hold a token and, for most endpoints, a loaded bind list before these methods run, because the
 * serial number comes from its first entry.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

import com.quarero.carnet.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
    /**
     * Applied separately to connect, read and write, so one call can take longer than ten seconds
     * in total.
     */
    private static final int TIMEOUT_SECONDS = 10;
    private static Api instance;
    private ApiService apiService = null;
    /**
     * Public so other code can share this client; it is the same instance Retrofit uses for every
     * endpoint call.
     */
    public OkHttpClient httpClient;
    private Retrofit retrofit = null;

    private Api() {
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        // The base URL is read from TimaConfig only once, when the singleton is built, so later
        // host changes there never reach this client.
        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient).build();
        // ApiService's annotated methods become the call factories used by every endpoint method
        // below.
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Returns immediately. onStart runs on the calling thread before the request is sent, and the
     * other callbacks run when Retrofit delivers the result. A null listener is allowed; then only
     * the handle is updated. Business success leaves errorMsg untouched. A business failure or a
     * non-2xx status sets errorMsg and calls onFailure. A transport error such as a timeout sets
     * errorMsg to the exception message.
     */
    private <T> ApiNewConcurrent<T> enqueueRequest(final ApiNewListener callback, Call<T> call) {
        // Raw type, so the handle keeps the listener and the call without a type check against T.
        final ApiNewConcurrent concurrent = new ApiNewConcurrent(callback, call);
        if (callback != null) {
            callback.onStart();
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit counts only status codes 200 to 299 as successful; anything else goes
                // to the HTTP error branch below.
                if (response.isSuccessful()) {
                    // Stored before the business check, so the handle carries the body even when
                    // the server reports a business error.
                    concurrent.response = response.body();
                    // This cast requires every endpoint's response type to extend
                    // ApiResponse.BaseResponse, which supplies the success flag, the error code
                    // and the message.
                    ApiResponse.BaseResponse rs = (ApiResponse.BaseResponse) response.body();

                    if (rs.returnSuccess) { // 业务处理成功，返回成功消息
                        if (callback != null) {
                            callback.onSuccess(response.body());
                        }
                    } else {
                        // Passes on the server's own error code and message; the handle's errorMsg
                        // is assigned only after the listener returns.
                        if (callback != null) {
                            callback.onFailure(ApiResponse.errorResponse(rs.returnErrCode, rs.returnErrMsg));
                        }
                        concurrent.errorMsg = rs.returnErrMsg;
                    }
                } else {
                    // No business code exists on this path, so null is passed as the code; a 500
                    // reply, for example, gives a message ending in "error code:500".
                    concurrent.errorMsg = "HTTP internal error, the error code:" + response.code();
                    if (callback != null) {
                        callback.onFailure(ApiResponse.errorResponse(null, concurrent.errorMsg));
                    }
                }
                // Called last on every response path, after the body, errorMsg and listener have
                // been handled.
                concurrent.signal();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(ApiResponse.errorResponse(null, t.getMessage()));
                }
                // The throwable's message becomes errorMsg, for example from a socket timeout
                // after the ten-second limit.
                concurrent.errorMsg = t.getMessage();
                concurrent.signal();
            }
        });
        return concurrent;
    }

    /**
     * Lazy synchronized singleton: the first caller builds the HTTP client and Retrofit, and every
     * later caller shares that instance.
     */
    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    /**
     * 接口：ExChangeDevice
     */
    public ApiNewConcurrent<ApiResponse.ExChangeDevice> ExChangeDevice(final ApiRequest.ExChangeDevice bean, final ApiNewListener listener) {
        // The token goes both into the body and as a separate argument to exchangeDevice; this
        // request uses the Code-suffixed field names for provider, manufacturer and chip.
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProviderCode = ApiCache.getInstance().solutionProvider;
        bean.manufacturerCode = ApiCache.getInstance().manufacturer;
        bean.icChipCode = ApiCache.getInstance().icChip;
        return enqueueRequest(listener, apiService.exchangeDevice(ApiCache.getInstance().token, bean));
    }

    /**
     * 接口：activeSIMWithMobileNo
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> activeSIMWithMobileNo(final ApiRequest.ActiveSimRequest activeSimRequest, final ApiNewListener callback) {
        // deviceSeriesNo comes from the first entry of the cached bind list, so it is an empty
        // string until that list has been loaded.
        activeSimRequest.deviceType = ApiCache.getInstance().deviceType;
        activeSimRequest.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        activeSimRequest.userToken = ApiCache.getInstance().token;
        activeSimRequest.icChip = ApiCache.getInstance().icChip;
        activeSimRequest.manufacturer = ApiCache.getInstance().manufacturer;
        activeSimRequest.solutionProvider = ApiCache.getInstance().solutionProvider;

        return enqueueRequest(callback, apiService.activeSim(activeSimRequest));
    }

    /**
     * 接口：bindOrUnbind
     */
    public ApiNewConcurrent<ApiResponse.MobileDeviceBind> bindOrUnbind(final ApiRequest.MobileDeviceBind bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProvider = ApiCache.getInstance().solutionProvider;
        bean.manufacturer = ApiCache.getInstance().manufacturer;
        bean.icChip = ApiCache.getInstance().icChip;
        return enqueueRequest(listener, apiService.mobileDeviceBind(bean));
    }

    /**
     * 接口：checkOnlineStatus
     */
    public ApiNewConcurrent<ApiResponse.CheckOnlineStatus> checkOnlineStatus(final ApiRequest.CheckOnlineStatus bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // The bean is sent as the map from toMap(), so only the fields toMap() includes reach the
        // server.
        return enqueueRequest(listener, apiService.checkOnlineStatus(bean.toMap()));
    }

    /**
     * 接口：checkPayment
     */
    public ApiNewConcurrent<ApiResponse.CheckPayment> checkPayment(final ApiRequest.CheckPayment bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.checkPayment(bean.toMap()));
    }

    /**
     * 接口：checkVerifyCode
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> checkVerifyCode(final ApiRequest.CheckVerifyCodeRequest req, final ApiNewListener callback) {
        // No cache fields are filled in here or in getSmsVerifyCode; the caller's request is sent
        // exactly as given.
        return enqueueRequest(callback, apiService.checkVerifyCode(req));
    }

    /**
     * 接口：closeTask
     */
    public ApiNewConcurrent<ApiResponse.CloseTask> closeTask(final ApiRequest.CloseTask bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.closeTask(bean));
    }

    /**
     * 接口：getBindList
     */
    public ApiNewConcurrent<ApiResponse.GetBindList> getBindList(final ApiRequest.GetBindList bean, final ApiNewListener listener) {
        // Identifies the device by type, provider, manufacturer and chip but sets no serial
        // number; the response type is the one ApiCache.updateDeviceCache accepts.
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProvider = ApiCache.getInstance().solutionProvider;
        bean.manufacturer = ApiCache.getInstance().manufacturer;
        bean.icChip = ApiCache.getInstance().icChip;
        return enqueueRequest(listener, apiService.getBindList(bean.toMap()));
    }

    /**
     * 接口：getExceptionsRecordList
     */
    public ApiNewConcurrent<ApiResponse.GetExceptionsRecordList> getExceptionsRecordList(final ApiRequest.GetExceptionsRecordList bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.getExceptionsRecordList(bean.toMap()));
    }

    /**
     * 接口：getFreePackage
     */
    public ApiNewConcurrent<ApiResponse.GetFreePackage> getFreePackage(final ApiRequest.GetFreePackage bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.getFreePackage(bean.toMap()));
    }

    /**
     * 接口：getLastTask
     */
    public ApiNewConcurrent<ApiResponse.GetLastTask> getLastTask(final ApiRequest.GetLastTask bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.getLastTask(bean.toMap()));
    }

    /**
     * 接口：getPackageDetail
     */
    public ApiNewConcurrent<ApiResponse.getPackageDetail> getPackageDetail(final ApiRequest.getPackageDetail bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.getPackageDetail(bean.toMap()));
    }

    /**
     * 接口：getRemoteHistoryList
     */
    public ApiNewConcurrent<ApiResponse.GetRemoteHistoryList> getRemoteHistoryList(final ApiRequest.GetRemoteHistoryList bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.getRemoteHistoryList(bean.toMap()));
    }

    /**
     * 接口：getSmsVerifyCode
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> getSmsVerifyCode(final ApiRequest.GetSmsVerifyCodeRequest getSmsVerifyCode, final ApiNewListener callback) {
        return enqueueRequest(callback, apiService.getSmsVerifyCode(getSmsVerifyCode));
    }


    /**
     * 接口：getTaskStatus
     */
    public ApiNewConcurrent<ApiResponse.GetTaskStatus> getTaskStatus(final ApiRequest.GetTaskStatus bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.getTaskStatus(bean.toMap()));
    }

    /**
     * 接口：refreshMenu
     */
    public ApiNewConcurrent<ApiResponse.RefreshMenu> refreshMenu(final ApiRequest.RefreshMenu bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // The bean fields are assigned only to be passed as three separate arguments, and the bean
        // itself is not sent; syncMenu works the same way.
        return enqueueRequest(listener, apiService.refreshMenu(bean.deviceType, bean.deviceSeriesNo, bean.userToken));
    }


    /**
     * 接口：remoteInvocation
     */
    public ApiNewConcurrent<ApiResponse.RemoteInvocation> remoteInvocation(final ApiRequest.RemoteInvocation bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.remoteInvocation(bean));
    }

    /**
     * 接口：remoteLocation
     */
    public ApiNewConcurrent<ApiResponse.RemoteLocation> remoteLocation(final ApiRequest.RemoteLocation bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.remoteLocation(bean.toMap()));
    }

    /**
     * 接口：removeExceptionRecord
     */
    public ApiNewConcurrent<ApiResponse.RemoveExceptionRecord> removeExceptionRecord(final ApiRequest.RemoveExceptionRecord bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        // Only the token is added here and in removeRemoteHistory; the caller must fill every
        // other field.
        return enqueueRequest(listener, apiService.removeExceptionRecord(bean));
    }

    /**
     * 接口：removeRemoteHistory
     */
    public ApiNewConcurrent<ApiResponse.RemoveRemoteHistory> removeRemoteHistory(final ApiRequest.RemoveRemoteHistory bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        return enqueueRequest(listener, apiService.removeRemoteHistory(bean));
    }

    /**
     * 接口：renameDevice
     */
    public ApiNewConcurrent<ApiResponse.RenameDevice> renameDevice(final ApiRequest.RenameDevice bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        // Adds the token and device type but not the serial number; any other identifying field
        // comes from the caller.
        return enqueueRequest(listener, apiService.renameDevice(bean));
    }

    /**
     * 接口：setMobileMenu
     */
    public ApiNewConcurrent<ApiResponse.SetMobileMenu> setMobileMenu(final ApiRequest.SetMobileMenu bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.setMobileMenu(bean));
    }

    /**
     * 接口：syncMenu
     */
    public ApiNewConcurrent<ApiResponse.SyncMenu> syncMenu(final ApiRequest.SyncMenu bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.syncMenu(bean.deviceType, bean.deviceSeriesNo, bean.userToken));
    }

    /**
     * 接口：wakeupDevice
     */
    public ApiNewConcurrent<ApiResponse.WakeupDevice> wakeupDevice(final ApiRequest.WakeupDevice bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueRequest(listener, apiService.wakeupDevice(bean));
    }
}
