/*
 * Callback that receives the result of a readiness check as NetBridgeInfo.
 */
package com.quarero.lib.netbridge;

public interface NetBridgeCheckListener {
    void onChecked(NetBridgeInfo info);
}
