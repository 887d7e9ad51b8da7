/*
 * The server end of the same link: it listens on port 21212, accepts one connection on a
 * background thread, then starts a ReceiveThread and a SendThread on it. Messages and files are
 * queued with head "server" and sent in order by the SendThread. The listening socket is kept so
 * that close can release the port as well as stopping both threads.
 */
package com.quarero.lib.transfer;

import android.content.Context;
import android.util.Log;

import com.quarero.lib.transfer.entity.MessageEntity;
import com.quarero.lib.transfer.threads.ReceiveThread;
import com.quarero.lib.transfer.threads.SendThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Server {

    private final String TAG = "Server";

    private static final Server ourInstance = new Server();

    ServerSocket server;

    private Socket socket = null;

    public static Server getInstance() {
        return ourInstance;
    }

    private Server() {
        // The queue survives close, so items queued while no peer is connected are sent once a
        // peer connects through startServer.
        messageEntityQueue = new ConcurrentLinkedQueue<MessageEntity>();
    }

    private Queue<MessageEntity> messageEntityQueue;

    SendThread sendThread;

    ReceiveThread receiveThread;

    public void startServer(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    server = new ServerSocket(21212);
                    // accept blocks this background thread until one peer connects, and only that
                    // one connection is served.
                    socket = server.accept();

                } catch (IOException e) {
                    // A bind or accept failure ends the thread before any worker starts, so items
                    // already queued stay unsent.
                    Log.d(TAG, "server connect error");
                    return;
                }

                if (receiveThread != null) {
                    receiveThread.setRun(false);
                    receiveThread.interrupt();
                    receiveThread = null;
                }
                receiveThread = new ReceiveThread(socket, context);
                receiveThread.start();

                if (sendThread != null) {
                    sendThread.setRun(false);
                    sendThread.interrupt();
                    sendThread = null;
                }
                sendThread = new SendThread(socket, messageEntityQueue);
                sendThread.start();
            }
        }).start();
    }


    /**
     * Stops and closes both workers, which closes the accepted socket, then closes the listening
     * socket so the port is freed.
     */
    public void close() {
        Log.d(TAG, "close server start");

        if (receiveThread != null) {
            receiveThread.setRun(false);
            receiveThread.interrupt();
            receiveThread.close();
            receiveThread = null;

        }
        if (sendThread != null) {
            sendThread.setRun(false);
            sendThread.interrupt();
            sendThread.close();
            sendThread = null;
        }
        try {
            if (server != null) {
                server.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "close server error");
        }

    }

    public void sendMessage(String key, String msg) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setType(0);
        messageEntity.setKey(key);
        messageEntity.setContent(msg);
        // Head "server" makes the receiving ReceiveThread acknowledge through its Client singleton
        // with "0".
        messageEntity.setHead("server");
        messageEntityQueue.add(messageEntity);
    }

    public void sendFile(String key, String filepath) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setType(1);
        messageEntity.setKey(key);
        messageEntity.setContent(filepath);
        messageEntity.setHead("server");
        messageEntityQueue.add(messageEntity);
    }
}
