/*
 * Wraps a native P2P session handle and passes each received frame to an IP2PListener. The calls
 * run create, which gets the handle from a numeric or string uid, then start, stop and destroy.
 * start launches two threads. The receive thread copies frames from native getFrame into an
 * RdtFrameQueue, and the dispatch thread drains that queue and calls listener.onRdtFrame, so
 * listener callbacks run on the dispatch thread. The shared flag mStopFrame ends both loops.
 */
package com.quarero.carnet.p2p.jni;

import android.util.Log;

import com.quarero.carnet.p2p.m.IP2PListener;

public class RdtJni {
	
	private static final String TAG = "wcs";
	private long handle;
	private int uidNumber;
	private String uidString;
	private IP2PListener listener;
	private FrameRecvThread recvThread;
	private FrameDoThread doThread;
	private RdtFrameQueue frameQueue;
	/**
	 * This class only ever sets the flag to true, so threads launched by a second start after stop
	 * leave their loops at once.
	 */
	public boolean mStopFrame = false;
	public String mCachePath = "";
	/**
	 * Picks which native create variant runs: create with uidNumber, or create1 with the bytes of
	 * uidString.
	 */
	int mode; 	// 0: string, 1: number
	
	public RdtJni(int uidNumber, IP2PListener l) {
		mode = 1;
		this.uidNumber = uidNumber;
		this.handle = 0;
		this.listener = l;
		frameQueue = new RdtFrameQueue();
	}
	
	public RdtJni(String uid, IP2PListener l) {
		mode = 0;
		this.uidString = uid;
		this.handle = 0;
		this.listener = l;
		frameQueue = new RdtFrameQueue();
	}

	public void create() {
		Log.d(TAG, "J RdtJni create");
		if (mode == 1) {
			this.handle = create(0, uidNumber);
		} else {
			this.handle = create1(0, uidString.getBytes(), uidString.length());
		}
	}

	public int  start() {
		Log.d(TAG, "J RdtJni start");
		// Both threads read handle, so create must have run before start. The threads start before
		// the native start is called.
		doThread = new FrameDoThread();
		doThread.start();
		recvThread = new FrameRecvThread();
		recvThread.start();
		return start(this.handle);
	}

	public void stop() {
		Log.d(TAG, "J RdtJni stop");
		// The threads check this flag only between iterations, so each finishes its current step
		// first.
		mStopFrame = true;
		stop(this.handle);
	}

	public void destroy() {
		Log.d(TAG, "J RdtJni destroy");
		destroy(this.handle);
		// Zeroing the handle keeps later calls from passing the destroyed handle to native code.
		this.handle = 0;
	}
	
	public String onFetchData(int cmd, int p2, int len) {
		Log.i(TAG, "J RdtJni onFetchData " + cmd);
		String result = "";
		// Only cmd 0 gives a value, namely mCachePath. Any other cmd gives an empty string, and p2
		// and len are not read.
		switch (cmd) {
		case 0:
			result = mCachePath;
		break;
		default:
			break;
		}
		return result;
	}

	public void sendFrame(byte[] data, int len, int[] params) {
		// params[1] holds the frame type. Only type 101 frames are logged as text, and every frame
		// is sent.
		if (params[1] == 101) {
			Log.i(TAG, "J ==> [" + len + "]" + new String(data));
		}
		sendFrame(this.handle, data, len, params);
	}

	public native void sendFrame(long handle, byte[] data,	int len, int[] params);

	public native long create(int type, int uid);
	public native long create1(int type, byte[] uid, int uidLen);
	public native int  start(long handle);
	public native void stop(long handle);
	public native void destroy(long handle);
	public native int  getFrame(long handle, byte[] data, int[] params);

	static RdtJni instance = null;
	static {
		try {
			System.loadLibrary("RDTAPIs");
			System.loadLibrary("IOTCAPIs");
			System.loadLibrary("rdt");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class FrameRecvThread extends Thread {
		@Override
		public void run() {
			// The 100 KB buffer and params are reused on each getFrame call, so every frame is
			// copied out to an exact-size array before it is queued.
			byte[] frameData = new byte[102400];
			int[] params = new int[4];
			Log.i(TAG, "J RdtJni RdtFrameRecvThread begin");
			while (!mStopFrame) {
				int size = getFrame(handle, frameData, params);
				// A size of zero or less adds nothing, and the loop calls getFrame again with no
				// pause.
				if (size > 0) {
					byte[] data = new byte[size];
					System.arraycopy(frameData, 0, data, 0, size);
					int[] _params = new int[4];
					System.arraycopy(params, 0, _params, 0, 4);

					RdtFrame rdtFrame = new RdtFrame();
					rdtFrame.mDataSize = size;
					rdtFrame.mData = data;
					rdtFrame.mParamsSize = 4;
					rdtFrame.mParams = _params;
					frameQueue.addLast(rdtFrame);
				}
			}

			if (mStopFrame) {
				Thread.currentThread().interrupt();
			}
			Log.i(TAG, "J RdtJni RdtFrameRecvThread end");
		}
	}
	
	class FrameDoThread extends Thread {
		@Override
		public void run() {
			Log.i(TAG, "J RdtJni RdtFrameDoThread begin");
			while (!mStopFrame) {
				// The thread sleeps 10 ms between checks while the queue is empty. It is the only
				// consumer in this class, so after a positive count removeHead gives a frame.
				if (frameQueue.getCount() <= 0) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				RdtFrame frame = frameQueue.removeHead();
				if (listener != null) {
					listener.onRdtFrame(frame.mParams, frame.mData);
				}
			}
			
			if (mStopFrame) {
				Thread.currentThread().interrupt();
			}
			Log.i(TAG, "J RdtJni RdtFrameDoThread end");
			// Frames still queued when the loop ends are discarded without reaching the listener.
			frameQueue.removeAll();
		}	
	}
}
