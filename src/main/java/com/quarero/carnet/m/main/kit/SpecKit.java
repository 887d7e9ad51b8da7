/*
 * Holds one "spec" string for the app, stored under the "spec" key of the "APK_SPEC_SP"
 * preferences and cached in memory after the first read. Both getSpec and setSpec are synchronized
 * on the class, and both substitute "9999" for a value that is missing or empty.
 */
package com.quarero.carnet.m.main.kit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

public class SpecKit {

    private static final String PREFS_NAME = "APK_SPEC_SP";

    private static final String DEFAULT_SPEC = "9999";

    private static final String SPEC_KEY = "spec";

    /**
     * Cache; stays empty until the first getSpec or setSpec call.
     */
    private static String spec;

    /**
     * Exceptions from showing the toast are printed and dropped, so setSpec still finishes.
     */
    private static void showToast(String desc) {
        try {
            Toast.makeText(ContextForever.get(), desc, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized String getSpec() {
        // An empty cache triggers a read, and a read error also falls back to "9999", so the
        // result is never null or empty.
        if (TextUtils.isEmpty(spec)) {
            try {
                spec = ContextForever.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SPEC_KEY, DEFAULT_SPEC);
                spec = TextUtils.isEmpty(spec) ? DEFAULT_SPEC : spec;
            } catch (Exception e) {
                e.printStackTrace();
                spec = DEFAULT_SPEC;
            }
        }

        return spec;
    }

    public static synchronized void setSpec(String sepc_new) {
        // The cache is updated before the write, so getSpec returns the new value even if saving
        // fails.
        spec = TextUtils.isEmpty(sepc_new) ? DEFAULT_SPEC : sepc_new;

        try {
            SharedPreferences sharedPreferences = ContextForever.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // Wipes every key in this file, not only spec.
            sharedPreferences.edit().clear().commit();

            // commit() writes synchronously and reports success, which is what decides between the
            // log and the toast.
            if (sharedPreferences.edit().putString(SPEC_KEY, spec).commit()) {
                LogUtils.d("SpecKit", "Write SP succeed");
            } else {
                LogUtils.e("SpecKit", "WTF, Write SP failed");
                showToast("正在启动程序，请稍等..." + spec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
