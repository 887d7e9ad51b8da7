/*
 * Holds one eagerly built Retrofit client with 60-second connect, read and write timeouts and Gson
 * conversion, pointed at the configured host. Each public call builds a Call from the ApiService
 * interface and hands it to request, which enqueues it and maps the outcome onto an ApiCallback.
 * onStart runs first, then either onSuccess or onFailed, and onStop runs last on both the
 * transport-failure and response paths.
 */
package com.quarero.app.vt.plugin.api;

import com.quarero.app.vt.plugin.api.request.SignIn4PluginRequest;
import com.quarero.app.vt.plugin.api.response.Response;
import com.quarero.carnet.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MgPluginApiManager {

    private static final int TIME_OUT = 60; //超时时间,单位秒

    public Retrofit retrofit;
    public OkHttpClient okHttpClient;
    private ApiService apiService;

    private static final MgPluginApiManager ourInstance = new MgPluginApiManager();

    private MgPluginApiManager() {
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        apiService = retrofit.create(ApiService.class);

    }

    /**
     * Builds a local failure Response so transport and HTTP errors reach onFailed in the same
     * shape as a failing server body.
     */
    private Response errorResponse(String msg) {
        Response resp = new Response();
        resp.returnSuccess = false;
        resp.returnErrMsg = msg;
        return resp;
    }

    public static MgPluginApiManager getInstance() {
        return ourInstance;
    }

    private <T extends Response> void request(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailed(errorResponse("HTTP Request error!"));
                callback.onStop();
            }

            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // A 2xx status with a null body, such as an empty 204 reply, still counts as a
                // failure, while a parsed body is judged by its own isSuccessful flag.
                if (response.isSuccessful()) {
                    T body = response.body();
                    if (body == null) {
                        callback.onFailed(errorResponse("HTTP Response body is empty!"));
                    } else if (body.isSuccessful()) {
                        // fromCache is always false here because responses come straight from the
                        // network.
                        callback.onSuccess(body, false);
                    } else {
                        // A body the server marked unsuccessful is passed on unchanged, so its own
                        // error message is kept.
                        callback.onFailed(body);
                    }
                } else {
                    // Non-2xx replies carry only the status code, e.g. "HTTP ERROR CODE:500".
                    callback.onFailed(errorResponse("HTTP ERROR CODE:" + response.code()));
                }
                callback.onStop();
            }
        });
    }


    public void signIn4Plugin(SignIn4PluginRequest request, ApiCallback<Response> callback) {
        request(apiService.signIn4Plugin(request), callback);
    }

}
