/*
 * Sends command requests over HTTP to the device address that DrHelper reports. Every request
 * shares one OkHttp client with fixed timeouts. action either blocks and fills a response object
 * in place, or queues the call and reports through the ApiCallback. httpAction always queues and
 * treats any 2xx reply as success without reading the body. All paths first create a response
 * object of callback.classz. If that fails, they fall back to a plain DeviceResponse. Failures use
 * status -1 for an empty body and -1000 for transport or HTTP errors.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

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

public class DeviceHttpEngine {
    private static final String TAG = "DeviceHttpEngine";

    //connect timeout seconds
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    //write timeout seconds
    private static final int WRITE_TIMEOUT_SECONDS = 60;
    //read timeout seconds
    private static final int READ_TIMEOUT_SECONDS = 60;

    /**
     * One static client serves all calls. Connect timeout is 10 s, and read and write timeouts are
     * 60 s each, so a sync call can block its thread for over a minute.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Forces "Connection: close" on every request, so each call opens a fresh TCP
                    // connection instead of reusing a pooled one.
                    Request request = chain.request()
                            .newBuilder()
                            .header("Connection", "close")
                            .build();
                    return chain.proceed(request);
                }
            })
            .build();

    private static DeviceHttpEngine instance = null;
    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }
        return instance;
    }

    private DeviceHttpEngine() {
    }

    public <T extends DeviceResponse> T action(int cmdId, ApiCallback<T> callback) {
        return action(DeviceRequest.get(cmdId), callback);
    }

    @SuppressWarnings("unchecked")
    public <T extends DeviceResponse> T action(@NonNull String request, @NonNull final ApiCallback<T> callback) {
        T r;
        try {
            // A null classz or a class without an accessible no-arg constructor throws here. The
            // fallback then hands back a plain DeviceResponse under the type T.
            r = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            r = (T) new DeviceResponse();
        }
        // The sync branch runs on the caller's thread and never calls onSuccess or onFailure. The
        // caller must read r.status instead: -1 for a missing or empty body, -1000 for a non-2xx
        // code or any exception, including one thrown by parse.
        if (callback.sync) {
            try {
                Response response = executeRequest(request);
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        r.status = -1;
                    } else {
                        String	responseStr = body.string();
                        Log.d(TAG, responseStr);
                        if (TextUtils.isEmpty(responseStr)) {
                            r.status = -1;
                        } else {
                            r.parse(responseStr);
                        }
                    }
                } else {
                    r.status = -1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
                r.status = -1000;
            }
        } else {
            // The async branch returns r at once, with only call set and its status left unfilled.
            // OkHttp invokes the Callback later on its own dispatcher thread, so the hooks must
            // not touch UI directly.
            r.call = enqueueRequest(request, new Callback() {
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
                                String	responseStr = body.string();
                                Log.d(TAG, responseStr);
                                if (TextUtils.isEmpty(responseStr)) {
                                    callback.onFailure(-1, "Empty Resonse!");
                                } else {
                                    // The reply is parsed into a fresh instance, not into the r
                                    // already returned to the caller, so that earlier object never
                                    // receives the result.
                                    T r;
                                    try {
                                        r = callback.classz.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        r = (T) new DeviceResponse();
                                    }
                                    if (TextUtils.isEmpty(responseStr)) {
                                        r.status = -1;
                                    } else {
                                        r.parse(responseStr);
                                    }
                                    // isOK decides the outcome after parsing. A rejected reply
                                    // reaches onFailure with its own status, for example status 3
                                    // gives "Error:3".
                                    if (r.isOK()) {
                                        callback.onSuccess(r);
                                    } else {
                                        callback.onFailure(r.status, "Error:" + r.status);
                                    }
                                }
                            }
                        } else {
                            // The HTTP status code becomes the message, so a 404 reply gives
                            // onFailure(-1000, "404").
                            callback.onFailure(-1000, String.valueOf(response.code()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(-1000, e.getMessage());
                    }
                }
            });
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    public <T extends DeviceResponse> T httpAction(@NonNull String url, @NonNull final ApiCallback<T> callback) {
        T r;
        try {
            r = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            r = (T) new DeviceResponse();
        }
        r.call = enqueueRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1000, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        T r;
                        try {
                            r = callback.classz.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                            r = (T) new DeviceResponse();
                        }
                        // The body is never read; onSuccess gets a new, unparsed instance for any
                        // 2xx reply.
                        callback.onSuccess(r);
                    } else {
                        callback.onFailure(-1000, String.valueOf(response.code()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(-1000, e.getMessage());
                } finally {
                    // Closing in finally releases the connection whether the branch succeeded or
                    // threw.
                    response.close();
                }
            }
        });
        return r;
    }

    private Call enqueueRequest(String paramUrl, Callback callback) {
        Call call = buildCall(paramUrl);
        call.enqueue(callback);
        return call;
    }

    private Response executeRequest(String paramUrl) throws IOException {
        Call call = buildCall(paramUrl);
        return call.execute();
    }

    private Call buildCall(String paramUrl) {
        // The device address is read on every call, so a changed IP applies to the next request.
        // The request string must be a path-and-query relative to the root, because it is appended
        // after "/".
        paramUrl = "http://" + DrHelper.get().deviceIP() + "/" + paramUrl;
        Request request = new Request.Builder()
                .url(paramUrl)
                .build();
        return client.newCall(request);
    }

}
