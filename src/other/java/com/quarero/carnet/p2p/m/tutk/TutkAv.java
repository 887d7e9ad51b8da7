/*
 * Runs the AV client side of an already connected IOTC session: it logs in on channel 0, starts a
 * video and an audio reader thread, then asks the device to start streaming through IO control
 * commands. Each reader polls the AV library, turns the 16-byte frame header plus payload into a
 * Frame and hands it to the listener. The mExitThread flag, set once by stop(), is the shared
 * signal that ends the video loop; stop() then stops the streams, the client and the AV layer in
 * that order. start() must run before stop(), since avIndex comes from it.
 */
package com.quarero.carnet.p2p.m.tutk;

import android.util.Log;

import com.quarero.carnet.p2p.b.Frame;
import com.quarero.carnet.p2p.b.P2PError;
import com.quarero.carnet.p2p.m.IP2PListener;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.St_AVClientStartInConfig;
import com.tutk.IOTC.St_AVClientStartOutConfig;

public class TutkAv {

	private static final String LOG_TAG = "wcs";
	/**
	 * The video thread holds this lock for its whole receive loop.
	 */
	public Object mExitLock = new Object();
	/**
	 * Set only by stop(); the video loop checks it before each receive, the audio loop only after
	 * it ends.
	 */
	public boolean mExitThread = false;
	private String account;
	private String password;
	private int sessionId;
	/**
	 * Result of avClientStartEx; negative means the login failed and no threads were started.
	 */
	private int avIndex;
	private AVAPIs avApi;
	private IP2PListener listener;
	private Thread videoThread;
	private Thread audioThread;

	public TutkAv(int sid, String account, String password, IP2PListener listener) {
		Log.i(LOG_TAG, "J TutkModel create ");
		sessionId = sid;
		this.listener = listener;
		this.account = account;
		this.password = password;
		avApi = new AVAPIs();
	}

	/**
	 * Start AV
	 * 
	 * @return error code
	 */
	public int start() {
		int ret = 0;
		// The AV layer must be initialized before avClientStartEx; stop() undoes it with
		// avDeInitialize.
		AVAPIs.avInitialize(3);
		Log.d(LOG_TAG, "J TutkAv Start");

		St_AVClientStartInConfig clientStartInfo = new St_AVClientStartInConfig();
		St_AVClientStartOutConfig clientStartOutInfo = new St_AVClientStartOutConfig();
		// Channel 0 with a 5-second timeout; account and password are what Tutk passes in as
		// vendor and product.
		clientStartInfo.iotc_session_id = sessionId;
		clientStartInfo.iotc_channel_id = 0;
		clientStartInfo.timeout_sec = 5;
		clientStartInfo.account_or_identity = account;
		clientStartInfo.password_or_token = password;
		clientStartInfo.resend = 0;
		clientStartInfo.security_mode = 0;
		clientStartInfo.auth_type = 0;
		avIndex = AVAPIs.avClientStartEx(clientStartInfo, clientStartOutInfo);
		Log.i(LOG_TAG, "Step 2: call avClientStart " + avIndex);
		if (avIndex < 0) {
			Log.i(LOG_TAG, "avClientStart failed " + avIndex);
			// The negative avIndex is returned unchanged so Tutk.startAV can map it to its own
			// codes.
			ret = avIndex;
		} else {
			// The threads start before the start commands, so they sit polling until data arrives.
			videoThread = new Thread(new VideoThread(avIndex), "Video Thread");
			audioThread = new Thread(new AudioThread(avIndex), "Audio Thread");
			videoThread.start();
			audioThread.start();
			byte[] IOCtrlBuf = new byte[2];
			// 0xFF: inner send data delay
			int sndBufRet = avApi.avSendIOCtrl(avIndex, 255, IOCtrlBuf, 2);
			// A failed command is only logged; start() still returns 0.
			if (sndBufRet < 0) {
				Log.i(LOG_TAG, "J TutkModel IOTYPE_INNER_SND_DATA_DELAY failed " + sndBufRet);
			}
			// Stop is sent before start, so the start commands always follow a stop whatever the
			// device was doing.
			stopStreams();
			startStreams();
		}
		return ret;
	}

	/**
	 * Stop AV
	 */
	public void stop() {
		Log.d(LOG_TAG, "J TutkAv stop begin");
		// The guard makes stop() run once; later calls only log. The flag is set first so the
		// video loop leaves before the client is stopped.
		if (!mExitThread) {
			mExitThread = true;
			stopStreams();
			AVAPIs.avClientStop(avIndex);
			AVAPIs.avDeInitialize();
		}
		Log.d(LOG_TAG, "J TutkAv stop end");
	}

	/**
	 * Start streaming from the device
	 */
	private void startStreams() {
		// The payload is 8 zero bytes.
		byte[] IOCtrlBuf = new byte[8];
		// 0x1FF: start video
		int sndBufRet = avApi.avSendIOCtrl(avIndex, 511, IOCtrlBuf, 8);
		if (sndBufRet < 0) {
			Log.i(LOG_TAG, "J TutkModel IOTYPE_USER_IPCAM_START failed " + sndBufRet);
		}
		byte[] IOCtrlAudioBuf = new byte[8];
		// 0x300: start audio
		int audioSndBufRet = avApi.avSendIOCtrl(avIndex, 768, IOCtrlAudioBuf, 8);
		if (audioSndBufRet < 0) {
			Log.i(LOG_TAG, "J TutkModel IOTYPE_USER_IPCAM_AUDIOSTART failed " + audioSndBufRet);
		}
	}

	/**
	 * Stop streaming from the device
	 */
	private void stopStreams() {
		byte[] IOCtrlBuf = new byte[8];
		// 0x2FF: stop video
		int sndBufRet = avApi.avSendIOCtrl(avIndex, 767, IOCtrlBuf, 8);
		if (sndBufRet < 0) {
			Log.i(LOG_TAG, "J TutkModel IOTYPE_USER_IPCAM_START failed " + sndBufRet);
		}
		byte[] IOCtrlAudioBuf = new byte[8];
		// 0x301: stop audio
		int audioSndBufRet = avApi.avSendIOCtrl(avIndex, 769, IOCtrlAudioBuf, 8);
		if (audioSndBufRet < 0) {
			Log.i(LOG_TAG, "J TutkModel IOTYPE_USER_IPCAM_AUDIOSTART failed " + audioSndBufRet);
		}

	}

	private class VideoThread implements Runnable {
		/**
		 * These arrays are reused for every frame; each frame's data is copied out before the next
		 * read.
		 */
		byte[] frameInfo = new byte[16];
		/**
		 * 200,000 bytes; VIDEO_BUF_SIZE below must stay equal to this length.
		 */
		byte[] videoBuffer = new byte[800 * 250];
		int[] outBufSize = new int[1];
		int[] outFrmSize = new int[1];
		int[] pnOutFrmInfoBufSize = new int[1];
		int[] frameNumber = new int[1];

		private int avIndex;
		private final static int VIDEO_BUF_SIZE = 800 * 250;
		private final static int FRAME_INFO_SIZE = 16;

		public VideoThread(int avIndex) {
			this.avIndex = avIndex;
		}

		@Override
		public void run() {
			Log.d(LOG_TAG, "J TutkModel [VideoThread] Start");
			int ret;
			synchronized (mExitLock) {
				while (true) {
					if (mExitThread) {
						break;
					}
					ret = avApi.avRecvFrameData2(avIndex, videoBuffer, VIDEO_BUF_SIZE, outBufSize, outFrmSize,
							frameInfo, FRAME_INFO_SIZE, pnOutFrmInfoBufSize, frameNumber);
					// No data yet: sleep 30 ms and retry; an interrupt during the sleep ends the
					// thread.
					if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException ex) {
							Log.w(LOG_TAG, ex.getMessage());
							break;
						}
						continue;
					} else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
						Log.w(LOG_TAG, "J TutkModel [VideoThread] Lost video frame number " + frameNumber[0]);
						continue;
					} else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
						Log.w(LOG_TAG, "J TutkModel [VideoThread] Incomplete video frame number " + frameNumber[0]);
						continue;
					} else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
						listener.onError(new P2PError(1));
						break;
					} else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
						listener.onError(new P2PError(2));
						break;
					} else if (ret == AVAPIs.AV_ER_INVALID_SID) {
						listener.onError(new P2PError(3));
						break;
					} else if (ret < 0) {
						Log.w(LOG_TAG, "J TutkModel [VideoThread] other error " + ret);
						continue;
					}

					Frame frame = new Frame();
					frame.mID = frameNumber[0];
					// Codec is a little-endian 16-bit value from bytes 0 and 1, e.g. 0x4E, 0x00
					// gives 78; bytes 2 to 4 are taken as signed single bytes.
					frame.mCodec = (frameInfo[0] & 0xFF) | ((frameInfo[1] & 0xFF) << 8);
					frame.mFlags = frameInfo[2];
					frame.mCamIndex = frameInfo[3];
					frame.mOnlineNum = frameInfo[4];
					// Timestamp is little-endian 32-bit from bytes 12 to 15, e.g. 0x10, 0x27,
					// 0x00, 0x00 gives 10000; bytes 5 to 11 are not read.
					frame.mTimestamp = (frameInfo[12] & 0xFF) | ((frameInfo[13] & 0xFF) << 8) | ((frameInfo[14] & 0xFF) << 16) | ((frameInfo[15] & 0xFF) << 24);
					// The size comes from outFrmSize, not from ret.
					frame.mSize = outFrmSize[0];
					// A fresh copy so the listener owns its data while videoBuffer is reused.
					frame.mData = new byte[frame.mSize];
					System.arraycopy(videoBuffer, 0, frame.mData, 0, frame.mSize);
					listener.onRecvFrame(frame);
				}
			}
			Log.d(LOG_TAG, "J TutkModel [VideoThread] end");
			// Sets the interrupt status again when the loop ended because of stop().
			if (mExitThread) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public class AudioThread implements Runnable {
		/**
		 * 5120-byte audio buffer and 16-byte header, passed to avRecvAudioData as their sizes.
		 */
		static final int AUDIO_BUF_SIZE = 1024 * 5;
		static final int CODEC_INFO_SIZE = 16;
		byte[] frameInfo = new byte[CODEC_INFO_SIZE];
		byte[] audioBuffer = new byte[AUDIO_BUF_SIZE];
		int[] frameInfoSize = new int[1];
		int[] frameNumber = new int[1];
		int[] timestamp = new int[1];
		private int avIndex;

		public AudioThread(int avIndex) {
			this.avIndex = avIndex;
		}

		@Override
		public void run() {
			Log.d(LOG_TAG, "J TutkModel [AudioThread] Start");
			while (true) {
				// The loop never reads mExitThread, so it ends only on a negative check, an
				// interrupt or one of the three session errors below.
				int ret = avApi.avCheckAudioBuf(avIndex);
				if (ret < 0) {
					Log.d(LOG_TAG, "J TutkModel [AudioThread] avCheckAudioBuf() failed: " + ret);
					break;
				} else if (ret < 3) // determined by audio frame rate
				{
					try {
						Thread.sleep(120);
					} catch (InterruptedException ex) {
						System.out.println(ex.getMessage());
						break;
					}
					continue;
				}
				int[] frameIndex = new int[1];
				ret = avApi.avRecvAudioData(avIndex, audioBuffer, AUDIO_BUF_SIZE, frameInfo, CODEC_INFO_SIZE,
						frameIndex);
				// Unlike the video thread, these session errors only log and end the thread; the
				// listener is not told.
				if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
					Log.w(LOG_TAG, "J TutkModel [AudioThread] AV_ER_SESSION_CLOSE_BY_REMOTE " + frameIndex[0]);
					break;
				} else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
					Log.w(LOG_TAG, "J TutkModel [AudioThread] AV_ER_REMOTE_TIMEOUT_DISCONNECT " + frameIndex[0]);
					break;
				} else if (ret == AVAPIs.AV_ER_INVALID_SID) {
					Log.w(LOG_TAG, "J TutkModel [AudioThread] AV_ER_INVALID_SID " + frameIndex[0]);
					break;
				} else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
					Log.w(LOG_TAG, "J TutkModel [AudioThread] AV_ER_LOSED_THIS_FRAME " + frameIndex[0]);
					continue;
				} else if (ret < 0) {
					Log.w(LOG_TAG, "J TutkModel [AudioThread] other error  " + frameIndex[0]);
					continue;
				}
				Frame frame = new Frame();
				frame.mID = frameIndex[0];
				frame.mCodec = (frameInfo[0] & 0xFF) | ((frameInfo[1] & 0xFF) << 8);
				frame.mFlags = frameInfo[2];
				frame.mCamIndex = frameInfo[3];
				frame.mOnlineNum = frameInfo[4];
				frame.mTimestamp = (frameInfo[12] & 0xFF) | ((frameInfo[13] & 0xFF) << 8) | ((frameInfo[14] & 0xFF) << 16) | ((frameInfo[15] & 0xFF) << 24);
				// A non-negative ret is the number of audio bytes read into audioBuffer.
				frame.mSize = ret;
				frame.mData = new byte[frame.mSize];
				System.arraycopy(audioBuffer, 0, frame.mData, 0, frame.mSize);
				listener.onRecvAudio(frame);
			}
			Log.d(LOG_TAG, "J TutkModel [AudioThread] end");
			if (mExitThread) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
