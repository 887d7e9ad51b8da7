/*
 * Keeps one TCP connection to the device and reports its authorisation state through a callback.
 * startListener runs the thread, which connects to DeviceKit.deviceIP on port 7510 with a 60
 * second timeout and then loops over received messages. A heartbeat gets an urgent byte and a
 * heartbeat reply, and an auth message passes its flag to the callback. However the loop or the
 * connection ends, the socket is shut and the callback hears false. stopListener, called from
 * another thread, clears the flag and closes the socket.
 */
package com.quarero.app.dr.rm_xj.device;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.rm_xj.device.beans.AuthData;
import com.quarero.app.dr.rm_xj.device.beans.CommunicationData;
import com.quarero.app.dr.rm_xj.device.beans.HeartbeatData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketListener extends Thread {

    /**
     * Checked once per received message; stopListener clears it to end the loop.
     */
    private boolean running = true;
    private Socket socket;
    private Callback callback;

    private static final String LOG_TAG = "SocketListener.java";
    private static final int PORT = 7510;
    private static final int CONNECT_TIMEOUT = 60 * 1000;

    public interface Callback {
        void onNotify(boolean deviceConnected);
    }

    public SocketListener(Callback callback) {
        this.callback = callback;
    }

    private void receiveMessages(Socket mSocket) throws IOException {

        SocketIO socketIO = new SocketIO(mSocket);

        while (this.running) {
            CommunicationData commData = socketIO.recv();
            LogUtils.d(LOG_TAG, "CommunicationData:" + commData);
            // A null from recv is skipped and the loop reads again.
            if (commData != null) {
                if ("Heartbeat".equals(commData.type)) {
                    // sendUrgentData sends only the low eight bits of its argument, here the
                    // single byte 0xff, ahead of the heartbeat reply.
                    mSocket.sendUrgentData(0xff);
                    boolean bRet = socketIO.send(new HeartbeatData());
                    LogUtils.d(LOG_TAG, "HeartbeatData sent:" + bRet);
                } else if ("Auth".equals(commData.type)) {
                    // An Auth message of any other class is ignored without a callback.
                    if (commData instanceof AuthData) {
                        AuthData authData = (AuthData) commData;
                        callback.onNotify(authData.bAuthed);
                    }
                } else {
                    LogUtils.d(LOG_TAG, "Unknown data:" + commData);
                }
            }
        }
    }

    @Override
    public void run() {

        try {
            LogUtils.d(LOG_TAG, "socket connecting...");

            this.socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(DeviceKit.deviceIP, PORT);
            this.socket.connect(socketAddress, CONNECT_TIMEOUT);
            LogUtils.d(LOG_TAG, "socket connected...");

            this.receiveMessages(this.socket);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (this.socket != null) {
                try {
                    this.socket.shutdownInput();
                    this.socket.shutdownOutput();
                    this.socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Runs however run ends, so a failed connect, a read error or a stop each report the
            // device as disconnected.
            this.callback.onNotify(false);
        }

    }

    public void startListener() {
        LogUtils.d(LOG_TAG, "startListener...");
        this.running = true;
        // Thread.start may be called only once per object, so a second startListener on the same
        // listener throws IllegalThreadStateException.
        this.start();
    }

    public void stopListener() {
        LogUtils.d(LOG_TAG, "stopListener...");
        this.running = false;
        if (this.socket != null) {
            try {
                this.socket.shutdownInput();
                this.socket.shutdownOutput();
                this.socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
