/*
 * Buffers RdtFrame objects first-in first-out between threads, with every method synchronized on
 * the queue and count kept equal to the list size.
 */
package com.quarero.carnet.p2p.jni;

import java.util.LinkedList;

//数据队列
public class RdtFrameQueue {
	
	private volatile LinkedList<RdtFrame> frames;
	private volatile int count;
	
	public RdtFrameQueue() {
		frames=new LinkedList<>();
		count = 0;
	}
	
	public synchronized int getCount() {
		return this.count;
	}

	public synchronized void addLast(RdtFrame rdtFrame) {
		frames.addLast(rdtFrame);
		count++;
	}

	public synchronized RdtFrame removeHead() {
		RdtFrame rf = null;
		// An empty queue gives null instead of throwing, as LinkedList.removeFirst would.
		if (count == 0) {
			return rf;
		}
		rf = frames.removeFirst();
		count--;
		return rf;
	}
	
	public synchronized void removeAll() {
		if (!frames.isEmpty()) {			
			frames.clear();
		}
		count = 0;
	}
}
