/*
 * Adapts the batch callbacks of MediaDataAccess.FilesActionListener to four plain hooks
 * (onPreAction, onActionSucceed, onActionFailed, onActionDone) that subclasses override with empty
 * defaults. Each underscore-prefixed method posts its hook to the supplied Handler when one is
 * set, and otherwise calls the hook on the current thread.
 */
package com.quarero.lib.dr.res.medialist.util;

import android.os.Handler;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;

import java.util.List;

public class LoadFilesActionListener extends MediaDataAccess.FilesActionListener {
    /**
     * Kept here as well as being handed to super. When it is null, every underscore method runs
     * its hook synchronously on the calling thread.
     */
    private Handler uiHandler;

    public Handler getUiHandler() {
        return uiHandler;
    }

    public LoadFilesActionListener(Handler uiHandler) {
        super(uiHandler);
        this.uiHandler = uiHandler;
    }

    /**
     * A batch file action (download, delete, lock, unlock) reports to the same hooks as a load.
     */
    @Override
    public void onPreAction(List<MediaItem> items, Cancelable cancel) {
        // The item list and the cancel handle are dropped. The hook is called directly on whatever
        // thread invokes this, not through uiHandler.
        onPreAction();
    }

    @Override
    public void onActionFailed(List<MediaItem> failItems, List<MediaItem> items, String errorInfo) {
        // Only errorInfo reaches the hook; both the failed list and the full list are discarded.
        onActionFailed(errorInfo);
    }

    /**
     * Posting means the hook runs later on the handler's looper, in the same order as the posts.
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
     * The Runnable captures the same list reference, so changes made to it before the post runs
     * are seen by the hook.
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
