/*
 * Keeps a raw socket open to the device's notification port and reports each command it pushes.
 * run connects with a 5 s timeout and reads lines until the stream ends or fails. It then waits 2
 * s and reconnects, as long as running is true. A line that is exactly "<Cmd>3020</Cmd>" marks the
 * next line as the value. That value is parsed as an int and passed to Callback.onNotify on this
 * listener thread.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import android.util.Log;

import com.quarero.lib.dr.res.utils.DrHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketListener extends Thread {
	private static final String TAG = "SocketListener.java";
	private static final int PORT = 3333;
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private Thread listenerThread;
	private Socket socket;
	private boolean running = true;

	public interface Callback {
		void onNotify(int cmdId);
	}

	private Callback callback;

	public SocketListener(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Calls Thread.start, so each instance can be started only once; a second call throws
	 * IllegalThreadStateException.
	 */
	public void startListener() {
		Log.d(TAG, "startListener...");
		running = true;
		start();
	}

	/**
	 * Closing the socket from another thread unblocks the pending readLine. run then sees running
	 * false after its 2 s pause and exits.
	 */
	public void stopListener() {
		Log.d(TAG, "stopListener...");
		running = false;
		if (socket != null) {
			try {
				socket.shutdownInput();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				socket.shutdownOutput();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	@Override
	public void run() {
		InputStream is = null;
		while (running) {
			try {
				Log.d(TAG, "socket connecting...");
				socket = new Socket();
				socket.connect(new InetSocketAddress(DrHelper.get().deviceIP(), PORT), CONNECT_TIMEOUT_MS);
				Log.d(TAG, "socket connected...");
				is = socket.getInputStream();
				readLines(is);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				// The pause also comes after a failed connect, so an unreachable device is retried
				// about every 7 s at most: the 5 s timeout plus this sleep.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void readLines(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));

		String line;
		boolean isMessage = false;
		while (running && (line = in.readLine()) != null) {
			Log.d(TAG, "line:" + line);
			line = line.trim();
			if (line.equals("<Cmd>3020</Cmd>")) {
				isMessage = true;
			} else {
				// The line after the marker is always used up, whether it parses or not. A trimmed
				// line shorter than 17 characters or with non-numeric content throws, is logged
				// and is skipped.
				if (isMessage) {
					// strip the 8-char opening tag and the 9-char closing tag around the value
					try {
						String cmdStr = line.substring(8, line.length() - 9);
						Log.d(TAG, "Find CMD:" + cmdStr);
						callback.onNotify(Integer.parseInt(cmdStr));
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, "onNotify error:" + e.getMessage());
					}
					isMessage = false;
				}
			}
		}
	}
}
