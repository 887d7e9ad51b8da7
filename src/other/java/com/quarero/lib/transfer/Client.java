/*
 * The client end of a one-connection socket link on port 21212, shared as a singleton. startClient
 * connects on a background thread, retrying once a second, then starts a ReceiveThread and a
 * SendThread on that one socket. sendMessage and sendFile only add to a queue that the SendThread
 * drains, so they can be called before a connection exists and the items wait. close stops both
 * threads, which close the socket, and forgets the socket so that a later startClient makes a new
 * connection.
 */
package com.quarero.lib.transfer;

import android.content.Context;
import android.util.Log;

import com.quarero.lib.transfer.entity.MessageEntity;
import com.quarero.lib.transfer.threads.ReceiveThread;
import com.quarero.lib.transfer.threads.SendThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Client {

    private final String TAG = "Client";

    private static final Client ourInstance = new Client();

    private Socket socket = null;

    public static Client getInstance() {
        return ourInstance;
    }

    /**
     * A concurrent queue, because callers add from any thread while the SendThread polls it. The
     * queue outlives close, so items queued but not yet sent are kept for the next connection.
     */
    private Queue<MessageEntity> messageEntityQueue = new ConcurrentLinkedQueue<MessageEntity>();

    SendThread sendThread;
    ReceiveThread receiveThread;

    private Client() {

    }

    public void startClient(final String ip, final Context context) {
        // client
        new Thread(new Runnable() {
            @Override
            public void run() {
                // retry the connection once a second until it succeeds
                while (true) {
                    try {
                        // Any non-null socket ends the loop, whether it was just made or left over
                        // from an earlier start without close. After a successful connect, the
                        // loop still sleeps one second before this check breaks out.
                        if (socket == null) {
                            socket = new Socket(InetAddress.getByName(ip), 21212);
                        }else{
                            break;
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "client connect server error");
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Threads from an earlier start get their stop flag and an interrupt before new
                // ones are created on the socket.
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
        socket = null;
    }


    public void sendMessage(String key, String msg) {
        MessageEntity messageEntity = new MessageEntity();
        // Type 0 marks text. The head "client" tells the far end's ReceiveThread who sent the
        // item, and that side then acknowledges through its Server singleton with "1".
        messageEntity.setType(0);
        messageEntity.setKey(key);
        messageEntity.setContent(msg);
        messageEntity.setHead("client");
        messageEntityQueue.add(messageEntity);
    }


    public void sendFile(String key, String filepath) {
        MessageEntity messageEntity = new MessageEntity();
        // Type 1 marks a file, and the content holds its local path. SendThread opens that path
        // only when the item is sent, so a file that no longer exists by then is dropped without a
        // frame.
        messageEntity.setType(1);
        messageEntity.setKey(key);
        messageEntity.setContent(filepath);
        messageEntity.setHead("client");
        messageEntityQueue.add(messageEntity);
    }
}
