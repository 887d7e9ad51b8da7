/*
 * Sends every device command as an HTTP GET to the device IP from DrHelper and turns the reply
 * into an object of the callback's response class. action branches on the callback's sync flag.
 * Sync calls block in executeSync and return the parsed object with a status code. Async calls are
 * enqueued on OkHttp and report through onSuccess or onFailure on OkHttp's background thread.
 * buildCall picks the shared client when there is no timeout or a fresh client for a custom one,
 * and both clients add a "Connection: close" header. Status codes are -1 for an empty body, -5 for
 * a truncated stream and -100 for network or HTTP failure.
 */
package com.quarero.lib.dr.res.devices.mstar_llht.device;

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
    private static final String LOG_TAG = "DeviceHttpEngine";
    private static final int CONNECT_TIMEOUT = 10;
    private static final int WRITE_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 60;
    /**
     * Shared client, used when action gets no positive timeout: connect 10 s, write and read 60 s.
     */
    private static final OkHttpClient CLIENT = createClient(CONNECT_TIMEOUT, WRITE_TIMEOUT, READ_TIMEOUT);

    /**
     * Lazily created by getInstance; the engine has no per-instance state, so this one instance
     * only serves as the access point.
     */
    private static DeviceHttpEngine instance = null;

    private DeviceHttpEngine() {

    }

    private Call enqueue(String request, final int timeout, Callback callback) {
        final Call call = buildCall(request, timeout);
        call.enqueue(callback);
        return call;
    }

    private Call buildCall(String request, final int timeout) {
        // The device IP is read on every call, so a changed IP applies to the next request;
        // request must not start with "/" or the path gets a double slash.
        String url = "http://" + DrHelper.get().deviceIP() + "/" + request;
        Request.Builder builder = new Request.Builder().url(url);
        Request req = builder.build();
        Call call;
        // Any timeout above zero builds a new client with all three timeouts set to it, e.g. 5
        // gives 5 s connect, write and read; zero or a negative value uses CLIENT.
        if (timeout > 0) {
            final OkHttpClient client = createClient(timeout, timeout, timeout);
            call = client.newCall(req);
        } else {
            call = CLIENT.newCall(req);
        }
        return call;
    }

    private static OkHttpClient createClient(final int CONNECT_TIMEOUT, final int WRITE_TIMEOUT, final int READ_TIMEOUT) {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // Asks for the connection to close after each reply, so the next request
                        // opens a new connection instead of reusing a pooled one.
                        Request sanitizedRequest = originalRequest.newBuilder().header("Connection", "close").build();
                        return chain.proceed(sanitizedRequest);
                    }
                })
                .build();
    }


    private Response executeSync(String request, final int timeout) throws IOException {
        final Call call = buildCall(request, timeout);
        // Blocks the calling thread until the response headers arrive or a timeout fires.
        return call.execute();
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }

        return instance;
    }

    public <T extends DeviceResponse> T action(@NonNull final String request,
                                               @NonNull final ApiCallback<T> deviceCallback) {
        return action(request, 0, deviceCallback);
    }

    public <T extends DeviceResponse> T action(@NonNull final String request,
                                               final int timeout,
                                               @NonNull final ApiCallback<T> deviceCallback) {
        // The object is created before either branch; in the async branch it is returned unparsed,
        // carrying only the Call, while the callback receives a separate instance.
        T result;
        try {
            // classz is null when ApiCallback could not resolve it; this call then throws and the
            // fallback creates a plain DeviceResponse.
            result = deviceCallback.classz.newInstance();
        } catch (Exception e) {
            result = (T) new DeviceResponse();
        }

        if (deviceCallback.sync) {
            try {
                LogUtils.d(LOG_TAG, "syncAction:" + request);
                ErrorStrings.add("syncAction:" + request);
                final Response response = executeSync(request, timeout);
                // Any status outside 200–299 lands here with status -100, the same code a thrown
                // exception gets.
                if (response.isSuccessful()) {
                    final ResponseBody body = response.body();
                    if (body != null) {
                        final String res = body.string();
                        LogUtils.d(LOG_TAG, res);
                        // An empty body is marked -1 and never passed to parse.
                        if (TextUtils.isEmpty(res)) {
                            //不应该是空的
                            ErrorStrings.add("response is empty");
                            result.status = -1;
                        } else {
                            result.parse(res);
                        }
                    } else {
                        //也应该是有结果的
                        ErrorStrings.add("syncAction, body is null");
                        LogUtils.d(LOG_TAG, "syncAction, body is null");
                        result.status = -1;
                    }
                } else {
                    ErrorStrings.add("response.isSuccessful() false");
                    ErrorStrings.add(response.toString());
                    ErrorStrings.add("Code" + response.code());
                    LogUtils.d(LOG_TAG, "syncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
                    result.status = -100;
                }
            } catch (Exception e) {
                e.printStackTrace();
                final String msg = e.getMessage();
                ErrorStrings.add("syncAction>>onFailure:" + msg);
                LogUtils.d(LOG_TAG, "syncAction>>onFailure:" + msg);
                // e.g. an IOException whose message begins "unexpected end of stream" gives -5;
                // any other message, or none, gives -100.
                if (!TextUtils.isEmpty(msg) && msg.startsWith("unexpected end of stream")) {
                    // a truncated response gets its own status instead of the network error
                    result.status = -5;
                } else {
                    result.status = -100;
                }
            }
        } else {
            LogUtils.d(LOG_TAG, "asyncAction:" + request);
            // enqueue returns at once; the Call stored on result lets the caller cancel the
            // request.
            result.call = enqueue(request, timeout, new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            LogUtils.d(LOG_TAG, "asyncAction>>onFailure:" + e.getMessage());
                            // Connection errors and timeouts all report -100 with the exception
                            // message.
                            deviceCallback.onFailure(-100, e.getMessage());
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            try {
                                if (response.isSuccessful()) {
                                    final ResponseBody body = response.body();
                                    if (body != null) {
                                        final String bodyStr = body.string();
                                        LogUtils.d(LOG_TAG, bodyStr);
                                        if (TextUtils.isEmpty(bodyStr)) {
                                            deviceCallback.onFailure(-1, "Empty Resonse!");
                                        } else {
                                            T result;
                                            try {
                                                result = deviceCallback.classz.newInstance();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                result = (T) new DeviceResponse();
                                            }
                                            if (TextUtils.isEmpty(bodyStr)) {
                                                result.status = -1;
                                            } else {
                                                result.parse(bodyStr);
                                            }

                                            // A body that parses but whose isOK is false goes to
                                            // onFailure with the parsed status and a null message.
                                            if (result.isOK()) {
                                                deviceCallback.onSuccess(result);
                                            } else {
                                                deviceCallback.onFailure(result.status, null);
                                            }
                                        }
                                    } else {
                                        LogUtils.d(LOG_TAG, "asyncAction, body is null");
                                        deviceCallback.onFailure(-1, "Empty Response Body");
                                    }
                                } else {
                                    LogUtils.d(LOG_TAG, "asyncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
                                    // The HTTP code is passed as the message text, e.g. "404".
                                    deviceCallback.onFailure(-100, String.valueOf(response.code()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while reading or parsing lands here with -100,
                                // including one thrown from onSuccess, in which case onFailure
                                // follows onSuccess.
                                deviceCallback.onFailure(-100, e.getMessage());
                            }
                        }
                    }
            );
        }
        return result;
    }
}
