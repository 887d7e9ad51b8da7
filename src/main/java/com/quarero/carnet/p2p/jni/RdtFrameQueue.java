/*
 * First-in, first-out queue that RdtJni's receive thread fills and its dispatch thread drains.
 * Every method synchronizes on the queue instance, so each addLast, removeHead and removeAll
 * completes as one step.
 */
package com.quarero.carnet.p2p.jni;

import java.util.LinkedList;

/**
 * RDT帧队列
 *
 */
public class RdtFrameQueue {
    /** 存放数据 */
    private volatile LinkedList<RdtFrame> frames = new LinkedList<RdtFrame>();
    /**
     * Kept equal to frames.size(), because every method that changes the list updates count under
     * the same lock.
     */
    private volatile int count = 0;

    /**
     * 添加数据
     */
    public synchronized void addLast(RdtFrame node) {
        frames.addLast(node);
        count++;
    }

    /**
     * 获取节点数量
     */
    public synchronized int getCount() {
        return count;
    }

    /**
     * 清空
     * Clear Queue
     */
    public synchronized void removeAll() {
        if (!frames.isEmpty()) {
            frames.clear();
        }
        count = 0;
    }

    /**
     * 移除第一个对象
     *
     * @return 链首节点，队列为空时返回null
     */
    public synchronized RdtFrame removeHead() {
        // An empty queue returns null instead of letting removeFirst throw NoSuchElementException.
        if (count == 0) {
            return null;
        }
        RdtFrame node = frames.removeFirst();
        count--;
        return node;
    }
}
