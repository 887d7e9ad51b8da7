package com.quarero.carnet.p2p.m;

/**
 * Decoder for the stream received over P2P.
 */
public interface IDecode {

    /**
     * Start decoding.
     */
    void start();

    /**
     * Stop decoding.
     */
    void stop();

    /**
     * Start recording in the given format.
     */
    void startRecord(int format);

    /**
     * Stop recording.
     */
    void stopRecord();

}
