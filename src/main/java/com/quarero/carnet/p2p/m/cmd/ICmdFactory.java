/*
 * Creates commands, cancels them, and feeds them frames, tracking each by id.
 */
package com.quarero.carnet.p2p.m.cmd;

import com.quarero.carnet.p2p.p.IP2PCmdListener;

public interface ICmdFactory {

    ICmd create(int type, IP2PCmdListener listener);

    String cancel(int id);

    void onFrame(int[] params, byte[] frame);
}
