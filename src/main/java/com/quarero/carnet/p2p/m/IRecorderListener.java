/*
 * Receives recorded frames tagged with one of the format constants below.
 */
package com.quarero.carnet.p2p.m;

public interface IRecorderListener {

    final static int RECORD_FRAME_FORMAT_NONE = 0;
    final static int RECORD_FRAME_FORMAT_AAC = 1;
    
    void onFrame(int format, byte[] ydata);
}
