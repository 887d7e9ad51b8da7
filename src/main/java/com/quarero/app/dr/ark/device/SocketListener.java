/*
 * Keeps a TCP connection to the device's notification port on its own thread and turns pushed text
 * lines into integer codes for a Callback. run connects, reads until the stream ends or fails,
 * closes the stream, waits two seconds and reconnects while running stays true. stopListener
 * clears that flag and shuts down the current socket so that a blocked read returns.
 */
package com.quarero.app.dr.ark.device;

import com.blankj.utilcode.util.LogUtils;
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
    private static final int CONNECT_TIMEOUT_MS = 5 * 1000;

    public interface Callback {
        void onNotify(int cmd);
    }

    private Thread thread;
    private Socket socket;
    private boolean running = true;
    private Callback callback;

    public SocketListener(Callback callback) {
        this.callback = callback;
    }

    // 等待 "<Cmd>3020</Cmd>" 行，再从其后一行的标签中取出通知码
    private void readNotifications(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        while (running) {
            boolean cmd_start = false;
            while (running) {
                // readLine blocks until a full line arrives; null means the device closed the
                // stream, which ends this read and lets run reconnect.
                String line = bufferedReader.readLine();
                if (line != null) {
                    LogUtils.d(TAG, "line:" + line);
                    line = line.trim();
                    if (line.equals("<Cmd>3020</Cmd>")) {
                        cmd_start = true;
                        continue;
                    }
                    if (cmd_start) {
                        try {
                            // Strips the first 8 and last 9 characters, which fits an
                            // eight-character opening tag and its closing tag; for example,
                            // <Value1>12</Value1> gives 12. A shorter line or a non-number throws
                            // and is logged, and the loop still breaks to wait for the next
                            // marker.
                            line = line.substring(8, line.length() - 9);
                            LogUtils.d(TAG, "Find CMD:" + line);
                            int cmd = Integer.parseInt(line);
                            callback.onNotify(cmd);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.d(TAG, "onNotify error:" + e.getMessage());
                        }
                        // Breaking out resets cmd_start in the outer loop, so each marker yields
                        // at most one code.
                        break;
                    }
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        while (running) {
            try {
                LogUtils.d(TAG, "socket connecting...");
                socket = new Socket();
                // The device IP is read again on each attempt; a connect that fails or times out
                // after 5 s falls through to the two-second pause and a retry.
                socket.connect(new InetSocketAddress(DrHelper.get().deviceIP(), PORT), CONNECT_TIMEOUT_MS);
                LogUtils.d(TAG, "socket connected...");
                inputStream = socket.getInputStream();
                readNotifications(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        // Closing the socket's input stream also closes the socket itself.
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void startListener() {
        LogUtils.d(TAG, "startListener...");
        running = true;
        // A Thread can be started only once, so calling this twice on one instance throws
        // IllegalThreadStateException.
        start();
    }

    public void stopListener() {
        LogUtils.d(TAG, "stopListener...");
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
}
