/*
 * Opens one RDT channel on an IOTC session and runs it on its own thread, answering each received
 * message with a running counter. The thread writes "0" first, then after each non-empty read
 * writes the count of messages received so far as a decimal string. stop() only sets a flag that
 * is checked before each read, so a caller must use join() to know the channel is gone; join()
 * needs start() to have run.
 */
package com.quarero.carnet.p2p.m.tutk;

import android.util.Log;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;

public class TutkRdtChannel {

	private static final String LOG_TAG = "wcs";
	private int sessionId;
	private int channelId;
	private Thread thread;
	private Object lock = new Object();
	/**
	 * Volatile because the caller's thread writes it and the channel thread reads it.
	 */
	private volatile boolean stopped = false;
	private final static int BUF_SIZE = 1024 * 10;
	private final static int READ_TIMEOUT_MS = 30000;
	private int rdtId;

	public TutkRdtChannel(int sid, int channelId) {
		Log.i(LOG_TAG, "J TutkRdtChannel create ");
		sessionId = sid;
		this.channelId = channelId;
	}

	public void start() {
		thread = new Thread(new ChannelThread(), "RDT Channel Thread");
		thread.start();
	}

	public void stop() {
		stopped = true;
	}

	public void join() throws InterruptedException {
		thread.join();
	}

	private class ChannelThread implements Runnable {

		private byte[] readBuffer = new byte[BUF_SIZE];

		@Override
		public void run() {
			Log.d(LOG_TAG, "J TutkRdtChannel [ChannelThread] Start");
			int nReadBytes = 0;
			int nReadBytesOfOneTime = 0;
			
			int which = -1;
			IOTCAPIs.IOTC_Session_Channel_ON(sessionId, channelId);
			// Blocks up to READ_TIMEOUT_MS for the peer; a negative result skips all reading.
			which = RDTAPIs.RDT_Create(sessionId, READ_TIMEOUT_MS, channelId);
			if (which < 0) {
				Log.d(LOG_TAG, "J TutkRdtChannel rdtId=" + which);
			} else {
				rdtId = which;
				// nReadBytes is still 0 here, so the first message written is "0".
				String idStr = Integer.toString(nReadBytes);
				
				RDTAPIs.RDT_Write(rdtId, idStr.getBytes(), idStr.getBytes().length);
				synchronized (lock) {
					while (true) {
						if (stopped) {
							break;
						}
						nReadBytesOfOneTime = RDTAPIs.RDT_Read(rdtId, readBuffer, BUF_SIZE, READ_TIMEOUT_MS);
						// A timeout is not an error: the loop goes round and checks stopped again.
						if (nReadBytesOfOneTime < 0 && nReadBytesOfOneTime != RDTAPIs.RDT_ER_TIMEOUT) {
							Log.w(LOG_TAG, "J RDT_Read failed " + nReadBytesOfOneTime);
							break;
						}

						if (nReadBytesOfOneTime > 0) {
							byte[] readActualBuf = new byte[nReadBytesOfOneTime];
							System.arraycopy(readBuffer, 0, readActualBuf, 0, nReadBytesOfOneTime);
							Log.d(LOG_TAG, "J RDT_Read " + nReadBytes + " " + new String(readActualBuf));
							// Counts non-empty reads; after the third read the reply is "3".
							nReadBytes += 1;

							// 返回下一次收到的id
							String nextIdStr = Integer.toString(nReadBytes);
							RDTAPIs.RDT_Write(rdtId, nextIdStr.getBytes(), nextIdStr.getBytes().length);
						}
					}
				}
				if (stopped) {
					Thread.currentThread().interrupt();
				}
				// The RDT channel is destroyed before the IOTC channel it runs on is turned off.
				RDTAPIs.RDT_Destroy(rdtId);
				IOTCAPIs.IOTC_Session_Channel_OFF(sessionId, channelId);
				Log.d(LOG_TAG, "J TutkRdtChannel [ChannelThread] end");
			}
		}
	}
}
