/*
 * Both methods build a call on the same static client, so every request shares its connection pool
 * and timeouts. enqueue returns at once and reports to the callback; execute blocks the calling
 * thread.
 */
package com.quarero.lib.dr.res.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttp client for the plain requests of the camera layer (sign-in posts, device
 * files, serial numbers).
 */
public class OKHttpUtil {

    /**
     * Allows 10 s to connect and 30 s per read; other timeouts stay at OkHttp's defaults.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }

    /**
     * The caller owns the returned Response and must close it.
     */
    public static Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
