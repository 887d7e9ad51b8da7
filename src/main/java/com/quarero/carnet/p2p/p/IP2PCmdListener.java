/*
 * Single callback through which a command reports a status code and an untyped payload.
 */
package com.quarero.carnet.p2p.p;

/**
 * A command's result: its status (the device's answer, or progress) and what came with it.
 */
public interface IP2PCmdListener {
    void onResult(int status, Object obj);
}
