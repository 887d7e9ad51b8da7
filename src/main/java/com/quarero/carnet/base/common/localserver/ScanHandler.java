/*
 * Asks the platform's media scanner to index one file under external storage, named by the
 * request's path parameter. The file check comes first, so only an existing regular file ever
 * reaches the scanner.
 */
package com.quarero.carnet.base.common.localserver;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import java.io.File;

/**
 * /scan?path=P has the media scanner add the file P under external storage to the gallery; 404
 * when there is no such file.
 */
public class ScanHandler implements HttpRequestHandler {
    private final Context context;

    public ScanHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) {
        String path = Uri.parse(request.getRequestLine().getUri()).getQueryParameter("path");
        // A missing path parameter becomes the empty string, which names the storage root, a
        // folder, so the check below answers 404.
        File file = new File(Environment.getExternalStorageDirectory(), path == null ? "" : path);
        // isFile is false both for a missing file and for a folder, so either one gets 404.
        if (!file.isFile()) {
            response.setStatusCode(404);
            return;
        }
        // With null MIME types the scanner goes by the file's extension, and with no callback the
        // reply does not wait for the scan. No status or body is set here, so on success the
        // response stays as the server made it.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
