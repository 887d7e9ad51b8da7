/*
 * Keeps a TCP connection open to the device's status port and passes each chunk of text it
 * receives to a Callback. run loops until stopListener clears running. Each pass connects to
 * DrHelper's device IP on port 2020 with a 5-second timeout, reads until the stream ends, closes
 * the stream, and waits 2 seconds before reconnecting. stopListener also shuts down and closes the
 * socket, so a blocked read returns and the loop can exit.
 */
package com.quarero.app.dr.mstar_llht.device;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketListener extends Thread {
    private static final String LOG_TAG = "SocketListener.java";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int SERVER_PORT = 2020;
    private Socket socket;
    private Callback callback;
    private boolean running = true;
    private Thread thread;

    public SocketListener(Callback callback) {

        this.callback = callback;
    }

    private void readLines(InputStream is) throws IOException {

        // is.read blocks for the first byte. A return of -1 (end of stream) or a zero byte ends
        // reading and sends run back to reconnect.
        while (running) {
            int val = is.read();
            if (val <= 0) {
                break;
            }

            // Bytes already buffered are pulled in behind the first byte, so a burst such as
            // "VideoRecord=ON\r\n" arrives as one trimmed string. Messages that arrive together
            // may reach onNotify as a single string.
            byte[] buf = new byte[is.available() + 1];
            buf[0] = (byte) (val);
            is.read(buf, 1, buf.length - 1);

            String ret = new String(buf);
            ret = ret.trim();
            LogUtils.d(LOG_TAG, "read line......:" + ret);
            callback.onNotify(ret);
        }
    }

    @Override
    public void run() {

        InputStream is = null;
        while (running) {
            try {
                LogUtils.d(LOG_TAG, "socket connecting...");
                socket = new Socket();
                socket.connect(new InetSocketAddress(DrHelper.get().deviceIP(), SERVER_PORT), CONNECT_TIMEOUT);
                LogUtils.d(LOG_TAG, "socket connected...");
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
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void startListener() {

        LogUtils.d(LOG_TAG, "startListener...");
        // Thread.start may be called only once per Thread object, so each start after a stop needs
        // a new SocketListener.
        running = true;
        start();
    }

    public void stopListener() {

        LogUtils.d(LOG_TAG, "stopListener...");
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

    public interface Callback {
        void onNotify(String status);
    }
}
