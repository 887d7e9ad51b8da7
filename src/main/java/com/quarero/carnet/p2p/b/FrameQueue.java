/*
 * First-in, first-out buffer of frames shared between the thread that adds them and the threads
 * that take them; every method locks the queue, so adding, counting, clearing and taking the head
 * never see it half-changed.
 */
package com.quarero.carnet.p2p.b;

import java.util.LinkedList;

/**
 * 音视频帧队列: the frames that the P2P session receives, in order, for the decoders.
 */
public class FrameQueue {
    private final LinkedList<Frame> frames = new LinkedList<Frame>();

    public synchronized void addLast(Frame frame) {
        frames.addLast(frame);
    }

    public synchronized int getCount() {
        return frames.size();
    }

    public synchronized void removeAll() {
        frames.clear();
    }

    /**
     * @return 链首帧，队列为空时返回null
     */
    public synchronized Frame removeHead() {
        return frames.isEmpty() ? null : frames.removeFirst();
    }
}
