package com.quarero.carnet.p2p.m.tutk;

import android.util.Log;

import com.quarero.carnet.p2p.m.IP2PListener;
import com.tutk.IOTC.RDTAPIs;

/**
 * Opens RDT on IOTC channels 1 and 2 of one session, with one reader thread each.
 */
public class TutkRdt {

	private static final String LOG_TAG = "wcs";
	private int sessionId;
	private TutkRdtChannel channel1;
	private TutkRdtChannel channel2;
	private IP2PListener listener;

	public TutkRdt(int sid, IP2PListener listener) {
		Log.i(LOG_TAG, "J TutkRdt create ");
		sessionId = sid;
		this.listener = listener;
	}

	public void start() {
		if (RDTAPIs.RDT_Initialize() <= 0) {
			Log.i(LOG_TAG, "J TutkRdt RDT_Initialize error");
		}

		channel1 = new TutkRdtChannel(sessionId, 1);
		channel1.start();

		channel2 = new TutkRdtChannel(sessionId, 2);
		channel2.start();
	}

	/**
	 * Channel stop() only sets a flag, so RDT_DeInitialize runs only after the reader threads have
	 * ended (each can sit in RDT_Read for up to 30 seconds).
	 */
	public void stop() {
		if (channel1 != null) {
			channel1.stop();
		}
		if (channel2 != null) {
			channel2.stop();
		}
		try {
			if (channel1 != null) {
				channel1.join();
			}
			if (channel2 != null) {
				channel2.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		RDTAPIs.RDT_DeInitialize();
	}
}
