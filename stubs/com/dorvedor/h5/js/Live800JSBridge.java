package com.dorvedor.h5.js;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

/**
 * Stand-in for the Live800 chat SDK (not served by a registry): what the app asks of the chat
 * page. The page's own script is Live800's and not here, so a switch to a human agent is only
 * logged, and closing an active chat closes the chat screen.
 */
public class Live800JSBridge {

    private static final Live800JSBridge instance = new Live800JSBridge();

    public static Live800JSBridge getInstance() {
        return instance;
    }

    public void switchToHuman(WebView webView) {
        Log.d("Live800JSBridge", "switchToHuman: " + webView.getUrl());
    }

    public void showCloseChatDialog(WebView webView) {
        Context context = webView.getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
