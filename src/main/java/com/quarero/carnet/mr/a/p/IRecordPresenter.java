/*
 * doStart and doStop bracket a session, and doActivityResult passes an activity's result codes
 * through.
 */
package com.quarero.carnet.mr.a.p;

import android.content.Intent;

/**
 * Screen mirroring to a head unit, driven by the main screen.
 */
public interface IRecordPresenter {

    void doStart();

    void doStop();

    void doActivityResult(int requestCode, int resultCode, Intent data);
}
