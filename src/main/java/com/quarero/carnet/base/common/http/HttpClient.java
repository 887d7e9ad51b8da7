/*
 * Posts a JSON body through one OkHttp client shared by all instances and reports the outcome to
 * the callback on the main looper. enqueue runs the call on OkHttp's threads, and both outcomes
 * are reposted through the handler so callback code may touch views.
 */
package com.quarero.carnet.base.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarero.carnet.base.common.http.callback.HttpCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The oldest version's HTTP client: posts a JSON text and hands the reply's body to the callback
 * on the main thread.
 */
public class HttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Context context, String url, String json, final HttpCallback callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null message into "null" instead of throwing.
                        callback.OnFailure(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // Read here on the network thread, since string() does blocking I/O; a missing
                // body becomes an empty string.
                final String body = response.body() == null ? "" : response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division picks the 2xx range: 204 / 100 is 2 and succeeds, while
                        // 304 / 100 is 3 and fails with code and body.
                        if (code / 100 == 2) {
                            callback.onSuccess(body);
                        } else {
                            callback.OnFailure("HTTP " + code + " " + body);
                        }
                    }
                });
            }
        });
    }
}
