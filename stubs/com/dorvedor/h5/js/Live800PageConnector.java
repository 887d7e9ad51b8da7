package com.dorvedor.h5.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Stand-in for the Live800 chat SDK (not served by a registry): the object the chat page calls
 * (as window.Live800PageConnector); each call reaches the callback on the main thread.
 */
public class Live800PageConnector {

    private final JSCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Live800PageConnector(JSCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void changeChatStatus(final int status) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.changeChatStatus(status);
            }
        });
    }

    @JavascriptInterface
    public void changeTitle(final String title) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.changeTitle(title);
            }
        });
    }

    @JavascriptInterface
    public void chatClosed(final int status) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.chatClosed(status);
            }
        });
    }
}
