/*
 * Sends one HTTP GET per device command to the address from DrHelper and turns the reply into the
 * DeviceResponse subclass the callback names. action builds a response object first. It then
 * either blocks on the call and fills that object, or queues the call and reports through the
 * callback with a fresh object. Status -1 marks a missing or empty body and -100 marks an HTTP
 * error or exception; other values come from parse. All requests share one OkHttpClient.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device;

import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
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

    private static final int CONNECT_TIMEOUT = 10;
    private static final int WRITE_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 60;

    /**
     * 10 s to connect and 60 s each for write and read bound how long a sync call can block its
     * thread.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Forces Connection: close on every request, so no connection is kept for
                    // reuse between commands.
                    Request request = chain.request().newBuilder()
                            .header("Connection", "close")
                            .build();
                    return chain.proceed(request);
                }
            })
            .build();

    private static DeviceHttpEngine instance = null;

    /**
     * Lazy singleton; synchronized so concurrent first calls still create only one engine.
     */
    public synchronized static DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }
        return instance;
    }

    private DeviceHttpEngine() {

    }

    public <T extends DeviceResponse> T actionX(String text, ApiCallback<T> callback) {
        // The text passes through DeviceRequest.get first; action uses its result as the path
        // after the host.
        return action(DeviceRequest.get(text), callback);
    }

    public <T extends DeviceResponse> T action(@NonNull String text, @NonNull final ApiCallback<T> callback) {

        T temp;
        try {
            // Reflection needs an accessible no-arg constructor; if classz is null or cannot be
            // built, a plain DeviceResponse is used instead.
            temp = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            temp = (T) new DeviceResponse();
        }
        final T response = temp;

        // In sync mode neither onSuccess nor onFailure is called. The caller reads status from the
        // returned object, and the calling thread blocks until a reply or timeout.
        if (callback.sync) {
            try {
                Response httpResponse = executeCall(text);
                if (httpResponse.isSuccessful()) {
                    ResponseBody respBody = httpResponse.body();
                    if (respBody == null) {
                        response.status = -1;
                    } else {
                        // string() reads the whole body into memory and closes it.
                        String respText = respBody.string();
                        Log.d(TAG, respText);
                        if (TextUtils.isEmpty(respText)) {
                            response.status = -1;
                        } else {
                            response.parse(respText);
                        }
                    }
                } else {
                    // Any non-2xx code collapses to -100, so in sync mode the HTTP code itself is
                    // lost, unlike the async path.
                    response.status = -100;
                }
            } catch (Exception e) {
                e.printStackTrace();
                response.status = -100;
            }
        } else {
            // The object returned to the caller only holds the queued Call; the reply is parsed
            // into a separate instance handed to the callback.
            response.call = enqueue(text, new Callback() {
                @Override
                public void onFailure(Call call, IOException ex) {
                    // Runs on OkHttp's dispatcher thread, as do all callbacks below, so UI work
                    // must be posted elsewhere.
                    callback.onFailure(-100, ex.getMessage());
                }

                @Override
                public void onResponse(Call call, Response httpResponse) throws IOException {
                    try {
                        if (httpResponse.isSuccessful()) {
                            ResponseBody respBody = httpResponse.body();
                            if (respBody == null) {
                                callback.onFailure(-1, "Empty Response Body");
                            } else {
                                String respText = respBody.string();
                                Log.d(TAG, respText);
                                if (TextUtils.isEmpty(respText)) {
                                    callback.onFailure(-1, "Empty Resonse!");
                                } else {
                                    T temp;
                                    try {
                                        // A new instance is built for each reply, with the same
                                        // fallback as above.
                                        temp = callback.classz.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        temp = (T) new DeviceResponse();
                                    }
                                    final T response = temp;
                                    if (TextUtils.isEmpty(respText)) {
                                        response.status = -1;
                                    } else {
                                        response.parse(respText);
                                    }
                                    // isOK decides the outcome; a parsed reply that is not OK
                                    // reaches onFailure with its parsed status and a null message.
                                    if (response.isOK()) {
                                        callback.onSuccess(response);
                                    } else {
                                        callback.onFailure(response.status, null);
                                    }
                                }
                            }
                        } else {
                            // The HTTP code is passed as the message, e.g. a 404 reply gives
                            // onFailure(-100, "404").
                            callback.onFailure(-100, String.valueOf(httpResponse.code()));
                        }
                    } catch (Exception e) {
                        // Exceptions from parse or from onSuccess itself land here, so a throwing
                        // onSuccess is followed by onFailure(-100, ...) for the same request.
                        e.printStackTrace();
                        callback.onFailure(-100, e.getMessage());
                    }
                }
            });
        }

        return response;
    }

    private Call enqueue(String text, Callback callback) {
        final Call call = buildCall(text);
        call.enqueue(callback);
        return call;
    }

    private Response executeCall(String text) throws IOException {
        return buildCall(text).execute();
    }

    private Call buildCall(String text) {
        // The host is read from DrHelper on every call, so a new device IP takes effect on the
        // next request; text is appended after a single slash.
        String url = "http://" + DrHelper.get().deviceIP() + "/" + text;
        final Request request = new Request.Builder().url(url).build();
        return client.newCall(request);
    }
}
