/*
 * Drains a shared message queue onto one socket, waking once a second and sending at most one
 * message per wake. Each message is written as a type byte, key and head as modified UTF-8
 * strings, and a long length. Text messages then send their bytes; file messages send the file's
 * name and then its contents in 1024-byte pieces. Any error ends the thread and closes the stream,
 * the open file and the socket.
 */
package com.quarero.lib.transfer.threads;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.transfer.entity.MessageEntity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.Queue;

public class SendThread extends Thread {

    private String TAG = "SocketMessage";

    /**
     * 连接的客户端
     */
    private Socket socket;


    public boolean isRun = true;

    public DataOutputStream dout = null;
    public FileInputStream fin;

    private Queue<MessageEntity> messageQueue;

    public SendThread(Socket socket,  Queue<MessageEntity> messageQueue) {
        this.socket = socket;
        this.messageQueue = messageQueue;
    }

    /**
     * 资源释放
     */
    public void close() {
        try {
            if (dout != null) {
                dout.close();
            }
            if (fin != null) {
                fin.close();
            }
            if (socket != null) {
                socket.close();
            }

        } catch (Exception e) {
            LogUtils.d(TAG, "close send socket");
        }
    }


    @Override
    public void run() {
        super.run();

        if (socket == null) {
            return;
        }
        while (isRun) {
            try {
                dout = new DataOutputStream(socket.getOutputStream());
                sleep(1000);

                // An empty queue sends the thread back to sleep, so a newly queued message waits
                // up to about a second.
                if (messageQueue.size() <= 0) {
                    continue;
                }
                MessageEntity messageEntity = messageQueue.poll();

                int type = messageEntity.getType();
                // A message with null or empty content is dropped after being polled, so a
                // zero-length text is never sent.
                if (TextUtils.isEmpty(messageEntity.getContent())) {
                    continue;
                }
                switch (type) {
                    case 0:
                        String content = messageEntity.getContent();

                        dout.writeByte(type);
                        dout.writeUTF(messageEntity.getKey());
                        dout.writeUTF(messageEntity.getHead());
                        dout.flush();
                        // Counts encoded bytes, not characters, so the receiver reads the right
                        // amount when the text has multi-byte characters; "hi" sends length 2.
                        long fileLength = content.getBytes().length;
                        dout.writeLong(fileLength);
                        dout.write(content.getBytes());
                        break;
                    case 1 :
                        String filePath = messageEntity.getContent();
                        File file = new File(filePath);
                        // A missing file is skipped before any header byte is written, so the
                        // stream stays aligned for the next message.
                        if (!file.exists()) {
                            break;
                        }

                        dout.writeByte(type);
                        dout.writeUTF(messageEntity.getKey());
                        dout.writeUTF(messageEntity.getHead());
                        fin = new FileInputStream(file);
                        byte[] buf = new byte[1024];
                        int size = 0;

                        dout.flush();
                        // The receiver reads exactly this many bytes after the name, so the file
                        // must not change size while it is sent.
                        fileLength = file.length();
                        dout.writeLong(fileLength);
                        dout.flush();
                        LogUtils.d(TAG, "fileLength:" + fileLength);

                        // Only the last path element is sent, and the receiver strips any folders
                        // again before saving.
                        dout.writeUTF(file.getName());
                        dout.flush();
                        LogUtils.d(TAG, "file.getName():" + file.getName());

                        while ((size = fin.read(buf, 0, 1024)) > 0) {
                            LogUtils.d(TAG, "11111111111111111");

                            dout.write(buf, 0, size);
                            dout.flush();
                        }
                        fin.close();
                        break;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "send message error");
                isRun = false;
                close();
            }
        }
    }

    public void setRun(boolean run) {
        isRun = run;
    }


}
