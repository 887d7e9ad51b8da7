/*
 * Holds the phone-side end of one TCP link on port 21212 as a process-wide singleton. Callers may
 * queue text or file-path messages at any time. startClient connects on a background thread,
 * retrying every second, then starts a ReceiveThread and a SendThread on the same socket; the
 * SendThread drains the shared queue. Messages carry the head "client" so the peer knows which end
 * sent them. close stops both threads, and their own close releases the socket.
 */
package com.quarero.lib.transfer;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.transfer.entity.MessageEntity;
import com.quarero.lib.transfer.threads.ReceiveThread;
import com.quarero.lib.transfer.threads.SendThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Client {

    private final String TAG = "Client";

    private static final Client ourInstance = new Client();

    public static Client getInstance() {
        return ourInstance;
    }

    private Socket socket = null;

    public ReceiveThread receiveThread;

    public SendThread sendThread;

    /**
     * Shared with every SendThread this class creates and kept across close, so messages queued
     * before a connection or during a reconnect are sent once a link exists.
     */
    private Queue<MessageEntity> messageEntityQueue = new ConcurrentLinkedQueue<>();

    private Client() {
    }

    public void close() {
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

        // Clearing the field lets a later startClient enter its connect loop again; otherwise it
        // would skip the loop and start threads on the closed socket.
        socket = null;
    }

    /**
     * 发送文件
     *
     * @param key  发送消息的唯一id
     * @param path 文件路径
     */
    public void sendFile(String key, String path) {
        MessageEntity messageEntity = new MessageEntity();
        // Type 1 makes SendThread read the file at path and stream it; a path that does not exist
        // is dropped there.
        messageEntity.setType(1);
        messageEntity.setKey(key);

        messageEntity.setContent(path);
        messageEntity.setHead("client");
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
        messageEntity.setHead("client");
        messageEntityQueue.add(messageEntity);
    }

    /**
     * 启动client
     *
     * @param host    服务器IP地址
     * @param context 上下文
     */
    public void startClient(final String host, final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Retries without limit: an unreachable host keeps this thread looping once a
                // second until a connection succeeds.
                while (socket == null) {
                    try {
                        socket = new Socket(InetAddress.getByName(host), 21212);
                    } catch (IOException e) {
                        LogUtils.d(TAG, "client connect server error");
                    }

                    try {
                        // Also runs after a successful connect, so the threads start about a
                        // second after the link is up.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Stops the loop of threads left from an earlier start; the two new threads then
                // share the one socket.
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
