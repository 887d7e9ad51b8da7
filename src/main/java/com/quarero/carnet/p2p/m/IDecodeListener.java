package com.quarero.carnet.p2p.m;

/**
 * Callback to receive decoded PCM/YUV frames.
 */
public interface IDecodeListener {    

    /**
     * Receives decoded audio samples along with a frame count and two dimension values.
     */
    void onPcm(byte[] pcm, int frames, int iWidth, int iHeight);

    /**
     * Receives one decoded video frame with its pixel width and height.
     */
    void onFrame(byte[] ydata, int width, int height);
}
