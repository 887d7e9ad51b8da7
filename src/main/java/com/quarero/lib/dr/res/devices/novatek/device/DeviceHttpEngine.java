/*
 * Sends device commands as HTTP GET requests to the address DrHelper reports, through one shared
 * OkHttp client. Each call first creates an instance of the callback's response class. It then
 * either executes the request on the calling thread and parses the body into that instance, or
 * enqueues it and reports the outcome through the callback while returning the instance with its
 * Call attached. Failures become status codes: -1 for a missing or empty body, and -1000 for
 * transport errors, non-2xx replies and exceptions.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 向记录仪发送HTTP GET请求
 */
public class DeviceHttpEngine {

    private static final String TAG = "DeviceHttpEngine";

    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    private static final int WRITE_TIMEOUT_SECONDS = 60;
    private static final int READ_TIMEOUT_SECONDS = 60;

    private static DeviceHttpEngine instance = null;
    /**
     * A single static client is shared by every call. Connects give up after 10 s, while reads and
     * writes may each wait up to 60 s, which is how long a synchronous call can block its thread.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Setting Connection: close on every request makes each exchange close its
                    // connection afterwards instead of returning it to OkHttp's pool.
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Connection", "close");

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            })
            .build();

    private DeviceHttpEngine() {
    }

    private Call enqueueRequest(String apiString, Callback callback) {
        Call call = buildCall(apiString);
        call.enqueue(callback);
        return call;
    }

    private Call buildCall(String apiString) {
        String deviceUrl = "http://" + DrHelper.get().deviceIP() + "/" + apiString;
        Request request = new Request.Builder()
                .url(deviceUrl)
                .build();
        return client.newCall(request);
    }

    private Response executeSync(String apiString) throws IOException {
        Call call = buildCall(apiString);
        return call.execute();
    }


    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }
        return instance;
    }

    public <T extends DeviceResponse> T action(int cmd, ApiCallback<T> deviceCallback) {
        return action(DeviceRequest.get(cmd), deviceCallback);
    }

    public <T extends DeviceResponse> T httpAction(@NonNull String apiString,@NonNull final ApiCallback<T> callback) {
        T res;
        try {
            res = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            res = (T) new DeviceResponse();
        }

        // This path does not read the body: onSuccess receives a fresh, unparsed instance on any
        // 2xx reply, and the response is closed in finally whichever branch ran.
        res.call = enqueueRequest(apiString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1000, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        T res;
                        try {
                            res = callback.classz.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                            res = (T) new DeviceResponse();
                        }
                        callback.onSuccess(res);

                    } else {
                        callback.onFailure(-1000, String.valueOf(response.code()));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailure(-1000, e.getMessage());
                } finally {
                    response.close();
                }

            }
        });
        return res;
    }

    public <T extends DeviceResponse> T action(@NonNull String apiString,@NonNull final ApiCallback<T> callback) {
        T res;
        try {
            // newInstance needs an accessible no-argument constructor and a non-null classz; any
            // failure is caught and a plain DeviceResponse is used in its place.
            res = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            res = (T) new DeviceResponse();
        }

        // In sync mode the callback hooks are never called; the result travels only in res.status
        // and the fields that parse fills.
        if (callback.sync) {

            try {
                // Runs on the calling thread; on Android's main thread the network call is
                // rejected with NetworkOnMainThreadException, which the catch below turns into
                // status -1000.
                Response response = executeSync(apiString);
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        res.status = -1;
                    } else {
                        String resString = body.string();
                        LogUtils.d(TAG, resString);
                        if (TextUtils.isEmpty(resString)) {
                            res.status = -1;
                        } else {
                            res.parse(resString);
                        }
                    }
                } else {
                    res.status = -1000;
                }
            } catch (Exception e) {
                e.printStackTrace();

                res.status = -1000;
            }

        } else {
            // Callbacks run on an OkHttp dispatcher thread, not the caller's thread, so UI work in
            // onSuccess or onFailure has to be moved to the main thread by the callback.
            res.call = enqueueRequest(apiString, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(-1000, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body == null) {
                                callback.onFailure(-1, "Empty Response Body");
                            } else {
                                // body.string() reads the whole reply into memory and can be
                                // consumed only once, so the logged string is the same one parsed
                                // below.
                                String resString = body.string();
                                LogUtils.d(TAG, resString);
                                if (TextUtils.isEmpty(resString)) {
                                    callback.onFailure(-1, "Empty Resonse!");
                                } else {
                                    T res;
                                    try {
                                        res = callback.classz.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        res = (T) new DeviceResponse();
                                    }
                                    if (TextUtils.isEmpty(resString)) {
                                        res.status = -1;
                                    } else {
                                        res.parse(resString);
                                    }
                                    // A reply that parses but is not OK goes to onFailure with its
                                    // own status as the code; a parsed status of -2, for example,
                                    // gives code -2 and message "Error:-2".
                                    if (res.isOK()) {
                                        callback.onSuccess(res);
                                    } else {
                                        callback.onFailure(res.status, "Error:" + res.status);
                                    }

                                }
                            }

                        } else {
                            callback.onFailure(-1000, String.valueOf(response.code()));
                        }
                    }catch (Exception e){
                        // Exceptions thrown by the callback's own onSuccess also land here, so a
                        // failing success handler is followed by an onFailure call with -1000.
                        e.printStackTrace();
                        callback.onFailure(-1000, e.getMessage());
                    }

                }
            });
        }
        // Sync callers get the filled result; async callers get an empty instance whose call field
        // can be used to cancel the pending request.
        return res;
    }
}
