/*
 * Wraps the app's Retrofit service as a lazily created singleton whose HTTP client and base URL
 * are fixed when it is first built. Each public request method copies session values held by
 * ApiCache (token, device type, chip, manufacturer, solution provider, serial number) into the
 * caller's request bean, then hands the resulting Call to enqueueCall. That helper starts the call
 * asynchronously and returns an ApiNewConcurrent handle at once. When the call ends, it reports to
 * the optional listener, fills the handle's response or errorMsg, and signals the handle so a
 * waiting thread can continue.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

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

public class Api {
    private static Api instance;
    private ApiService apiService = null;
    private Retrofit retrofit = null;
    /**
     * Public so other code can reuse the same client, with its connection pool and 10-second
     * timeouts, for requests outside ApiService.
     */
    public OkHttpClient httpClient;
    /**
     * Applied separately to connect, read and write, so a slow response can take up to 10 seconds
     * per phase rather than 10 in total.
     */
    private static final int timeoutSeconds = 10;
    private Api() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient().newBuilder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        httpClient = okHttpBuilder.build();
        // The host is read from TimaConfig only here, so a host change after the singleton exists
        // does not reach this Retrofit instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Signs the SMS activation request: it builds four "name=value" strings, sorts them, joins
     * them with "&", appends the secret as "&key=...", and returns the MD5 of the whole text. The
     * caller must set timestamp and deviceSeriesNo before calling. The app key comes straight from
     * TimaConfig, not from request.appKey.
     */
    private String buildSmsSign(ApiRequest.GetActiveSmsCodeRequest request){
        String[] arr = new String[]{ "mobileNo="+request.mobileNo, "timestamp="+request.timestamp, "deviceSeriesNo="+request.deviceSeriesNo, "appKey="+ TimaConfig.keys().SMS_APP_KEY};
        // The four names begin with different letters (a, d, m, t), so the sorted order depends
        // only on the names and never on the values.
        Arrays.sort(arr);
        // With values A, D, M and T this gives "appKey=A&deviceSeriesNo=D&mobileNo=M&timestamp=T".
        String text = arr[0] + "&" + arr[1] + "&" + arr[2] + "&" + arr[3];
        // The secret is added after sorting, so it always comes last and is never moved by the
        // sort.
        String md5 = Md5Util.stringToMD5(text + "&key=" + TimaConfig.keys().SMS_SECRET_KEY);
        return md5;
    }

    /**
     * Calls onStart synchronously, before the request is queued, then returns the handle at once.
     * Every listener call is guarded, so a null listener is allowed and the handle alone carries
     * the outcome.
     */
    private <T> ApiNewConcurrent<T> enqueueCall(final ApiNewListener callback, Call<T> call) {
        final ApiNewConcurrent<T> concurrent = new ApiNewConcurrent<>(callback, call);
        if (callback != null) {
            callback.onStart();
        }

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A 2xx HTTP status only means the transport worked. The body is then read as a
                // BaseResponse, whose returnSuccess flag decides between onSuccess and a business
                // failure.
                if (response.isSuccessful()) {
                    // The body is stored even when returnSuccess is false, so a waiting caller can
                    // still inspect the server's payload on a business error.
                    concurrent.response = response.body();
                    ApiResponse.BaseResponse rsp = (ApiResponse.BaseResponse) response.body();
                    if (rsp.returnSuccess) {
                        if (callback != null) {
                            callback.onSuccess(response.body());
                        }
                    } else {
                        if (callback != null) {
                            // Business failures pass the server's own code and message. The HTTP
                            // and network branches pass a null code instead.
                            callback.onFailure(ApiResponse.errorResponse(rsp.returnErrCode, rsp.returnErrMsg));
                        }
                        concurrent.errorMsg = rsp.returnErrMsg;
                    }
                } else {
                    // For example, a 500 reply produces "HTTP internal error, the error code:500".
                    // errorMsg stays null only on the success path.
                    concurrent.errorMsg = "HTTP internal error, the error code:" + response.code();
                    if (callback != null) {
                        callback.onFailure(ApiResponse.errorResponse(null, concurrent.errorMsg));
                    }
                }
                // Signalling comes after the listener callbacks, so a thread blocked on the handle
                // resumes only after the listener has handled the result.
                concurrent.signal();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(ApiResponse.errorResponse(null, t.getMessage()));
                }
                concurrent.errorMsg = t.getMessage();
                concurrent.signal();
            }
        });
        return concurrent;
    }

    /**
     * Synchronized so that concurrent first calls build only one client and one service.
     */
    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    /**
     * Overwrites any values the caller put in these five fields. The token also goes to the
     * service as a separate argument, alongside the bean.
     */
    public ApiNewConcurrent<ApiResponse.ExChangeDevice> ExChangeDevice(ApiRequest.ExChangeDevice bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProviderCode = ApiCache.getInstance().solutionProvider;
        bean.manufacturerCode = ApiCache.getInstance().manufacturer;
        bean.icChipCode = ApiCache.getInstance().icChip;
        return enqueueCall(listener, apiService.exchangeDevice(ApiCache.getInstance().token, bean));
    }
    public ApiNewConcurrent<ApiResponse.BaseResponse> activeSIMWithMobileNo(ApiRequest.ActiveSimRequest activeSimRequest, ApiNewListener callback) {
        activeSimRequest.deviceType = ApiCache.getInstance().deviceType;
        // The serial number is that of the first cached bound device. It is an empty string when
        // no device list has been cached yet.
        activeSimRequest.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        activeSimRequest.userToken = ApiCache.getInstance().token;
        activeSimRequest.icChip = ApiCache.getInstance().icChip;
        activeSimRequest.manufacturer = ApiCache.getInstance().manufacturer;
        activeSimRequest.solutionProvider = ApiCache.getInstance().solutionProvider;
        return enqueueCall(callback, apiService.activeSim(activeSimRequest));
    }
    /**
     * Order matters here: the app key, the millisecond timestamp and the serial number are all set
     * before the sign is computed, because buildSmsSign reads the timestamp and serial number from
     * the request.
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> activeSIMWithMobileNoAuto(ApiRequest.GetActiveSmsCodeRequest request, ApiNewListener callback) {
        request.appKey = TimaConfig.keys().SMS_APP_KEY;
        request.timestamp = String.valueOf(System.currentTimeMillis());
        request.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        request.sign = buildSmsSign(request);
        return enqueueCall(callback, apiService.activeSimAuto(request));
    }
    public ApiNewConcurrent<ApiResponse.MobileDeviceBind> bindOrUnbind(final ApiRequest.MobileDeviceBind bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProvider = ApiCache.getInstance().solutionProvider;
        bean.manufacturer = ApiCache.getInstance().manufacturer;
        bean.icChip = ApiCache.getInstance().icChip;
        return enqueueCall(listener, apiService.mobileDeviceBind(bean));
    }
    public ApiNewConcurrent<ApiResponse.CheckOnlineStatus> checkOnlineStatus(ApiRequest.CheckOnlineStatus bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // The fields are filled before toMap() is called, so the cached values are part of the map
        // that is sent.
        return enqueueCall(listener, apiService.checkOnlineStatus(bean.toMap()));
    }
    public ApiNewConcurrent<ApiResponse.CheckPayment> checkPayment(ApiRequest.CheckPayment bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.checkPayment(bean.toMap()));
    }
    /**
     * Adds no cached session values, so the caller must fill every field of the request.
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> checkVerifyCode(ApiRequest.CheckVerifyCodeRequest req, ApiNewListener callback) {
        return enqueueCall(callback, apiService.checkVerifyCode(req));
    }
    public ApiNewConcurrent<ApiResponse.CloseTask> closeTask(ApiRequest.CloseTask bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.closeTask(bean));
    }
    public ApiNewConcurrent<ApiResponse.BaseResponse> getActiveSimStatus(ApiRequest.BaseRequest request, ApiNewListener callback) {
        request.deviceType = ApiCache.getInstance().deviceType;
        request.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        request.userToken = ApiCache.getInstance().token;
        return enqueueCall(callback, apiService.getActiveSimStatus(request));
    }
    public ApiNewConcurrent<ApiResponse.GetBindList> getBindList(ApiRequest.GetBindList bean, final ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.solutionProvider = ApiCache.getInstance().solutionProvider;
        bean.manufacturer = ApiCache.getInstance().manufacturer;
        bean.icChip = ApiCache.getInstance().icChip;
        return enqueueCall(listener, apiService.getBindList(bean.toMap()));
    }
    public ApiNewConcurrent<ApiResponse.GetExceptionsRecordList> getExceptionsRecordList(ApiRequest.GetExceptionsRecordList bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getExceptionsRecordList(bean.toMap()));
    }
    public ApiNewConcurrent<ApiResponse.GetFreePackage> getFreePackage(ApiRequest.GetFreePackage bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getFreePackage(bean.toMap()));
    }
    public ApiNewConcurrent<ApiResponse.GetLastTask> getLastTask(ApiRequest.GetLastTask bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getLastTask(bean.toMap()));
    }
    public ApiNewConcurrent<ApiResponse.getPackageDetail> getPackageDetail(ApiRequest.getPackageDetail bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getPackageDetail(bean.toMap()));
    }
    public ApiNewConcurrent<ApiResponse.GetRemoteHistoryList> getRemoteHistoryList(ApiRequest.GetRemoteHistoryList bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getRemoteHistoryList(bean.toMap()));
    }
    /**
     * Like checkVerifyCode, this sends the caller's request unchanged.
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> getSmsVerifyCode(ApiRequest.GetSmsVerifyCodeRequest getSmsVerifyCode, ApiNewListener callback) {
        return enqueueCall(callback, apiService.getSmsVerifyCode(getSmsVerifyCode));
    }
    public ApiNewConcurrent<ApiResponse.GetTaskStatus> getTaskStatus(ApiRequest.GetTaskStatus bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.getTaskStatus(bean.toMap()));
    }
    public ApiNewConcurrent<ApiResponse.RefreshMenu> refreshMenu(ApiRequest.RefreshMenu bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType  = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo  = ApiCache.getInstance().getDeviceSeriesNo();
        // The three values go to the service as separate arguments. The bean is filled first, so
        // the caller's bean afterwards holds the values that were sent.
        return enqueueCall(listener, apiService.refreshMenu(bean.deviceType, bean.deviceSeriesNo, bean.userToken));
    }
    public ApiNewConcurrent<ApiResponse.RemoteInvocation> remoteInvocation(ApiRequest.RemoteInvocation bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType  = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo  = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.remoteInvocation(bean));
    }
    public ApiNewConcurrent<ApiResponse.RemoteLocation> remoteLocation(ApiRequest.RemoteLocation bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType  = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo  = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.remoteLocation(bean.toMap()));
    }
    /**
     * The camera request is sent in map form, and the serial number again comes from the first
     * cached device.
     */
    public ApiNewConcurrent<ApiResponse.BaseResponse> remoteSwitchCamera(ApiRequest.GetRemoteSwitch bean, final ApiNewListener listener) {
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.userToken = ApiCache.getInstance().token;
        return enqueueCall(listener, apiService.remoteSwitch(bean.toMap()));
    }
    /**
     * Only the token is added. The caller's bean must identify which records to remove.
     */
    public ApiNewConcurrent<ApiResponse.RemoveExceptionRecord> removeExceptionRecord(ApiRequest.RemoveExceptionRecord bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        return enqueueCall(listener, apiService.removeExceptionRecord(bean));
    }
    public ApiNewConcurrent<ApiResponse.RemoveRemoteHistory> removeRemoteHistory(ApiRequest.RemoveRemoteHistory bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        return enqueueCall(listener, apiService.removeRemoteHistory(bean));
    }
    /**
     * No serial number is filled in, so the caller must name the device to rename in the bean.
     */
    public ApiNewConcurrent<ApiResponse.RenameDevice> renameDevice(ApiRequest.RenameDevice bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        return enqueueCall(listener, apiService.renameDevice(bean));
    }
    public ApiNewConcurrent<ApiResponse.SetMobileMenu> setMobileMenu(ApiRequest.SetMobileMenu bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.setMobileMenu(bean));
    }
    public ApiNewConcurrent<ApiResponse.SyncMenu> syncMenu(ApiRequest.SyncMenu bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // Sends the same three arguments as refreshMenu, but through the service's sync endpoint.
        return enqueueCall(listener, apiService.syncMenu(bean.deviceType, bean.deviceSeriesNo, bean.userToken));
    }
    /**
     * Adds the token, device type and serial number of the first cached device to the caller's
     * wake-up request.
     */
    public ApiNewConcurrent<ApiResponse.WakeupDevice> wakeupDevice(ApiRequest.WakeupDevice bean, ApiNewListener listener) {
        bean.userToken = ApiCache.getInstance().token;
        bean.deviceType = ApiCache.getInstance().deviceType;
        bean.deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        return enqueueCall(listener, apiService.wakeupDevice(bean));
    }
}
