package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.quarero.carnet.m.main.kit.TimaConfig;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the Qiniu cloud storage SDK: sends the file as a multipart form (token, key when
 * given, file) to TimaConfig's HOST_COMMUNITY + "/qiniu/upload", the stand-in backend's upload
 * path, which keeps the file and answers JSON with the stored "key".
 */
public final class UploadManager {
    public static final String UPLOAD_PATH = "/qiniu/upload";

    private final OkHttpClient client;

    public UploadManager(Configuration config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Blocks until the upload has ended.
     */
    public ResponseInfo syncPut(String filePath, String key, String token, UploadOptions options) {
        // Cancellation is checked only once, before sending, in this stub; Qiniu's SDK also checks
        // it while the file is being sent.
        if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
            return new ResponseInfo(ResponseInfo.CANCELLED, null, "cancelled by user");
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return new ResponseInfo(ResponseInfo.NETWORK_ERROR, null, "file not found: " + filePath);
        }
        String mimeType = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> param : options.params.entrySet()) {
                form.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        form.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
        Request request = new Request.Builder()
                .url(TimaConfig.hosts().HOST_COMMUNITY + UPLOAD_PATH)
                .post(form.build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            JSONObject json = body.isEmpty() ? null : new JSONObject(body);
            // Progress is reported only once in this stub, as 1.0 after a successful reply;
            // Qiniu's SDK reports the share sent while the upload runs.
            if (options != null && options.progressHandler != null && response.isSuccessful()) {
                options.progressHandler.progress(key, 1.0);
            }
            return new ResponseInfo(response.code(), json, response.isSuccessful() ? null : body);
        } catch (Exception e) {
            return new ResponseInfo(ResponseInfo.NETWORK_ERROR, null, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Uploads on a worker thread and tells the handler on the main thread.
     */
    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseInfo info = syncPut(filePath, key, token, options);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, info.response);
                    }
                });
            }
        }).start();
    }
}
