/*
 * Keeps a TCP connection open to port 3333 on the device IP, reads its text stream line by line
 * and hands each notification code it finds to the Callback. A code is recognised only on the line
 * right after a <Cmd>3020</Cmd> line. When the stream ends or the connection fails, the thread
 * waits 2 s and reconnects, until stopListener clears running and shuts the socket down.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

//WARNING：socket使用的时候只调用startListener和stopListener
public class SocketListener extends Thread {
    private static final String TAG = "SocketListener.java";

    private static final int PORT = 3333;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private Socket socket;
    private boolean running = true;
    private Thread listenerThread;

    public interface Callback{
        public void onNotify(int CMD_ID);
    }

    private Callback callback;
    public SocketListener(Callback callback){
        this.callback = callback;
    }

    // 读到"<Cmd>3020</Cmd>"后，下一行去掉前8个和后9个字符即为通知码
    private void readCommands(InputStream is) throws IOException{
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        boolean isLastLineStart = false;
        // readLine blocks until a line arrives, so running is rechecked only between lines. It is
        // stopListener's shutdownInput that ends a wait. A null at end of stream returns to run
        // for a reconnect.
        while (running&&((line = br.readLine())!=null)) {
            LogUtils.d(TAG,"line:" + line);
            line = line.trim();
            if (line.equals("<Cmd>3020</Cmd>")) {
                isLastLineStart = true;
            }else {
                if (isLastLineStart) {
                    try
                    {
                        // The line has already been trimmed, so a line made of an 8-character
                        // opening tag, the code and a 9-character closing tag, such as
                        // xxxxxxxx-7yyyyyyyyy, yields "-7". Lines of 17 characters or fewer, or
                        // with a non-number inside, throw; they are logged and skipped, and each
                        // marker covers only one following line.
                        line = line.substring(8, line.length() - 9);
                        LogUtils.d(TAG,"Find CMD:" + line);
                        callback.onNotify(Integer.parseInt(line));
                    }catch (Exception e){
                        e.printStackTrace();
                        LogUtils.d(TAG,"onNotify error:" + e.getMessage());
                    }
                    isLastLineStart = false;
                }
            }

        }
    }

    @Override
    public void run() {
        while (running) {
            InputStream is = null;
            try {
                LogUtils.d(TAG, "socket connecting...");
                socket = new Socket();
                // Connecting waits at most 5 s; a refused or timed-out attempt is caught below and
                // retried after the 2 s pause.
                socket.connect(new InetSocketAddress(DrHelper.get().deviceIP(), PORT), CONNECT_TIMEOUT_MS);
                LogUtils.d(TAG, "socket connected...");
                is = socket.getInputStream();
                readCommands(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public void startListener(){
        LogUtils.d(TAG,"startListener...");
        running = true;
        // Thread.start may be called only once per object, so a stopped listener cannot be started
        // again; create a new SocketListener instead.
        super.start();
    }

    public void stopListener(){
        LogUtils.d(TAG,"stopListener...");
        running = false;
        if(socket!=null){
            try
            {
                socket.shutdownInput();
            }catch(Exception e2){
                e2.printStackTrace();
            }

            try
            {
                socket.shutdownOutput();
            }catch(Exception e3){
                e3.printStackTrace();
            }

            try
            {
                socket.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            socket = null;
        }
    }

}
