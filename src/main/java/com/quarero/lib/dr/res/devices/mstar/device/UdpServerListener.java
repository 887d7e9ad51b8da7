/*
 * Listens for UDP datagrams on a fixed local port on its own thread and hands the text of each one
 * to a Callback. startListener opens the socket and starts the thread, and run loops on receive
 * until stopListener clears the flag and closes the socket. read decodes each received packet and
 * fires the callback. The socket is static, so every listener shares it.
 */
package com.quarero.lib.dr.res.devices.mstar.device;

import com.blankj.utilcode.util.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

public class UdpServerListener extends Thread {
    private static final String TAG = "UdpServerListener.java";

    /**
     * 服务器IP
     */
    private static final String HOST = "127.0.0.1";
    /**
     * 服务器端口
     */
    private static final int PORT = 49142;
    /*数据缓冲池大小*/
    public static int BUFFER_SIZE = 1024;//默认

    private Callback callback;
    private DatagramPacket packet = null;
    /**
     * Cleared by stopListener, which also closes the socket, so a receive blocked in run fails and
     * the loop checks this flag again.
     */
    private boolean running = true;

    public UdpServerListener(Callback callback) {
        this.callback = callback;
    }

    /****************************************
     * UDP SOCKET 连接管理器
     ****************************************/
    public static DatagramSocket socket;
    private ExecutorService executor;
    private static InetSocketAddress address;

    /**
     * 在本机端口上建立UDP监听 socket，ip 参数未使用
     *
     * @param ip   IP地址（未使用）
     * @param port 本机监听端口号
     */
    public static void init(String ip, int port) {
        // ip is ignored, and the socket binds to port on all local addresses; if this fails the
        // socket stays null and run exits at once.
        try {
            socket = new DatagramSocket(port);
            socket.setReuseAddress(true);
            LogUtils.d(TAG, "[UDP服务端已经启动]");
        } catch (Exception e) {
            socket = null;
            LogUtils.d(TAG, "[UDP服务端启动失败]");
            e.printStackTrace();
        }
    }

    public String read() {
        byte[] data = packet.getData();
        int length = packet.getLength();
        // Decodes only the received bytes, using the platform default charset; a datagram longer
        // than the buffer is cut short on receive.
        String content = new String(data, 0, length);
        callback.onNotify(content);
        return content;
    }

    /**
     * 从 socket 接收一个UDP数据包
     *
     * @param packet UDP数据包
     */
    public DatagramPacket receive(DatagramPacket packet) throws Exception {
        try {
            socket.receive(packet);
            LogUtils.d(TAG, "udp receive: " + read());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return packet;
    }

    @Override
    public void run() {
        // The buffer size is read once here, so a later change to BUFFER_SIZE affects only threads
        // started afterwards.
        this.packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
        LogUtils.d(TAG, "udp receive running..." + running);
        while (running) {
            if (socket == null) {
                break;
            }
            try {
                receive(packet);
                LogUtils.d(TAG, "udp receive msg");
            } catch (Exception e) {
                // A receive error is logged, and the loop keeps going while running is true.
                LogUtils.e(TAG, "udp receive Exception");
                e.printStackTrace();
            }
        }
        LogUtils.e(TAG, "udp receive end " + running);
    }

    /**
     * 开始监听
     */

    public void startListener() {
        LogUtils.d(TAG, "udp startListener...");
        running = true;
        init(HOST, PORT);
        // Thread.start may be called only once per object, so a stopped listener needs a new
        // instance to listen again.
        start();
    }

    /**
     * 停止监听
     */
    public void stopListener(){
        LogUtils.d(TAG, "udp stopListener...");
        running = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    public interface Callback {
        void onNotify(String msg);
    }
}
