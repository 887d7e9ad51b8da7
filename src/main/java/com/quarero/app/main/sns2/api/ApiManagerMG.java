/*
 * Builds one shared Retrofit client for the MG host and wraps six ApiService endpoints so screens
 * can call them with an ApiCallback. Each public method picks a token, builds the Retrofit Call
 * and passes it to enqueueRequest: the device token for the ad calls, the user token for the
 * user-info calls. enqueueRequest fires onStart, runs the call asynchronously, and reports exactly
 * one of onSuccess or onFailed, followed by onStop. Failures detected on the client side are
 * reported as plain Response objects with returnSuccess false and a message.
 */
package com.quarero.app.main.sns2.api;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.request.InformationMarkRequest;
import com.quarero.app.main.sns2.request.UpdateUserInfoRequest;
import com.quarero.app.main.sns2.response.GetAdInformationListResponse;
import com.quarero.app.main.sns2.response.ManInfoResponse;
import com.quarero.app.main.sns2.response.MineInfoResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.user.UserManage;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManagerMG {
    private static ApiManagerMG instance;
    private ApiService apiService;
    private static final int TIMEOUT_SECONDS = 15;


    private ApiManagerMG() {
        //1.创建 loggin 拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        // At Level.NONE the interceptor logs nothing, so HttpLogger receives no lines until this
        // level is raised, for example to BODY.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        //2.创建 OKHttpClient 声明
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        // Retrofit requires the base URL to end in a slash, or this constructor throws. ApiService
        // paths that start with a slash resolve from the host root and ignore any path on
        // HOST_DOMAIN_MG2, while the two carNet paths are appended to that path. Gson maps each
        // JSON body onto its response class.
        Retrofit retrofit = new Retrofit.Builder()
               .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
               .addConverterFactory(GsonConverterFactory.create())
               .client(client)
               .build();
        apiService = retrofit.create(ApiService.class);


    }

    public class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            LogUtils.d("HttpLogInfo", message);
        }
    }

    private String currentDeviceToken() {
        return DevicetokenManage.getInstance().getDeviceToken();
    }

    /**
     * onStart runs synchronously on the caller's thread before queuing. A non-2xx status becomes
     * an error Response such as "HTTP ERROR CODE:500", and a 2xx with no body becomes an
     * empty-body error. A parsed body goes to onSuccess or onFailed depending on its own
     * isSuccessful flag, so server-side business errors reach onFailed with the server's message
     * intact.
     */
    private <T extends Response> void enqueueRequest(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                if (!response.isSuccessful()) {
                    callback.onFailed(errorResponse("HTTP ERROR CODE:" + response.code()));
                } else {
                    T body = response.body();
                    if (body == null) {
                        callback.onFailed(errorResponse("HTTP Response body is empty!"));
                    } else if (body.isSuccessful()) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailed(body);
                    }
                }
                callback.onStop();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors, timeouts and body conversion failures land here; the Throwable
                // is not passed on, so the caller sees only this fixed message.
                callback.onFailed(errorResponse("HTTP Request error!"));
                callback.onStop();
            }
        });
    }

    /**
     * Gives every client-side failure a fresh Response, so onFailed receives a non-null object
     * whose returnSuccess is false.
     */
    private Response errorResponse(String msg) {
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = msg;
        return response;
    }

    /**
     * Read on each request, like the device token, so a call made after the user token changes
     * carries the new value.
     */
    private String currentUserToken() {
        return UserManage.getInstance().getUserToken();
    }

    public static ApiManagerMG getInstance() {
        if (instance == null) {
            instance = new ApiManagerMG();
        }
        return instance;
    }

    public static void init(Context appContext) {
        if (instance == null) {
            instance = new ApiManagerMG();
        }
    }


    public void getAdInformationList(final ApiCallback<GetAdInformationListResponse> callback) {
        Call<GetAdInformationListResponse> call = apiService.getAdInformationList(currentDeviceToken());
        enqueueRequest(call, callback);
    }
    //标记广告信息
    public void markAdInformationList(boolean isClick, long id, final ApiCallback<Response> callback) {
        // true records a click on ad item id and false records a display of it; both go to the
        // same mark endpoint.
        InformationMarkRequest request = isClick ? InformationMarkRequest.click(id) : InformationMarkRequest.display(id);
        Call<Response> call = apiService.markAdInformationList(request);
        enqueueRequest(call, callback);
    }

    //我的模块 信息
    public void mineInfo(final ApiCallback<MineInfoResponse> callback) {
        Call<MineInfoResponse> call = apiService.mineInfo(currentUserToken());
        enqueueRequest(call, callback);
    }

    /**
     * 我的 信息
     */
    public void myInfo(final ApiCallback<ManInfoResponse> callback) {
        Call<ManInfoResponse> call = apiService.myInfo(currentUserToken());
        enqueueRequest(call, callback);
    }

    /**
     * 他人 信息
     */
    public void otherManInfo(long targetUserId, final ApiCallback<ManInfoResponse> callback) {
        Call<ManInfoResponse> call = apiService.otherManInfo(currentUserToken(), targetUserId);
        enqueueRequest(call, callback);
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(UpdateUserInfoRequest request, final ApiCallback<Response> callback) {
        Call<Response> call = apiService.updateUserInfo(currentUserToken(), request);
        enqueueRequest(call, callback);
    }


}
