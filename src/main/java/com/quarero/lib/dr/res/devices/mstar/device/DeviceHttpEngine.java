/*
 * Sends each command as an HTTP GET to the device's IP through one shared OkHttp client and turns
 * the reply into a DeviceResponse of the callback's class. With a sync callback the request runs
 * on the calling thread, and the parsed object is returned with an error status if the request
 * fails. Otherwise the request is queued, the returned object holds only the Call, and the outcome
 * goes to the callback's onSuccess or onFailure from an OkHttp worker thread. Failures are logged,
 * and on the blocking path they are also recorded in ErrorStrings.
 */
package com.quarero.lib.dr.res.devices.mstar.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.ErrorStrings;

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
    private static DeviceHttpEngine instance = null;
    /**
     * Lazily creates the single engine; both the null check and the creation run inside the class
     * lock, so two threads cannot build two engines.
     */
    public static DeviceHttpEngine getInstance() {
        synchronized (DeviceHttpEngine.class) {
            if (instance == null) {
                instance = new DeviceHttpEngine();
            }
        }
        return instance;
    }
    private static final int CONNECT_TIMEOUT = 10;
    private static final int WRITE_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 60;
    /**
     * Shared by every request; a connect fails after 10 seconds, and a read or write fails after
     * 60.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Adds Connection: close to every request, so the socket is not kept for reuse
                    // after the reply.
                    return chain.proceed(chain.request().newBuilder()
                            .header("Connection", "close")
                            .build());
                }
            })
            .build();

    private DeviceHttpEngine() {
    }

    /**
     * The returned object is chosen before the request is sent: an instance of callback.classz
     * when that class has a usable no-argument constructor, otherwise a plain DeviceResponse,
     * which also covers a null classz.
     */
    public <T extends DeviceResponse> T action(@NonNull final String command, @NonNull final ApiCallback<T> callback) {
        DeviceResponse response = null;
        try {
            response = callback.classz.newInstance();
        } catch (Exception e) {
            response = new DeviceResponse();
        }
        // The sync path never calls the callback; callers read the status and the parsed fields
        // from the returned object.
        if (callback.sync) {
            try {
                LogUtils.d(TAG, "syncAction:" + command);
                ErrorStrings.add("syncAction:" + command);
                Response httpResponse = executeCall(command);
                // Status values set on this path: -1 for a missing or empty body, -100 for a
                // non-2xx reply or any exception, and -5 when the exception message starts with
                // unexpected end of stream; a non-empty body is left for parse to set the status.
                if (httpResponse.isSuccessful()) {
                    ResponseBody body = httpResponse.body();
                    if (body == null) {
                        ErrorStrings.add("syncAction, body is null");
                        LogUtils.d(TAG, "syncAction, body is null");
                        response.status = -1;
                    } else {
                        String bodyStr = body.string();
                        LogUtils.d(TAG, bodyStr);
                        if (!TextUtils.isEmpty(bodyStr)) {
                            response.parse(bodyStr);
                        } else {
                            ErrorStrings.add("response is empty");
                            response.status = -1;
                        }
                    }
                } else {
                    ErrorStrings.add("response.isSuccessful() false");
                    ErrorStrings.add(httpResponse.toString());
                    ErrorStrings.add("Code" + httpResponse.code());
                    LogUtils.d(TAG, "syncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
                    response.status = -100;
                }
            } catch (Exception e) {
                e.printStackTrace();
                String emsg = e.getMessage();
                ErrorStrings.add("syncAction>>onFailure:" + emsg);
                LogUtils.d(TAG, "syncAction>>onFailure:" + emsg);
                if (!TextUtils.isEmpty(emsg) && emsg.startsWith("unexpected end of stream")) {
                    response.status = -5;
                } else {
                    response.status = -100;
                }

            }
        } else {
            LogUtils.d(TAG, "asyncAction:" + command);
            final DeviceResponse finalResponse = response;
            // Storing the Call on the returned object lets the caller cancel the queued request.
            finalResponse.call = enqueue(command, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network-level failures, such as refused connections or timeouts, are
                    // reported as -100 with the exception message.
                    LogUtils.d(TAG, "asyncAction>>onFailure:" + e.getMessage());
                    callback.onFailure(-100, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body == null) {
                                LogUtils.d(TAG, "asyncAction, body is null");
                                callback.onFailure(-1, "Empty Response Body");
                            } else {
                                String bodyStr = body.string();
                                LogUtils.d(TAG, bodyStr);
                                if (!TextUtils.isEmpty(bodyStr)) {
                                    DeviceResponse asyncResponse = null;
                                    try {
                                        // A fresh instance for each reply, separate from the
                                        // object that action returned, so that object never
                                        // receives the parsed data.
                                        asyncResponse = callback.classz.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        asyncResponse = new DeviceResponse();
                                    }
                                    if (!TextUtils.isEmpty(bodyStr)) {
                                        asyncResponse.parse(bodyStr);
                                    } else {
                                        asyncResponse.status = -1;
                                    }

                                    // isOK on the parsed object decides the branch; a parsed
                                    // failure passes its own status with a null message.
                                    if (asyncResponse.isOK()) {
                                        callback.onSuccess((T) asyncResponse);
                                    } else {
                                        callback.onFailure(asyncResponse.status, null);
                                    }
                                } else {
                                    callback.onFailure(-1, "Empty Resonse!");
                                }

                            }
                        } else {
                            LogUtils.d(TAG, "asyncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
                            // A non-2xx reply passes -100 with the HTTP code as text, so a 404
                            // arrives as "404".
                            callback.onFailure(-100, String.valueOf(response.code()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(-100, e.getMessage());
                    }
                }
            });
        }
        // On the queued path this returns at once, before any callback has run.
        return (T) response;
    }

    private Call enqueue(String command, Callback callback) {
        Call call = buildCall(command);
        call.enqueue(callback);
        return call;
    }

    private Call buildCall(String command) {
        // The IP from DrHelper is read again on every call, so a changed device IP takes effect
        // from the next request.
        String url = "http://" + DrHelper.get().deviceIP() + "/" + command;
        Request request = new Request.Builder().url(url).build();
        return client.newCall(request);
    }

    private Response executeCall(String command) throws IOException {
        Call call = buildCall(command);
        return call.execute();
    }
}
