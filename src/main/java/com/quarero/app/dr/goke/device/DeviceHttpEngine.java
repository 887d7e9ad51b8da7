/*
 * Sends device requests over HTTP to the address given by DrHelper and turns the replies into
 * DeviceResponse objects. One lazily created instance shares a single OkHttpClient, whose
 * interceptor sets Connection: close on every request. action either blocks and returns a parsed
 * response that reports errors only through its status field, or queues the call and reports
 * through the callback's onSuccess and onFailure. httpAction always queues and never reads the
 * body. In both queued cases the returned object is a fresh, unparsed instance whose call field
 * holds the OkHttp Call.
 */
package com.quarero.app.dr.goke.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.goke.device.bean.DeviceResponse;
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
    /**
     * Http连接的超时时间
     */
    private static final int CONNECT_TIMEOUT = 10;
    /**
     * Http写入数据的超时时间
     */
    private static final int WRITE_TIMEOUT = 60;
    /**
     * Http读取的超时时间
     */
    private static final int READ_TIMEOUT = 60;
    /**
     * Http的配置超时
     */
    private final static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Each request is rebuilt with Connection: close, so the device connection is
                    // not kept alive for reuse.
                    Request original = chain.request();
                    Request request = original
                            .newBuilder()
                            .header("Connection", "close")
                            .build();
                    return chain.proceed(request);
                }
            })
            .build();
    private static DeviceHttpEngine instance = null;

    private DeviceHttpEngine() {
    }

    private Call enqueueRequest(String deviceRequest, Callback callback) {
        Call call = buildCall(deviceRequest);
        call.enqueue(callback);
        return call;
    }

    private Call buildCall(String deviceRequest) {
        // The device IP is read on every call, so a changed address applies to the next request.
        String url = "http://" + DrHelper.get().deviceIP() + "/" + deviceRequest;
        Request request = new Request.Builder().url(url).build();
        return client.newCall(request);
    }

    private Response executeRequest(String deviceRequest) throws IOException {
        Call call = buildCall(deviceRequest);
        return call.execute();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public synchronized static DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }
        return instance;
    }


    /**
     * 处理所有的接口,根据断定的不同的情况返回不同的回调，
     * 这个请求可能是在主线程中运行的
     */
    public <T extends DeviceResponse> T action(@NonNull String deviceRequest, @NonNull final ApiCallback<T> callback) {
        LogUtils.d(TAG, "action:" + deviceRequest);
        DeviceResponse response = null;

        try {
            // classz comes from the callback; if it is null or cannot be instantiated through a
            // no-arg constructor, a plain DeviceResponse is used instead.
            response = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            response = new DeviceResponse();
        }

        // Synchronous path: this blocks the calling thread, bounded by the client's 10 s connect
        // and 60 s read timeouts, and never invokes the callback. The outcome is the returned
        // status: -1 for a missing or empty body, -1000 for a non-2xx code or any exception, and
        // otherwise whatever parse sets.
        if (callback.sync) {
            try {
                Response innerResponse = executeRequest(deviceRequest);
                if (innerResponse.isSuccessful()) {
                    ResponseBody body = innerResponse.body();
                    if (body == null) {
                        response.status = -1;
                    } else {
                        String bodyString = body.string();
                        LogUtils.d(TAG, bodyString);
                        if (TextUtils.isEmpty(bodyString)) {
                            response.status = -1;
                        } else {
                            response.parse(bodyString);
                        }
                    }
                } else {
                    response.status = -1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
                response.status = -1000;
            }
        } else {
            // Asynchronous path: OkHttp runs this callback on its own worker thread, so onSuccess
            // and onFailure arrive off the calling thread. The returned object stays unparsed, and
            // its call field can cancel the request.
            response.call = enqueueRequest(deviceRequest, new Callback() {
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
                                String bodyString = body.string();
                                LogUtils.d(TAG, bodyString);
                                if (TextUtils.isEmpty(bodyString)) {
                                    callback.onFailure(-1, "Empty Resonse!");
                                } else {
                                    DeviceResponse deviceResponse = null;
                                    try {
                                        deviceResponse = callback.classz.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        deviceResponse = new DeviceResponse();
                                    }
                                    if (TextUtils.isEmpty(bodyString)) {
                                        deviceResponse.status = -1;
                                    } else {
                                        deviceResponse.parse(bodyString);
                                    }
                                    // Success needs both a 2xx reply and isOK() on the parsed
                                    // body. Otherwise onFailure receives the parsed status with
                                    // "Error:" plus that status, -1 for an empty body, or -1000
                                    // with the HTTP code or the exception message.
                                    if (deviceResponse.isOK()) {
                                        callback.onSuccess((T) deviceResponse);
                                    } else {
                                        callback.onFailure(deviceResponse.status, "Error:" + deviceResponse.status);
                                    }
                                }
                            }
                        } else {
                            callback.onFailure(-1000, String.valueOf(response.code()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(-1000, e.getMessage());
                    }
                }
            });
        }

        return (T) response;
    }

    /**
     * 会返回一个空的对象，但是不会去parse返回的数据
     */
    public <T extends DeviceResponse> T httpAction(@NonNull String deviceRequest, @NonNull final ApiCallback<T> callback) {
        // Always queued: callback.sync is not consulted here.
        DeviceResponse response = null;
        try {
            response = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            response = new DeviceResponse();
        }
        response.call = enqueueRequest(deviceRequest, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1000, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any 2xx reply counts as success, and onSuccess receives an instance with
                    // only default field values.
                    if (response.isSuccessful()) {
                        DeviceResponse deviceResponse = null;
                        try {
                            deviceResponse = callback.classz.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                            deviceResponse = new DeviceResponse();
                        }
                        callback.onSuccess((T) deviceResponse);
                    } else {
                        callback.onFailure(-1000, String.valueOf(response.code()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(-1000, e.getMessage());
                } finally {
                    // Closing here releases the connection held by the body, because nothing else
                    // reads or closes it.
                    response.close();
                }
            }
        });
        return (T) response;
    }

}
