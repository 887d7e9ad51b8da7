/*
 * Recorder controlled by a start and stop pair.
 */
package com.quarero.carnet.p2p.m;

public interface IRecorder {

    void start();

    void stop();
}
