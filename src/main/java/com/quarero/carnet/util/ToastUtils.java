/*
 * Shows short toasts through the app's Toast wrapper, with either a caller-supplied context or the
 * ContextForever context. The Safe variants post the toast to a main-looper handler so any thread
 * can call them; the others show on the calling thread. Text variants skip null or empty text,
 * while resource-id variants do no check.
 */
package com.quarero.carnet.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.Toast;

public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so posted toasts run on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showShort(@NonNull final CharSequence text){
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(ContextForever.get(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortSafe(@NonNull final CharSequence text){
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // The empty check runs inside the posted task, when the toast is about to be
                // shown.
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(ContextForever.get(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void showToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortSafe(@NonNull final int resId){
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextForever.get(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static void showShort(@StringRes final int resId) {
        Toast.makeText(ContextForever.get(), resId, Toast.LENGTH_SHORT).show();
    }
    public static void showToast(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
