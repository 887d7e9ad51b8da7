/*
 * Shows short toasts from a string or a resource ID. The context comes from the caller or from
 * ContextForever, and the showShortSafe versions post the toast to the main thread. The text
 * overloads skip null or empty text, while the resource ID overloads always show.
 */
package com.quarero.carnet.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.Toast;

/**
 * Toast utils
 */
public class ToastUtils {

    /**
     * Bound to the main looper, so showShortSafe can be called from any thread and the toast is
     * still created on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(@NonNull final CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(ContextForever.get(), text, Toast.LENGTH_SHORT).show();
        }
    }


    public static void showShort(@StringRes final int id) {
        Toast.makeText(ContextForever.get(), id, Toast.LENGTH_SHORT).show();
    }

    /**
     * 异步形式Toast一个简短的消息
     */
    public static void showShortSafe(@NonNull final CharSequence text) {
        // The empty-text check runs when the runnable executes, not when it is posted.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(ContextForever.get(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 异步形式Toast一个简短的消息
     */
    public static void showShortSafe(@NonNull final int id) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextForever.get(), id, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
