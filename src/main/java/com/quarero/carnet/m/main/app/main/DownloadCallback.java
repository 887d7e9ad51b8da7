/*
 * Retrofit callback for a file download queued by MainHelper. A successful response goes to a new
 * PictureWriteThread, which writes the body to localPath through the helper. A failure is only
 * logged.
 */
package com.quarero.carnet.m.main.app.main;

import com.blankj.utilcode.util.LogUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Download Callback class.
 */
public class DownloadCallback implements Callback<ResponseBody> {

    /**
     * The helper object.
     */
    final MainHelper helper;

    /**
     * The local store path.
     */
    String localPath;

    public DownloadCallback(final MainHelper helper, String localPath) {
        this.helper = helper;
        this.localPath = localPath;
    }

    @Override
    public void onFailure(final Call<ResponseBody> call, final Throwable t) {
        LogUtils.e("MainHelper", "downloadFile onFailed ");
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        // For a non-success response Retrofit's body() is null, and writeResponseBodyToDisk then
        // returns without writing anything.
        new PictureWriteThread(this, response).start();
    }
}
