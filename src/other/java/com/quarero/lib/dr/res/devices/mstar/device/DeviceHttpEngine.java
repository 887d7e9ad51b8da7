/*
 * Runs device requests over HTTP through one shared OkHttp client and turns the replies into
 * DeviceResponse objects. action builds the URL from the device IP and a relative path. Then, by
 * the callback's sync flag, it either blocks and returns a parsed response with a status, or
 * queues the call and reports through the callback. Status codes for network, empty-body and
 * stream-end failures are set here, and the response body text is parsed by the response class
 * itself.
 */
package com.quarero.lib.dr.res.devices.mstar.device;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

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
    private static final int connectTimeout = 10;
    private static final int writeTimeout = 60;
    private static final int readTimeout = 60;
    private static final OkHttpClient httpClient;
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first callers share one
     * engine.
     */
    private static DeviceHttpEngine instance = null;

    public static synchronized DeviceHttpEngine getInstance() {
        if(instance == null) {
            instance = new DeviceHttpEngine();
        }

        return instance;
    }

    private DeviceHttpEngine() {
    }

    /**
     * Sync mode never invokes onSuccess or onFailure: the caller reads status from the returned
     * object. Async mode returns at once with only dr.call set, and all results arrive through the
     * callback.
     */
    public <T extends DeviceResponse> T action(@NonNull final String action, @NonNull final ApiCallback<T> callback) {
        DeviceResponse dr;
        try {
            // Throws when classz is null or the class has no accessible no-argument constructor;
            // the catch then uses a base DeviceResponse so a result object always exists.
            dr = callback.classz.newInstance();
        } catch (Exception ex) {
            dr = new DeviceResponse();
        }
        if (callback.sync) {
            try {
                Log.d(TAG, "syncAction:" + action);
                ErrorStrings.add("syncAction:" + action);
                // Blocks the calling thread until the device answers or one of the client's
                // timeouts expires.
                Response response = executeCall(action);
                if (!response.isSuccessful()) {
                    ErrorStrings.add("response.isSuccessful() false");
                    ErrorStrings.add(response.toString());
                    ErrorStrings.add("Code" + response.code());
                    Log.d(TAG, "syncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
                    // Non-2xx replies and exceptions other than a truncated stream share status
                    // -100, while a null or empty body uses -1.
                    dr.status = -100;
                } else {
                    ResponseBody body = response.body();
                    if (body == null) {
                        ErrorStrings.add("syncAction, body is null");
                        Log.d(TAG, "syncAction, body is null");
                        dr.status = -1;
                    } else {
                        // string() reads the whole body into memory and closes it, so it can be
                        // read only once.
                        String bodyStr = body.string();
                        Log.d(TAG, bodyStr);
                        if (TextUtils.isEmpty(bodyStr)) {
                            ErrorStrings.add("response is empty");
                            dr.status = -1;
                        } else {
                            dr.parse(bodyStr);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                String err = ex.getMessage();
                ErrorStrings.add("syncAction>>onFailure:" + err);
                Log.d(TAG, "syncAction>>onFailure:" + err);
                // Only a message starting with "unexpected end of stream" gets its own status -5;
                // a null or empty message falls to -100.
                if (!TextUtils.isEmpty(err) && err.startsWith("unexpected end of stream")) {
                    dr.status = -5;
                } else {
                    dr.status = -100;
                }
            }
        } else {
            Log.d(TAG, "asyncAction:" + action);
            // OkHttp runs these callbacks on its own background thread, so onSuccess and onFailure
            // are not on the thread that called action.
            dr.call = enqueueCall(action, new Callback() {
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "asyncAction>>onFailure:" + e.getMessage());
                    // Network-level failures such as timeouts or refused connections report -100
                    // with the exception message.
                    callback.onFailure(-100, e.getMessage());
                }

                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (!response.isSuccessful()) {
                            Log.d(TAG, "asyncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
                            callback.onFailure(-100, String.valueOf(response.code()));
                        } else {
                            ResponseBody body = response.body();
                            if (body == null) {
                                Log.d(TAG, "asyncAction, body is null");
                                callback.onFailure(-1, "Empty Response Body");
                            } else {
                                String bodyStr = body.string();
                                Log.d(TAG, bodyStr);
                                if (TextUtils.isEmpty(bodyStr)) {
                                    callback.onFailure(-1, "Empty Resonse!");
                                } else {
                                    // A fresh response object is built and parsed here; the dr
                                    // returned earlier by action stays unparsed in async mode.
                                    DeviceResponse dr;
                                    try {
                                        dr = callback.classz.newInstance();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        dr = new DeviceResponse();
                                    }
                                    if (TextUtils.isEmpty(bodyStr)) {
                                        dr.status = -1;
                                    } else {
                                        dr.parse(bodyStr);
                                    }
                                    // The parsed object decides success itself: when isOK() is
                                    // false the callback gets its status with a null message.
                                    if (dr.isOK()) {
                                        callback.onSuccess((T) dr);
                                    } else {
                                        callback.onFailure(dr.status, null);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any exception during reading or parsing, including a failing parse, is
                        // reported as -100 rather than propagated to OkHttp.
                        callback.onFailure(-100, ex.getMessage());
                    }
                }
            });
        }
        return (T) dr;
    }

    private Call enqueueCall(String action, Callback callback) {
        Call call = this.newCall(action);
        call.enqueue(callback);
        return call;
    }

    private Response executeCall(String action) throws IOException {
        return this.newCall(action).execute();
    }

    private Call newCall(String action) {
        String url;
        url = "http://" + DrHelper.get().deviceIP() + "/" + action;
        Request.Builder request = (new Request.Builder()).url(url);
        Request req = request.build();
        return httpClient.newCall(req);
    }

    static {
        // One client shared by all requests: 10 s connect timeout, 60 s write and read timeouts.
        // The interceptor adds "Connection: close" to every request, so each request asks the
        // device not to keep the connection open for reuse.
        httpClient = (new OkHttpClient.Builder()).connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder().header("Connection", "close");
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        }).build();
    }
}
