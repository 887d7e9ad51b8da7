package com.quarero.carnet.p2p.p;

/**
 * What a P2P view asks of its presenter (P2PPresenter): the audio/video session, the RDT channel,
 * snapshots, recording, intercom and the commands pulled from the device.
 */
public interface IP2PPresenter {
    boolean useRdt();

    void startAV();

    void stopAV();

    void snapshot();

    void startRecord();

    void stopRecord();

    void startIntercom();

    void stopIntercom();

    void startRdt();

    void stopRdt();

    int pullDir(String remotePath, IP2PCmdListener listener);

    int pullFile(String remoteFile, String localFile, IP2PCmdListener listener);

    int pullLive(String channel, IP2PCmdListener listener);

    void cancelCmd(int cmdId);

    void release();
}
