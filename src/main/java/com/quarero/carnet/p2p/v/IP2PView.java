/*
 * Contract for a view that supplies its Context and the SurfaceView to draw on.
 */
package com.quarero.carnet.p2p.v;

import android.content.Context;
import android.view.SurfaceView;

public interface IP2PView {
    Context getContext();
    SurfaceView getSurfaceView();
}
