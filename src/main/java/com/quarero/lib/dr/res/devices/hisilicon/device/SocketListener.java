/*
 * Listens on TCP port 9002, and for each connection starts a ClientReader thread that reads up to
 * 512 bytes, logs them as text and closes the socket. The accept loop runs on this thread until
 * stopListener clears running and closes the server socket; that makes the blocked accept fail,
 * and the loop then checks the flag. Only the most recently accepted client socket is kept for
 * stopListener to close, and each reader closes its own socket.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketListener extends Thread {

    private static final String TAG = "SocketListener.java";

    private static final int PORT = 9002;

    /**
     * Not volatile; closing the server socket is what actually wakes the loop.
     */
    private boolean running = true;
    private ServerSocket serverSocket;
    private Socket clientSocket;


    public void startListener() {
        Log.d(TAG, "startListener...");
        running = true;
        // A Thread can be started only once, so a second startListener on the same object throws
        // IllegalThreadStateException; restarting needs a new SocketListener.
        start();
    }

    public void stopListener() {
        Log.d(TAG, "stopListener...");
        running = false;
        if (serverSocket != null) {
            try {
                // Closing makes the blocked accept throw a SocketException on the listener thread.
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
        if (clientSocket != null) {
            try {
                // Shutting down input makes a read blocked in that client's reader return end of
                // stream.
                clientSocket.shutdownInput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                clientSocket.shutdownOutput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                clientSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            clientSocket = null;
        }

    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(PORT);
            serverSocket.setReuseAddress(true);
            while (running) {
                try {
                    Log.d(TAG, "socket connecting...");
                    // Blocks until a client connects; after stopListener the closed socket throws
                    // here and the while test exits.
                    clientSocket = serverSocket.accept();
                    // A client that sends nothing for 3 s makes the reader's read time out.
                    clientSocket.setSoTimeout(3000);
                    new ClientReader(clientSocket).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onNotify(int status);
    }

    private static class ClientReader extends Thread {

        private static final int BUFFER_SIZE = 512;
        private Socket socket;

        public ClientReader(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            int len = 0;
            int total = 0;
            byte[] data = new byte[BUFFER_SIZE];
            try {
                InputStream ins = socket.getInputStream();
                // Reads until the peer closes (read returns -1) or 512 bytes arrive; a timeout or
                // error skips the log, so partial data is dropped.
                while (total < BUFFER_SIZE && (len = ins.read(data, total, BUFFER_SIZE - total)) >= 0) {
                    total += len;
                }
                if (total > 0) {
                    // Bytes are decoded with the platform default charset.
                    Log.d(TAG, "Receive = " + (new String(data, 0, total)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closed whether reading ended normally, timed out or failed.
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
