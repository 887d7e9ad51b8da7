/*
 * Wraps the TUTK IOTC library to open one peer-to-peer session with a device identified by UID,
 * then runs either an AV stream (TutkAv) or an RDT channel (RdtJni) over it. start() initializes
 * IOTC, takes a session id and connects; startAV and startRdt call it first, and stopAV and
 * stopRdt end with stop(), which closes the session and deinitializes the library. Results are 0
 * on success and small error codes otherwise. The sessionId set by start() is the state every
 * other method relies on.
 */
package com.quarero.carnet.p2p.m.tutk;

import com.quarero.carnet.p2p.jni.RdtJni;
import com.quarero.carnet.p2p.m.IP2P;
import com.quarero.carnet.p2p.m.IP2PListener;
import com.quarero.carnet.p2p.util.LogUtil;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

public class Tutk implements IP2P {

	private static final String DEFAULT_VENDOR = "tima";
	private static final String DEFAULT_PRODUCT = "carnet";
	/**
	 * Written into frameInfo[1] by the send methods to tag what the payload is.
	 */
	private static final int FRAME_TYPE_VIDEO = 101;
	private static final int FRAME_TYPE_102 = 102;
	private static final int FRAME_TYPE_AUDIO = 103;
	private static final int FRAME_TYPE_104 = 104;
	private static final int FRAME_TYPE_105 = 105;
	private static final int FRAME_TYPE_106 = 106;
	private RdtJni mRdtJni;
	private TutkAv av;
	private TutkRdt rdt;
	private IP2PListener listener;
	/**
	 * Set by start(); a negative value means IOTC_Get_SessionID failed, and stop() and halt() then
	 * skip the session calls.
	 */
	private int sessionId;
	private String uid;
	private String vendor = DEFAULT_VENDOR;
	private String product = DEFAULT_PRODUCT;

	public Tutk(String uid, String vendor, String product, IP2PListener listener) {
		LogUtil.D("J Tutk create ");
		this.uid = uid;
		this.listener = listener;
		// Only null falls back to the defaults; an empty string is kept as is.
		this.vendor = (vendor == null) ? DEFAULT_VENDOR : vendor;
		this.product = (product == null) ? DEFAULT_PRODUCT : product;
	}

	@Override
	public int start() {
		LogUtil.D("J Tutk start begin");
		int ret = IOTCAPIs.IOTC_Initialize2(0);
		// ALREADY_INITIALIZED is accepted so that a second start() still gets a new session id and
		// connects.
		if (ret == IOTCAPIs.IOTC_ER_NoERROR || ret == IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED) {
			sessionId = IOTCAPIs.IOTC_Get_SessionID();
			LogUtil.D("IOTC_Get_SessionID " + sessionId);
			if (sessionId < 0) {
				LogUtil.D("IOTC_Get_SessionID " + sessionId);
			} else {
				// try to connect iotcamera device with specific UID
				int connectRet = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sessionId);
				LogUtil.D("Step 2: call IOTC_Connect_ByUID_Parallel " + uid + " " + connectRet);
				if (connectRet >= 0) {
					LogUtil.D("J Tutk start end");
					return 0;
				}
			}
		} else {
			LogUtil.D("J Tutk IOTC_Initialize2 " + ret);
		}
		// Each failure path returns 5: an init error, a negative session id or a negative connect
		// result.
		return 5;
	}

	@Override
	public void stop() {
		LogUtil.D("J Tutk stop begin, sid:" + sessionId);
		// Order is stop connecting, close the session, then deinitialize; deinitialize runs even
		// when there was no valid session.
		if (sessionId >= 0) {
			LogUtil.D("IOTC_Connect_Stop_BySID begin");
			int ret = IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId);
			LogUtil.D("IOTC_Connect_Stop_BySID end, rs:" + ret);

			LogUtil.D("IOTC_Session_Close begin");
			IOTCAPIs.IOTC_Session_Close(sessionId);
			LogUtil.D("IOTC_Session_Close end");
		}
		LogUtil.D("IOTC_DeInitialize begin");
		int ret = IOTCAPIs.IOTC_DeInitialize();
		LogUtil.D("IOTC_DeInitialize end, rs:" + ret);
		LogUtil.D("J Tutk stop end");
	}

	@Override
	public void halt() {
		LogUtil.D("J Tutk halt begin, sid:" + sessionId);
		// Only cancels a pending connect; unlike stop() it leaves the session open and IOTC
		// initialized.
		if (sessionId >= 0) {
			IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId);
		}
		LogUtil.D("J Tutk halt end");
	}

	@Override
	public int startAV() {
		// The result of start() is not checked here; a failed connect shows up as a negative
		// av.start() result.
		start();
		int error = 0;
		av = new TutkAv(sessionId, vendor, product, listener);
		int ret = av.start();
		LogUtil.D("J Tutk startAV " + ret);
		// Mapping: -20009 gives 4, AV_ER_INVALID_SID gives 3, any other negative gives 5, and 0
		// (success from TutkAv.start) gives 0.
		if (ret == -20009) {
			error = 4;
		} else if (ret == AVAPIs.AV_ER_INVALID_SID) {
			error = 3;
		} else if (ret < 0) {
			error = 5;
		}
		return error;
	}

	@Override
	public void stopAV() {
		// TutkAv.stop() ends the AV client before stop() closes the IOTC session under it.
		av.stop();
		stop();
	}

	@Override
	public int startRdt() {
		// Stays 5 unless both the connect and RdtJni.start() succeed.
		int error = 5;
		if (start() == 0) {
			mRdtJni = new RdtJni(sessionId, listener);
			mRdtJni.create();
			int ret = mRdtJni.start();
			LogUtil.D("J Tutk mRdtJni.start " + ret);
			if (ret >= 0) {
				error = 0;
			}
		}
		return error;
	}

	@Override
	public void stopRdt() {
		// mRdtJni is null unless startRdt connected first.
		if (mRdtJni != null) mRdtJni.stop();
		stop();
	}

	@Override
	public void sendRdtCmd(int id, byte[] data, int length) {
		// frameInfo layout: [0] is the caller's id, [1] the frame type, [2] and [3] stay 0.
		int[] frameInfo = new int[4];
		frameInfo[0] = id;
		frameInfo[1] = FRAME_TYPE_VIDEO;
		if (mRdtJni != null) mRdtJni.sendFrame(data, length, frameInfo);
	}

	@Override
	public void sendRdtAudio(int id, byte[] data, int length) {
		int[] frameInfo = new int[4];
		frameInfo[0] = id;
		frameInfo[1] = FRAME_TYPE_AUDIO;
		if (mRdtJni != null) mRdtJni.sendFrame(data, length, frameInfo);
	}

}
