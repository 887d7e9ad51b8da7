package com.quarero.carnet.p2p.b;

import java.util.LinkedList;

/**
 * The frames received and not yet decoded, oldest first, shared by the receiving thread and the
 * decoder.
 */
public class FrameQueue {
    private final LinkedList<Frame> frames = new LinkedList<>();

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
     * The oldest frame, or null when the queue is empty.
     */
    public synchronized Frame removeHead() {
        return frames.isEmpty() ? null : frames.removeFirst();
    }
}
