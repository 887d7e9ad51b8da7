package com.quarero.carnet.p2p.p;

/**
 * The outcome of a command sent to the device: its status (1 data, 4 progress, negative an
 * error...) and the data that goes with it (a frame, a percent), or null.
 */
public interface IP2PCmdListener {
    void onResult(int status, Object obj);
}
