/*
 * Sends vehicle sign-in requests to the HOST_VG server through the shared ApiService interface,
 * using the same callback flow as ApiManager: onStart, then onSuccess or onFailed, then onStop.
 * The singleton is created eagerly when the class loads, and signIn4Vehicle is the only public
 * call.
 */
package com.quarero.carnet.m.main.app.main.api;

import com.quarero.carnet.m.main.app.main.api.request.SignIn4VehicleRequest;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.api.response.SignIn4VehicleResponse;
import com.quarero.carnet.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VtApiManager {
    private static final int TIME_OUT = 60;
    /**
     * Built in the static initialiser, so getInstance needs no null check; TIME_OUT is a
     * compile-time constant and is ready before this runs.
     */
    private static final VtApiManager ourInstance = new VtApiManager();
    OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();
    /**
     * signIn4Vehicle is the only call made through this client, so its /carNet/sc/vg path resolves
     * against HOST_VG.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl(TimaConfig.hosts().HOST_VG).addConverterFactory
            (GsonConverterFactory.create()).client(okHttpClient).build();
    private ApiService apiService = retrofit.create(ApiService.class);

    public static VtApiManager getInstance() {
        return ourInstance;
    }

    private VtApiManager() {
    }

    /**
     * Same dispatch as ApiManager.request: a 2xx status still goes to onFailed when the body
     * reports failure, and non-2xx or transport errors get a synthetic Response.
     */
    private <T extends Response> void request(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                if (response.isSuccessful()) {
                    T body = response.body();
                    if (body.isSuccessful()) {
                        callback.onSuccess(body, false);
                    } else {
                        callback.onFailed(body);
                    }
                } else {
                    Response r = errorResponse("HTTP ERROR CODE:" + response.code());
                    callback.onFailed(r);
                }
                callback.onStop();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Response r = errorResponse("HTTP Request error!");
                callback.onFailed(r);
                callback.onStop();
            }
        });
    }

    /**
     * 服务器请求异常状况，统一拼装
     */
    private Response errorResponse(String errMsg) {
        // Lets onFailed read returnErrMsg uniformly whether the server or the transport failed.
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = errMsg;
        return response;
    }

    public void signIn4Vehicle(SignIn4VehicleRequest request, final ApiCallback<SignIn4VehicleResponse> callback) {
        Call<SignIn4VehicleResponse> call = apiService.signIn4Vehicle(request);
        request(call, callback);
    }

}
