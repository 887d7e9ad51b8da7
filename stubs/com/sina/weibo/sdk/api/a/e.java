package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo share SDK's API (obfuscated names as called): a() is Weibo installed,
 * b() does it support sharing, c() registers the app, a(Intent, handler) hands a returned intent
 * to the handler, a(Activity, request) sends a share request.
 */
public interface e {
    boolean a();

    boolean b();

    boolean c();

    void a(Intent intent, d.a_2 handler);

    boolean a(Activity activity, g request);
}
