package com.quarero.carnet.p2p.m;

/**
 * P2P connection to a remote device, carrying commands and audio/video streams.
 */
public interface IP2P { 

    /**
     * Start P2P.
     */
    int start();
    
    /**
     * Separate from stop(); both end P2P activity through different calls.
     */
    void halt();

    /**
     * Stop P2P.
     */
    void stop();
    
    /**
     * Send command data to the remote device via RDT.
     */
    void sendRdtCmd(int type, byte[] data, int length);

    /**
     * Opens the RDT path used by sendRdtCmd and sendRdtAudio.
     */
    int startRdt();
    
    /**
     * Starts the audio/video stream; stopAV() is its counterpart.
     */
    int startAV();
    
    /**
     * Send audio data to the remote device via RDT.
     */
    void sendRdtAudio(int type, byte[] data, int length);
    
    void stopAV();
    
    /**
     * Counterpart of startRdt().
     */
    void stopRdt();
}
