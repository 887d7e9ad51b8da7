/*
 * Worker thread started by DownloadCallback.onResponse that writes the Retrofit response body to
 * the callback's localPath with MainHelper.writeResponseBodyToDisk; a null body writes nothing.
 */
package com.quarero.carnet.m.main.app.main;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Thread class to write the respones.
 */
public class PictureWriteThread extends Thread {
    private final DownloadCallback callback;
    private final Response         response;

    public PictureWriteThread(final DownloadCallback callback, final Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.helper.writeResponseBodyToDisk(callback.localPath, (ResponseBody) response.body());
    }
}
