/*
 * A Handler that is always tied to the main looper and keeps only a weak reference to its Context,
 * so pending timer messages do not keep a screen alive.
 */
package com.quarero.carnet.m.main.common.custom.cycleview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * The banner's timer handler, on the main thread; it holds its screen only weakly.
 */
public class CycleHandler extends Handler {
    protected final WeakReference<Context> context;

    /**
     * Subclasses must treat context.get() as possibly null once the screen has been collected.
     */
    public CycleHandler(Context context) {
        super(Looper.getMainLooper());
        this.context = new WeakReference<>(context);
    }
}
