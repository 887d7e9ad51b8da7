/*
 * Controls playback, recording and snapshots; snapshot returns a path string.
 */
package com.quarero.carnet.p2p.m;

public interface IPlayer {

    String snapshot();

    void start();

    void stop();

    void startRecord();

    void stopRecord();
}
