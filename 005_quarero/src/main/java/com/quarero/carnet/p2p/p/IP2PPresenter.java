package com.quarero.carnet.p2p.p;

/**
 * A device's remote live view over P2P: audio/video, snapshot, recording, intercom, and the RDT
 * channel for commands, directories and files.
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

    void sendCmd(int cmdId, byte[] cmdData, int cmdLen);

    void sendAudio(int cmdId, byte[] audioData, int audioLen);

    int pullDir(String remotePath, IP2PCmdListener listener);

    int pullFile(String remoteFile, String localFile, IP2PCmdListener listener);

    int pullLive(String channel, IP2PCmdListener listener);

    int pushIntercom(String intercomData, IP2PCmdListener listener);

    void cancelCmd(int cmdId);
}
