/*
 * Sends asynchronous HTTP requests through one lazily created OkHttp client with 30-second
 * connect, read and write timeouts. GET builds a URL-encoded query string, post sends a form,
 * doPost sends a JSON string and upload sends multipart form data with files. Every method
 * enqueues the call with the given OkCallback and returns the Call so the caller can cancel it;
 * results arrive later through that callback.
 */
package com.quarero.carnet.m.main.lib.common.utils.okhttp;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttp {
    private static OkHttpClient client;

    /**
     * Creates the shared client on first use; the null check is repeated inside the lock so two
     * threads racing here still build only one client.
     */
    private static OkHttpClient createClient() {
        synchronized (OkHttp.class) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30L, TimeUnit.SECONDS)
                        .build();
            }
        }
        return client;
    }

    private static OkHttpClient getClient() {

        // The unlocked check is a fast path once the client exists; otherwise creation goes
        // through the synchronized method.
        return client == null ? createClient() : client;
    }

    public static Call get(Context context, String url, Map<String, String> params, OkCallback callback) {
        return get(context, url, params, null, callback);
    }

    public static Call get(Context context, String url, Map<String, String> params, boolean showProgress, OkCallback callback) {
        return get(context, url, params, null, showProgress, callback);
    }

    /**
     * Adds a query string only when params has entries, so a null or empty map leaves url
     * unchanged; the optional tag is stored on the request for the caller's own lookup.
     */
    public static Call get(Context context, String url, Map<String, String> params, Object tag, OkCallback callback) {
        callback.setContext(context);
        if (params != null && params.size() > 0) {
            url += "?" + buildQueryString(context, params);
        }
        Log.e("url", url);
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        Request request = builder.build();

        Call call = getClient().newCall(request);
        // enqueue returns at once; the callback runs later, and OkCallback moves its results to
        // the main thread.
        call.enqueue(callback);

        return call;
    }

    /**
     * Unlike the overload above, this one always appends "?", so a null or empty map gives a URL
     * ending in "?"; it also records showProgress on the callback.
     */
    public static Call get(Context context, String url, Map<String, String> params, Object tag, boolean showProgress, OkCallback callback) {
        callback.setContext(context);
        callback.setShowProgress(showProgress);

        url += "?" + buildQueryString(context, params);
        Log.d("url", url);

        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        Request request = builder.build();

        Call call = getClient().newCall(request);
        call.enqueue(callback);
        return call;
    }

    public static Call post(Context context, String url, Map<String, String> params, OkCallback callback) {
        return post(context, url, params, null, callback);
    }

    public static Call post(Context context, String url, Map<String, String> params, Object tag, OkCallback callback) {
        callback.setContext(context);
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        // Each map entry becomes one form field; a null or empty map still sends a POST with an
        // empty form body.
        FormBody.Builder formBody = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                formBody.add(key, params.get(key));
            }
        }
        builder.post(formBody.build());

        Request request = builder.build();

        Call call = getClient().newCall(request);
        call.enqueue(callback);

        return call;
    }

    /**
     * post 请求传json 串
     */
    public static Call doPost(Context context,String url,String jsonStr,Object tag, OkCallback callback){
        callback.setContext(context);
        // jsonStr is sent unchanged as the body, with a JSON UTF-8 content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = getClient().newCall(request);
        call.enqueue(callback);
        return call;
    }

    public static Call upload(Context context, String url, Map<String, String> params, List<String> files, OkCallback callback) {

        MultipartBody.Builder mb = new MultipartBody.Builder();
        mb.setType(MultipartBody.FORM);
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                mb.addFormDataPart(key, params.get(key));
            }
        }
        if (files != null) {
            if (files.size() > 0) {
                // A single file is sent under the field name "file"; two or more use indexed names
                // "file[0]", "file[1]" and so on, each with its file name and no media type.
                if (files.size() == 1) {
                    File file = new File(files.get(0));
                    mb.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
                } else {
                    for (int i = 0; i < files.size(); i++) {
                        File file = new File(files.get(i));
                        mb.addFormDataPart("file[" + i + "]", file.getName(), RequestBody.create(null, file));
                    }
                }
            }
        }
        MultipartBody mBody = mb.build();

        Request request = new Request.Builder().url(url).post(mBody).build();
        Call call = getClient().newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Encodes each key and value with URLEncoder in UTF-8 and joins pairs with "&" in the map's
     * iteration order; for example a=1 and b="x y" give "a=1&b=x+y".
     */
    private static String buildQueryString(Context context, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        StringBuilder sb = new StringBuilder("");
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                sb.append('&');
            }
            String url = sb.toString();
            // Removes the trailing "&" left by the loop; for an empty map the string is empty, p
            // is -1 and "" is returned.
            int p = url.lastIndexOf("&");
            if (p > 0) {
                url = url.substring(0, p);
            }
            return url;
        } catch (Exception e) {
            // If encoding throws, the text built so far is returned unchanged, which may end in
            // "&" or in a half-written pair.
            return sb.toString();
        }
    }
}
