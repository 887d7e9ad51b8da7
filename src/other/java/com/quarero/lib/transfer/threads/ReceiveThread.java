/*
 * Reads framed items from one socket and turns them into broadcasts. Each frame is a type byte,
 * two modified-UTF strings (key and head) and a long byte count, then that many bytes of text, or
 * for a file a name followed by the file's bytes, in the same order SendThread writes them. A text
 * of exactly "0" or "1" is an acknowledgement and is sent out as a response broadcast. Any other
 * text, or a whole file, is broadcast as received and acknowledged back through the Client or
 * Server singleton. Any exception stops the loop and closes the streams and the socket.
 */
package com.quarero.lib.transfer.threads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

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
    Socket socket;
    Context context;

    /**
     * Cleared by setRun or by an error, and checked only between frames. A read that is blocked
     * therefore ends through close, which closes the socket, not through this flag.
     */
    boolean isRun = true;

    DataInputStream din = null;
    FileOutputStream fout = null;
    ByteArrayOutputStream os = null;

    public ReceiveThread(Socket socket, Context context) {
        this.socket = socket;
        this.context = context;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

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
            Log.d(TAG, "close socket");
        }
    }

    @Override
    public void run() {
        super.run();

        if (socket != null) {
            while (isRun) {
                try {

                    // A DataInputStream does no buffering of its own, so wrapping the socket
                    // stream anew for each frame loses no bytes, provided the previous frame was
                    // read to its end.
                    din = new DataInputStream(socket.getInputStream());
                    // Each frame waits one second before it is read, so a burst of n frames takes
                    // at least n seconds to read.
                    Thread.sleep(1000);
                    byte[] bs = new byte[1024];

                    int len;
                    long total = 0;
                    byte type = din.readByte();
                    String key = din.readUTF();
                    String head = din.readUTF();
                    long length = din.readLong();

                    Log.d(TAG, "type:" + type);
                    switch (type) {
                        case 0:
                            os = new ByteArrayOutputStream();
                            int currTotal = 1024;
                            // Each read asks for no more than the bytes still due, so the next
                            // frame's bytes are never consumed. With length 2500, the reads ask
                            // for 1024, 1024 and 452. If the stream ends with -1 first, the loop
                            // stops and the text is left short.
                            while (total < length && (len = din.read(bs, 0, (int) Math.min(bs.length, length - total))) != -1) {
                                total = total + len;
                                if (length < currTotal + total) {
                                    currTotal = (int) (total - currTotal);
                                }
                                os.write(bs, 0, len);

                                if (total >= length) {
                                    break;
                                }
                            }
                            // toString decodes with the platform default charset, which matches
                            // SendThread's getBytes using the same default.
                            String message = os.toString();

                            // "0" and "1" are acknowledgements of a previously sent item
                            if (message.equals("0") || message.equals("1")) {
                                sendResponseBroadCast(context, message, key);
                            } else {

                                // The acknowledgement goes back through the other side's
                                // singleton. Text from the server is answered by the Client with
                                // "0", and text from a client by the Server with "1". Those
                                // replies then land in the acknowledgement branch above on the far
                                // end.
                                if (head.equals("server")) {
                                    Client.getInstance().sendMessage(key, "0");
                                } else {
                                    Server.getInstance().sendMessage(key, "1");
                                }

                                sendBroadCast(context, type, message, key);
                            }

                            Log.d(TAG, "message" + message);

                            break;
                        case 1:

                            String filePath = Constant.SAVE_FILE_PATH;
                            // The file name is read after the length because SendThread writes it
                            // after the size.
                            String fileName = din.readUTF();
                            // resolveSaveFile keeps the name inside SAVE_FILE_PATH. A name that
                            // would land outside it throws, and the catch below then stops this
                            // thread.
                            fout = new FileOutputStream(resolveSaveFile(filePath, fileName));
                            Log.d(TAG, "开始接收数据");
                            int currLong = 1024;
                            int ok;
                            while (total < length) {
                                ok = din.read(bs, 0, (int) Math.min(bs.length, length - total));
                                total = total + ok;
                                if (length < currLong + total) {
                                    currLong = (int) (total - currLong);
                                }
                                // If the stream ends early, the transfer is aborted through the
                                // catch below, which stops the thread and closes the socket.
                                if (ok == -1) {
                                    throw new IOException("stream ended before end of file");
                                }
                                fout.write(bs, 0, ok);
                                if (total >= length) {
                                    break;
                                }
                                fout.flush();
                            }
                            sendBroadCast(context, type, "文件传送成功哈哈哈", key);

                            if (head.equals("server")) {
                                Client.getInstance().sendMessage(key, "0");
                            } else {
                                Server.getInstance().sendMessage(key, "1");
                            }

                            Log.d(TAG, "完成接收");
                            break;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "data transfer 传输数据 e");
                    isRun = false;
                    close();
                }
            }
        }
    }

/**
 * Compares canonical paths, which resolve ".." and links, and adds a trailing separator so that a
 * sibling such as /data/save2 does not pass as inside /data/save. For dir /data/save, the name
 * a.txt gives /data/save/a.txt and passes, while ../x gives /data/x and throws.
 */
private static File resolveSaveFile(String dirPath, String fileName) throws IOException {
    File dir = new File(dirPath);
    File target = new File(dir, fileName);
    String dirCanonical = dir.getCanonicalPath();
    if (!dirCanonical.endsWith(File.separator)) {
        dirCanonical = dirCanonical + File.separator;
    }
    if (!target.getCanonicalPath().startsWith(dirCanonical)) {
        throw new IOException("invalid file name: " + fileName);
    }
    return target;
}

/**
 * Sends a system-wide broadcast carrying the message, type and key, and receivers filter on
 * RECEIVE_MESSAGE_ACTION. For a file, the message is a fixed text rather than the saved path.
 */
public void sendBroadCast(Context context, int type, String msg, String key) {
    Intent intent = new Intent();
    intent.setAction(Constant.RECEIVE_MESSAGE_ACTION);
    Bundle bundle = new Bundle();
    bundle.putString(Constant.MESSAGE, msg);
    bundle.putInt(Constant.TYPE, type);
    bundle.putString(Constant.KEY, key);
    intent.putExtras(bundle);
    context.sendBroadcast(intent);
}

/**
 * Response broadcasts carry no type. The message is the acknowledging code "0" or "1", and the key
 * names the item it answers.
 */
public void sendResponseBroadCast(Context context, String msg, String key) {
    Intent intent = new Intent();
    intent.setAction(Constant.RECEIVE_MESSAGE_RESPONSE_ACTION);
    Bundle bundle = new Bundle();
    bundle.putString(Constant.MESSAGE, msg);
    bundle.putString(Constant.KEY, key);
    intent.putExtras(bundle);
    context.sendBroadcast(intent);
}
}
