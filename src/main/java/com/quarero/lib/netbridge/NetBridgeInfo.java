/*
 * Plain holder for a state, a check code and a consent intent.
 */
package com.quarero.lib.netbridge;

import android.content.Intent;

public class NetBridgeInfo {
    public int state;
    public int code;
    public Intent prepare;
}
