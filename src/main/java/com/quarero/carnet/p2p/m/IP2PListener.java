/*
 * Callbacks through which a P2P connection reports RDT frames, received video and audio frames,
 * and errors.
 */
package com.quarero.carnet.p2p.m;

import com.quarero.carnet.p2p.b.Frame;
import com.quarero.carnet.p2p.b.P2PError;

public interface IP2PListener {

    void onRdtFrame(int[] params, byte[] array);

    void onRecvFrame(Frame frame);
    
    void onRecvAudio(Frame frame);

    void onError(P2PError error);
}
