/*
 * Callback told of bridge state changes through a NetBridgeInfo carrying state.
 */
package com.quarero.lib.netbridge;

public interface NetBridgeStateListener {
    void onBridgeChanged(NetBridgeInfo info);
}
