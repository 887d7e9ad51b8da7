/*
 * The single instance is created when the class loads. Each call to init or setListener replaces
 * the stored context or listener, and both start out null.
 */
package com.quarero.carnet.base.view.loading;

import android.content.Context;

/**
 * The app-wide holder of the loading dialogs' context and of the listener told when one shows.
 */
public class LoadingDialogHelper {
    private static final LoadingDialogHelper INSTANCE = new LoadingDialogHelper();
    private Context context;
    private Listener listener;

    public interface Listener {
        void onNotify();
    }

    public static LoadingDialogHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
