/*
 * Callbacks for a player's finished recordings, snapshots and state changes.
 */
package com.quarero.carnet.p2p.m;

import com.quarero.carnet.p2p.b.PlayState;

public interface IPlayListener {

    void onRecord(String path);

    void onSnapshot(String path);

    void onStateChanged(PlayState state);
}
