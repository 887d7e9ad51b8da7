/*
 * doStart and doStop flip a started flag under the object's lock and log the call.
 * doActivityResult logs its codes together with that flag and acts on nothing.
 */
package com.quarero.carnet.mr.a.p;

import android.content.Intent;
import android.util.Log;

import com.quarero.carnet.mr.a.v.IRecordView;

/**
 * Stand-in for the mirroring engine (its native link to the head unit is not in the tree): it is
 * started and stopped with the main screen and waits for a head unit, which never comes, so the
 * view gets no mirroring callbacks.
 */
public class RecordPresenter implements IRecordPresenter {
    private static final String TAG = "RecordPresenter";

    private final IRecordView view;
    /**
     * Read only for the log line in doActivityResult.
     */
    private boolean started;

    public RecordPresenter(IRecordView view) {
        this.view = view;
    }

    @Override
    public synchronized void doStart() {
        started = true;
        // The view must be non-null, because its class name is read here.
        Log.d(TAG, "doStart: waiting for a head unit, view:" + view.getClass().getName());
    }

    @Override
    public synchronized void doStop() {
        started = false;
        Log.d(TAG, "doStop");
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "doActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " started:" + started);
    }
}
