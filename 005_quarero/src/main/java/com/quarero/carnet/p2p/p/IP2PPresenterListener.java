package com.quarero.carnet.p2p.p;

/**
 * What the P2P presenter tells its view: play state changes (negative: errors), and the files of
 * a snapshot or a recording.
 */
public interface IP2PPresenterListener {
    void onStateChanged(int what);

    void onSnapshot(String path);

    void onRecord(String path);
}
