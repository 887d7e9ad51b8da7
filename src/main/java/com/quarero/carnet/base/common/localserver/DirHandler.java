/*
 * Answers a local-server request with a JSON listing of one folder under external storage. The
 * folder comes from the request's path query parameter and is resolved against the storage root. A
 * folder that does not exist, cannot be listed or resolves outside the root gets 404, and a
 * failure while building the reply gets 500.
 */
package com.quarero.carnet.base.common.localserver;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * /dir?path=P lists the folder P under external storage as JSON [{name, dir, size}]; 404 when P is
 * no folder there.
 */
public class DirHandler implements HttpRequestHandler {

    public DirHandler(Context context) {
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
        String path = Uri.parse(request.getRequestLine().getUri()).getQueryParameter("path");
        File root = Environment.getExternalStorageDirectory();
        // A missing path parameter becomes the empty string, so /dir with no query lists the
        // storage root itself.
        File dir = new File(root, path == null ? "" : path);
        // listFiles gives null when dir is not a folder or cannot be read, and the check below
        // turns that into 404.
        File[] files = dir.listFiles();
        try {
            // Canonical paths resolve "..", so a request for "../x" names a folder outside root
            // and also gets 404.
            if (files == null || !dir.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                response.setStatusCode(404);
                return;
            }
            JSONArray list = new JSONArray();
            for (File file : files) {
                list.put(new JSONObject().put("name", file.getName()).put("dir", file.isDirectory()).put("size", file.length()));
            }
            response.setHeader("Content-Type", "application/json");
            response.setEntity(new StringEntity(list.toString(), "UTF-8"));
        } catch (Exception e) {
            // Any failure while building the JSON or the entity ends in 500 with no body.
            response.setStatusCode(500);
        }
    }
}
