/*
 * Sends the stored token and account as a JSON body to the service host; the callback gets the
 * reply.
 */
package com.quarero.carnet.m.main.library.core;

import android.content.Context;

import com.quarero.carnet.base.common.http.HttpClient;
import com.quarero.carnet.base.common.http.callback.HttpCallback;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.main.common.url.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the oldest host's user out on the service host ("carNetLogout"): the phone's token and the
 * account. The reply tells whether the session ended ({result, kickOut}).
 */
public class LogoutRequest {
    private final Context context;

    public LogoutRequest(Context context) {
        this.context = context;
    }

    public void execute(HttpCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // Both values are read from PreferenceHelper when execute runs, not when the request
            // object is built.
            body.put("token", PreferenceHelper.getInstance(context).getString("token"));
            body.put("account", PreferenceHelper.getInstance(context).getString("account"));
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked instead of being passed on to
            // the callback.
            throw new IllegalStateException(e);
        }
        // One new HttpClient per call; the URL comes from UrlBuilder, which adds the leading
        // slash.
        new HttpClient().post(context, UrlBuilder.buildServiceUrl("carNetLogout"), body.toString(), callback);
    }
}
