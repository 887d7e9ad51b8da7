/*
 * Holds the head-unit end of the same link as a singleton. startServer listens on port 21212 on a
 * background thread, accepts exactly one connection, and runs a ReceiveThread and a SendThread
 * over it. Messages wait in a shared queue until the SendThread polls them, and they carry the
 * head "server". close stops both threads, which close the accepted socket, and then closes the
 * listening socket.
 */
package com.quarero.lib.transfer;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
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

    public static Server getInstance() {
        return ourInstance;
    }

    /**
     * Public and still set after close; a later startServer replaces it with a new listening
     * socket.
     */
    public ServerSocket server;
    private Socket socket = null;
    public ReceiveThread receiveThread;
    public SendThread sendThread;

    /**
     * Filled by sendMessage and sendFile from any thread and drained by the current SendThread. It
     * is never cleared, so entries queued before a client connects are sent afterwards.
     */
    private Queue<MessageEntity> messageEntityQueue = new ConcurrentLinkedQueue<>();

    private Server() {
    }

    public void close() {
        LogUtils.d(TAG, "close server start");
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
            LogUtils.d(TAG, "close server error");
        }

    }


    /**
     * 发送文件
     *
     * @param key  发送消息的唯一id
     * @param path 文件路径
     */
    public void sendFile(String key, String path) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setType(1);
        messageEntity.setKey(key);

        messageEntity.setContent(path);
        messageEntity.setHead("server");
        messageEntityQueue.add(messageEntity);
    }

    /**
     * 发送消息
     *
     * @param key     发送消息的唯一id
     * @param message 消息内容
     */
    public void sendMessage(String key, String message) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setType(0);
        messageEntity.setKey(key);

        messageEntity.setContent(message);
        messageEntity.setHead("server");
        messageEntityQueue.add(messageEntity);
    }

    /**
     * 启动服务
     *
     * @param context 上下文
     */
    public void startServer(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // If the port is still bound, for example by a server not yet closed,
                    // construction throws and the method returns without starting any threads.
                    server = new ServerSocket(21212);

                    // Blocks until one client connects, and no further connections are accepted.
                    // Closing the server socket while this waits makes accept throw, which ends
                    // this thread.
                    socket = server.accept();
                } catch (IOException e) {
                    LogUtils.d(TAG, "server connect error");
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
        });

        thread.start();
    }
}
