/*
 * Eagerly created singleton that sends plugin API calls through one OkHttp client with 60-second
 * timeouts and a Gson-backed Retrofit instance pointed at the TimaConfig MG2 host. request wraps
 * each call so the callback gets onStart synchronously, then, once the queued call ends, exactly
 * one of onSuccess or onFailed followed by onStop. Transport errors, non-2xx codes, an empty body
 * and a body reporting failure all reach onFailed.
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

    private static final int TIME_OUT = 60;

    private static final MgPluginApiManager ourInstance = new MgPluginApiManager();

    public static MgPluginApiManager getInstance() {
        return ourInstance;
    }

    /**
     * Fields initialize in declaration order: retrofit reads okHttpClient and apiService reads
     * retrofit, so moving either above its source would pass null.
     */
    OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build();

    private ApiService apiService = retrofit.create(ApiService.class);

    private MgPluginApiManager() {
    }

    private <T extends Response> void request(Call<T> call, final ApiCallback<T> callback) {
        // Runs on the caller's thread before the request is queued.
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // A 2xx status alone isn't success; the body must be present and report success
                // itself, and a failing body goes to onFailed as it is.
                if (response.isSuccessful()) {
                    T body = response.body();
                    if (body == null) {
                        callback.onFailed(errorResponse("HTTP Response body is empty!"));
                    } else if (body.isSuccessful()) {
                        // immediately is always false on this path.
                        callback.onSuccess(body, false);
                    } else {
                        callback.onFailed(body);
                    }
                } else {
                    callback.onFailed(errorResponse("HTTP ERROR CODE:" + response.code()));
                }
                callback.onStop();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The Throwable is dropped; onFailed only gets a generic message.
                callback.onFailed(errorResponse("HTTP Request error!"));
                callback.onStop();
            }
        });
    }

    private Response errorResponse(String returnErrMsg) {
        Response errorResponse = new Response();
        errorResponse.returnSuccess = false;
        errorResponse.returnErrMsg = returnErrMsg;
        return errorResponse;
    }

    public void signIn4Plugin(SignIn4PluginRequest request, ApiCallback<Response> callback) {
        Call<Response> call = apiService.signIn4Plugin(request);
        request(call, callback);
    }
}
