/*
 * Callbacks a presenter raises toward its view: a state code on each change, and a saved file's
 * path after a snapshot or recording.
 */
package com.quarero.carnet.p2p.p;

/**
 * The presenter's news for its view: the play state (negative: an error), and the files of a
 * snapshot or a recording.
 */
public interface IP2PPresenterListener {
    void onStateChanged(int state);

    void onSnapshot(String path);

    void onRecord(String path);
}
