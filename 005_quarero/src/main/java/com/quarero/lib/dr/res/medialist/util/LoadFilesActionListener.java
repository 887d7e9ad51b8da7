package com.quarero.lib.dr.res.medialist.util;

import android.os.Handler;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;

import java.util.List;

/**
 * Callback for a file-loading action. Each underscore method forwards to its matching hook, posted
 * to uiHandler when one is set, otherwise run on the calling thread. Subclasses override only the
 * hooks.
 */
public class LoadFilesActionListener {
    private Handler uiHandler;

    public Handler getUiHandler() {
        return uiHandler;
    }

    public LoadFilesActionListener(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Posted hooks run in the order they were posted, so pre, succeed or failed, and done keep
     * their call order.
     */
    public void _onPreAction() {
        if (null != uiHandler)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPreAction();
                }
            });
        else
            onPreAction();
    }

    public void onPreAction() {

    }

    /**
     * The list is not copied, so a posted hook sees any change made to it before the runnable
     * runs.
     */
    public void _onActionSucceed(final List<MediaItem> items) {
        if (null != uiHandler)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onActionSucceed(items);
                }
            });
        else
            onActionSucceed(items);
    }

    public void onActionSucceed(List<MediaItem> items) {

    }

    public void _onActionFailed(final String message) {
        if (null != uiHandler)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onActionFailed(message);
                }
            });
        else
            onActionFailed(message);
    }

    public void onActionFailed(String message) {

    }

    public void _onActionDone() {
        if (null != uiHandler)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onActionDone();
                }
            });
        else
            onActionDone();
    }

    public void onActionDone() {

    }
}
