/*
 * Adapts OkHttp's background-thread callbacks so subclasses get results on the Android main thread
 * as strings. Replies go to onResponse(int, String), which by default calls onResponse(String);
 * transport and body-read errors go to the abstract onFailure(String, String) with code "1000".
 */
package com.quarero.carnet.m.main.lib.common.utils.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

abstract public class OkCallback implements Callback {
    private final static String networkErrorCode = "1000";

    /**
     * One handler shared by all callbacks, bound to the main looper, so every delivery to
     * subclasses runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private boolean showProgress = true;

    public void onResponse(String response) {
    }

    /**
     * The reply's HTTP status with its body; by default only the body is handed on.
     */
    public void onResponse(int code, String response) {
        onResponse(response);
    }

    abstract public void onFailure(String code, String message);

    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            public void run() {
                onFailure(networkErrorCode, e.getMessage());
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    public void onResponse(Call call, Response response) throws IOException {
        final String res;
        try {
            // Read on OkHttp's worker thread; a read error takes the failure path and no response
            // is posted.
            res = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        // Every HTTP status, including error statuses, is passed on as a response, not a failure.
        final int code = response.code();
        mainHandler.post(new Runnable() {
            public void run() {
                onResponse(code, res);
            }
        });

    }
}
