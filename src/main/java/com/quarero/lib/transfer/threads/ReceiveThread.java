/*
 * Reads messages from one socket in the wire format SendThread writes. Each message is a type
 * byte, then key and head as modified UTF-8 strings, then a long payload length, then a UTF file
 * name for files only, then exactly that many payload bytes. Text that is not an acknowledgement
 * is answered with "0" or "1" through the Client or Server singleton and broadcast to the app.
 * Acknowledgements are broadcast on a separate response action. Any exception ends the loop and
 * closes the streams and the socket.
 */
package com.quarero.lib.transfer.threads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.transfer.Client;
import com.quarero.lib.transfer.Server;
import com.quarero.lib.transfer.constants.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ReceiveThread extends Thread {

    private String TAG = "SocketMessage";

    /**
     * 连接的客户端
     */
    public Socket socket;

    /**
     * 是否继续运行线程
     */
    public boolean isRun = true;

    /**
     * socket数据输入流
     */
    public DataInputStream din = null;

    /**
     * 文件写入流
     */
    public FileOutputStream fout = null;

    /**
     * 消息接收
     */
    public ByteArrayOutputStream os = null;

    public Context context;

    public ReceiveThread(Socket socket, Context context) {
         this.socket = socket;
        this.context = context;

    }

    /**
     * 资源释放
     */
    public void close() {
        try {
            if (din != null) {
                din.close();
            }
            if (fout != null) {
                fout.close();
            }
            if (os != null) {
                os.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "close socket");
        }
    }


    @Override
    public void run() {
        super.run();
        if (socket == null) {
            return;
        }

        // Handles one whole message per pass, after a one-second sleep, so at most one message is
        // read each second.
        while (isRun) {
            try {
                din = new DataInputStream(socket.getInputStream());
                sleep(1000);
                byte[] buf = new byte[1024];
                int size = 0;
                int buffer = buf.length;
                // readByte blocks until the peer sends. An end of stream here throws EOFException,
                // which ends the thread through the catch below.
                byte type = din.readByte();

                String key = din.readUTF();
                String head = din.readUTF();
                long fileLength = din.readLong();
                LogUtils.d(TAG, "type:" + type);

                switch (type) {
                    case 0:
                        os = new ByteArrayOutputStream();
                        long length = 0;
                        // Each read is capped at the bytes still owed, so the next message's
                        // header is never consumed; for a length of 2500 the reads are 1024, 1024,
                        // then 452.
                        while (length < fileLength && (size = din.read(buf, 0, (int) Math.min(buf.length, fileLength - length))) != -1) {
                            length = length + size;
                            if (fileLength < (length + buffer)) {
                                buffer = (int) (length - buffer);
                            }
                            os.write(buf, 0, size);

                            if (length >= fileLength) {
                                break;
                            }
                        }
                        // Decoded with the platform default charset, the same one SendThread uses
                        // to encode it.
                        String message = os.toString();
                        // "0"/"1" are acknowledgements from the peer
                        if (message.equals("0") || message.equals("1")) {
                            // A real text message whose whole body is "0" or "1" is also taken as
                            // an acknowledgement and is not answered.
                            sendResponseBroadCast(context, message, key);
                        } else {
                            // The reply goes out through the end opposite the sender's head: a
                            // message from the server is answered by Client with "0", and one from
                            // the client is answered by Server with "1".
                            if (head.equals("server")) {
                                Client.getInstance().sendMessage(key, "0");
                            } else {
                                Server.getInstance().sendMessage(key, "1");
                            }
                            sendBroadCast(context, type, message, key);
                        }
                        LogUtils.d(TAG, "message" + message);
                        break;
                    case 1:
                        // Only the last path element of the sent name is kept, so
                        // "/sdcard/a/b.mp4" is saved as "b.mp4" in SAVE_FILE_PATH; an existing
                        // file of that name is overwritten.
                        String fileName = plainFileName(din.readUTF());
                        new File(Constant.SAVE_FILE_PATH).mkdirs();
                        fout = new FileOutputStream(new File(Constant.SAVE_FILE_PATH + fileName));
                        LogUtils.d(TAG, "开始接收数据");
                        length = 0;
                        int bufferSize = 1024;

                        while (length < fileLength && (size = din.read(buf, 0, (int) Math.min(bufferSize, fileLength - length))) != -1) {
                            length += size;

                            if (fileLength < (length + buffer)) {
                                buffer = (int) ( length - buffer);

                            }
                            fout.write(buf, 0, size);
                            if (length >= fileLength) {
                                break;
                            }
                            fout.flush();
                        }
                        // If the stream ends early, read returns -1 and length stays short. The
                        // throw sends that case to the catch, which stops the thread, instead of
                        // reporting success.
                        if (length < fileLength) {
                            throw new IOException("stream ended before end of file");
                        }
                        sendBroadCast(context, type, "文件传送成功哈哈哈", key);
                        if (head.equals("server")) {
                            Client.getInstance().sendMessage(key, "0");
                        } else {
                            Server.getInstance().sendMessage(key, "1");
                        }
                        LogUtils.d(TAG, "完成接收");
                        break;
                    default:
                        break;
                }
            }catch (Exception e) {
                LogUtils.d(TAG,"data transfer 传输数据 e");
                // Any failure, including a closed socket or a malformed header, stops this thread
                // for good; a new link needs startClient or startServer again.
                isRun = false;
                close();
            }

        }
    }

    /**
     * 接收成功后，发送广播
     * @param context 上下文
     * @param type 接收数据类型
     * @param messageStr 消息内容
     */
    public void sendBroadCast(Context context, int type, String messageStr, String key) {
        Intent intent = new Intent();
        intent.setAction("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION");
        Bundle bundle = new Bundle();
        bundle.putString("message", messageStr);
        bundle.putInt("type", type);
        bundle.putString("key", key);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * 发送反馈广播
     * @param context 上下文
     * @param messageStr 消息内容
     */
    public void sendResponseBroadCast(Context context, String messageStr, String key) {
        Intent intent = new Intent();
        intent.setAction("com.quarero.carnet.transfer.RECEIVE_MESSAGE_RESPONSE_ACTION");
        Bundle bundle = new Bundle();
        bundle.putString("message", messageStr);
        bundle.putString("key", key);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    /**
     * Throws instead of returning a fallback, so a bad name ends the thread through the catch in
     * run. An empty name, "." or ".." would not name a file inside the save folder.
     */
    private static String plainFileName(String name) throws IOException {
        String plain = new File(name).getName();
        if (plain.isEmpty() || plain.equals(".") || plain.equals("..")) {
            throw new IOException("invalid file name");
        }
        return plain;
    }
}
