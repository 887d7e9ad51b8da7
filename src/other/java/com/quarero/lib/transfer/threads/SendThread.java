/*
 * Writes queued items to one socket in the frame layout ReceiveThread reads. Once a second it
 * polls one MessageEntity from the shared queue. Text goes out as type, key, head, byte count and
 * bytes; a file goes out as type, key, head, its length, its name and its bytes. Items with empty
 * content, an unknown type or a missing file are taken off the queue and dropped. Any exception
 * stops the thread and closes the stream, the open file and the socket.
 */
package com.quarero.lib.transfer.threads;

import android.text.TextUtils;
import android.util.Log;

import com.quarero.lib.transfer.entity.MessageEntity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.Queue;

public class SendThread extends Thread {

    private String TAG = "SocketMessage";

    private Socket socket;
    FileInputStream fin;

    DataOutputStream dout = null;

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
            Log.d(TAG, "close send socket");
        }
    }

    private Queue<MessageEntity> messageQueue;

    /**
     * Checked before each poll, so setRun(false) takes effect only after the current item is
     * finished.
     */
    boolean isRun = true;

    public SendThread(Socket socket, Queue<MessageEntity> messageQueue) {
        this.socket = socket;
        this.messageQueue = messageQueue;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    @Override
    public void run() {
        super.run();

        if (socket != null) {

            while (isRun){
                try {
                    dout = new DataOutputStream(socket.getOutputStream());

                    // The pause comes before every poll, so at most one item goes out per second:
                    // ten queued messages need about ten seconds.
                    Thread.sleep(1000);

                    if (messageQueue.size() > 0) {
                        // poll removes the item before its content is checked, so an item that is
                        // then skipped is gone for good.
                        MessageEntity messageEntity = messageQueue.poll();

                        int type = messageEntity.getType();
                        if (!TextUtils.isEmpty(messageEntity.getContent())) {

                            switch (type) {
                                //文字
                                case 0:
                                    dout.writeByte(type);
                                    dout.writeUTF(messageEntity.getKey());
                                    dout.writeUTF(messageEntity.getHead());
                                    dout.flush();

                                    String msg = messageEntity.getContent();

                                    // The length written is the byte count, not the character
                                    // count. For content "0" it writes 1, and ReceiveThread reads
                                    // exactly that many bytes.
                                    dout.writeLong(msg.getBytes().length);
                                    dout.write(msg.getBytes());

                                    break;
                                //文件
                                case 1:
                                    String filePath = messageEntity.getContent();
                                    File file = new File(filePath);
                                    // A missing file writes nothing at all, so the receiver never
                                    // sees a frame for that key.
                                    if (file.exists()) {
                                        dout.writeByte(type);
                                        dout.writeUTF(messageEntity.getKey());
                                        dout.writeUTF(messageEntity.getHead());

                                        fin = new FileInputStream(file);
                                        byte[] sendBytes = new byte[1024];
                                        int length = 0;
                                        dout.flush();
                                        // The length is taken before the file is read, and the
                                        // receiver reads exactly that many bytes. The file must
                                        // therefore not change size while it is being sent.
                                        long fileLength = file.length();
                                        dout.writeLong(fileLength);
                                        dout.flush();
                                        Log.d(TAG, "fileLength:" + fileLength);
                                        // Only the bare name is sent, without its directory, and
                                        // the receiver joins it to its own save path.
                                        dout.writeUTF(file.getName());
                                        dout.flush();
                                        Log.d(TAG, "file.getName():" + file.getName());

                                        // Copies the file in 1 KB chunks until read reports the
                                        // end, so a 2,500-byte file goes out as 1024, 1024 and 452
                                        // bytes.
                                        while ((length = fin.read(sendBytes, 0, sendBytes.length)) > 0) {
                                            Log.d(TAG, "11111111111111111");
                                            dout.write(sendBytes, 0, length);
                                            dout.flush();
                                        }
                                        fin.close();
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "send message error");
                    isRun = false;
                    close();
                }
            }

        }
    }
}
