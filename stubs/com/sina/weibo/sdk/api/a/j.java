package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Weibo share SDK's factory (obfuscated names as called). There is no Weibo
 * service here: the API reports Weibo as installed only when its app is on the phone, and with
 * no Weibo to receive a request, sending one fails and no result ever comes back.
 */
public class j {

    public static e a(final Context context, String appKey) {
        return new e() {
            @Override
            public boolean a() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException notInstalled) {
                    return false;
                }
            }

            @Override
            public boolean b() {
                return a();
            }

            @Override
            public boolean c() {
                return a();
            }

            @Override
            public void a(Intent intent, d.a_2 handler) {
            }

            @Override
            public boolean a(Activity activity, g request) {
                return false;
            }
        };
    }
}
