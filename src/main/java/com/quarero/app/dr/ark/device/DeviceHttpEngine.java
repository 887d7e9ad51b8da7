/*
 * Sends command strings to the device over plain HTTP, using one shared OkHttp client and a lazily
 * created singleton. Each action first creates a response object from the callback's class. A
 * synchronous callback runs the request on the calling thread and fills that object. An
 * asynchronous one enqueues the request and reports through onSuccess or onFailure on OkHttp's
 * callback thread. The device address is read from DrHelper on every request, so a change takes
 * effect on the next call.
 */
package com.quarero.app.dr.ark.device;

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
 * DR Http 请求
 */
public class DeviceHttpEngine {
    private static final String TAG = "DeviceHttpEngine";
    private final static int CONNECT_TIMEOUT_SECONDS = 10;
    private final static int WRITE_TIMEOUT_SECONDS = 60;
    private final static int READ_TIMEOUT_SECONDS = 60;

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Every request carries Connection: close, so the connection is closed after
                    // each reply instead of being reused from the pool.
                    Request request = chain
                            .request()
                            .newBuilder()
                            .header("Connection", "close")
                            .build();
                    return chain.proceed(request);
                }
            })
            .build();

    private static DeviceHttpEngine instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }
        return instance;
    }

    private DeviceHttpEngine() {
    }

    private Call enqueue(String deviceCmd, Callback callback) {
        Call call = newCall(deviceCmd);
        call.enqueue(callback);
        return call;
    }

    private Call newCall(String deviceCmd) {
        String url = "http://" + DrHelper.get().deviceIP() + "/" + deviceCmd;
        Request request = new Request.Builder().url(url).build();
        return client.newCall(request);
    }

    /**
     * Blocks the calling thread until the reply arrives or a timeout throws; on Android this must
     * not run on the main thread.
     */
    private Response execute(String deviceCmd) throws IOException {
        String url = "http://" + DrHelper.get().deviceIP() + "/" + deviceCmd;
        Request request = new Request.Builder().url(url).build();
        return client.newCall(request).execute();
    }

    public <T extends DeviceResponse> T action(int cmd, ApiCallback<T> callback) {
        final String dicCmd = DeviceRequest.get(cmd);
        return action(dicCmd, callback);
    }

    /**
     * 异步请求，成功时不解析响应内容
     */
    public <T extends DeviceResponse> T httpAction(@NonNull String deviceCmd, @NonNull final ApiCallback<T> callback) {
        T result;
        try {
            // classz may be null or lack a public no-argument constructor; either failure falls
            // back to a plain DeviceResponse, so result is never null.
            result = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            result = (T) new DeviceResponse();
        }

        // The enqueued Call is stored on the returned object, which is otherwise empty; the real
        // outcome reaches only the callback.
        result.call = enqueue(deviceCmd, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1000, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        T deviceResponse;
                        try {
                            deviceResponse = callback.classz.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                            deviceResponse = (T) new DeviceResponse();
                        }
                        // The body is never read here; success means only an HTTP status in the
                        // 200–299 range.
                        callback.onSuccess(deviceResponse);
                    } else {
                        // A reply outside that range reports -1000 with the HTTP code as text; for
                        // example, 404 gives onFailure(-1000, "404").
                        callback.onFailure(-1000, String.valueOf(response.code()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(-1000, e.getMessage());
                } finally {
                    // Closing in finally releases the connection in both outcomes.
                    response.close();
                }
            }
        });
        return result;
    }

    /**
     * 同步/异步
     */
    public <T extends DeviceResponse> T action(@NonNull String deviceCmd, @NonNull final ApiCallback<T> callback) {
        T result;
        try {
            result = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            result = (T) new DeviceResponse();
        }
        // In synchronous mode the callback methods are never called, and the caller reads
        // result.status instead: -1 for a missing or empty body, -1000 for a non-2xx reply or any
        // exception, and otherwise whatever parse sets.
        if (callback.sync) {
            try {
                final Response response = execute(deviceCmd);
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        result.status = -1;
                    } else {
                        // string() reads the whole body into memory and closes it.
                        String bodyString = responseBody.string();
                        LogUtils.d(TAG, bodyString);
                        if (TextUtils.isEmpty(bodyString)) {
                            result.status = -1;
                        } else {
                            result.parse(bodyString);
                        }
                    }
                } else {
                    result.status = -1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.status = -1000;
            }
        } else {
            // Failures before any reply, such as a refused connection or a timeout, arrive in
            // onFailure with code -1000.
            result.call = enqueue(deviceCmd, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(-1000, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            if (responseBody == null) {
                                callback.onFailure(-1, "Empty Response Body");
                            } else {
                                String bodyString = responseBody.string();
                                LogUtils.d(TAG, bodyString);
                                if (TextUtils.isEmpty(bodyString)) {
                                    callback.onFailure(-1, "Empty Resonse!");
                                } else {
                                    T deviceResponse;
                                    try {
                                        deviceResponse = callback.classz.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        deviceResponse = (T) new DeviceResponse();
                                    }
                                    if (TextUtils.isEmpty(bodyString)) {
                                        deviceResponse.status = -1;
                                    } else {
                                        deviceResponse.parse(bodyString);
                                    }
                                    // isOK decides which callback runs; a rejected response passes
                                    // its own status, so status -5 gives onFailure(-5,
                                    // "Error:-5").
                                    if (deviceResponse.isOK()) {
                                        callback.onSuccess(deviceResponse);
                                    } else {
                                        callback.onFailure(deviceResponse.status, "Error:" + deviceResponse.status);
                                    }
                                }
                            }
                        } else {
                            callback.onFailure(-1000, String.valueOf(response.code()));
                        }
                    } catch (Exception e) {
                        // This catch also wraps onSuccess, so an exception thrown by the caller's
                        // handler leads to a second report through onFailure with -1000.
                        e.printStackTrace();
                        callback.onFailure(-1000, e.getMessage());
                    }
                }
            });
        }
        return result;
    }

}
