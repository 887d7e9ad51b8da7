/*
 * Listens for UDP datagrams on port 49142 and passes each one's text to the Callback given at
 * construction. startListener binds the static socket and starts this thread. run loops on
 * receive, which blocks, decodes the single reused packet and calls onNotify on this thread.
 * stopListener clears running and closes the socket, which makes a blocked receive throw so the
 * loop ends. The socket is static, so every instance shares it, and stopping any one closes it for
 * all.
 */
package com.quarero.lib.dr.res.devices.mstar_llht.device;

import com.blankj.utilcode.util.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

/**
 * 通过创建多线程来处理接收的 UDP 包
 */
public class UdpServerListener extends Thread {
    private static final String LOG_TAG = "UdpServerListener.java";
    /**
     * DatagramSocket.receive cuts longer datagrams to this length.
     */
    public static int BUFFER_SIZE = 1024;// 定义接收网络数据的大小
    private static final int PORT = 49142;
    public static DatagramSocket socket = null;// 服务器端的服务
    private ExecutorService executor;
    private DatagramPacket packet = null;
    private boolean running = true;
    private static final String LOCAL_HOST = "127.0.0.1";
    private static InetSocketAddress address;
    private Callback callback;

    public interface Callback {
        void onNotify(String msg);
    }

    public UdpServerListener(Callback callback) {
        this.callback = callback;
    }

    public static Callback getCallback(UdpServerListener listener) {
        return listener.callback;
    }

    /**
     * 服务器端初始化函数
     */
    public static void init(String ip, int port) {
        try {
            // Binds the port on every local address; a bind failure leaves socket null, and run
            // then exits at once.
            socket = new DatagramSocket(port);// 定义服务端监听端口
            socket.setReuseAddress(true);
            System.out.println("[UDP服务端已经启动]");
        } catch (Exception e) {
            socket = null;
            System.err.println("[UDP服务端启动失败]");
            e.printStackTrace();
        }
    }

    public class UdpServerThread extends Thread {
        private DatagramPacket packet = null;// 接收数据包
        private DatagramSocket socket = null;// 数据传送实例

        public UdpServerThread(DatagramPacket packet, DatagramSocket ds) {
            this.packet = packet;
            this.socket = ds;// 将请求过来的套接字赋给该类
        }

        public String read() {
            byte[] data = packet.getData();
            int len = packet.getLength();
            // Decodes like the outer read, but reports to the enclosing listener's callback.
            String content = new String(data, 0, len);
            UdpServerListener.getCallback(UdpServerListener.this).onNotify(content);
            return content;
        }

        public void run() {
            try {
                LogUtils.d(LOG_TAG, "udp receive: "+ read());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取当前数据包的内容并通知回调
     */
    public String read() {
        byte[] data = packet.getData();
        int len = packet.getLength();
        // Only the first len bytes, the received datagram, are decoded, using the platform default
        // charset.
        String content = new String(data, 0, len);
        callback.onNotify(content);
        return content;
    }

    /**
     * 接受客户端请求
     */
    public DatagramPacket receive(DatagramPacket packet) throws Exception {
        try {
            socket.receive(packet);
            LogUtils.d(LOG_TAG, "udp receive: "+ read());
            return packet;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void run() {
        packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);// 定义存放接收过来的客户端的数据的包
        // A closed socket makes receive throw; the loop logs the exception and re-checks, ending
        // once stopListener has cleared running or socket.
        while (running && socket != null) {
            try {
                receive(packet);
                LogUtils.d(LOG_TAG, "udp receive msg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接受客户端请求(多线程模式)
     */
    public DatagramPacket receive(DatagramPacket packet, ExecutorService executor) throws Exception {
        try {
            socket.receive(packet);
            // The same packet is handed to the executor and returned here; the executor calls
            // UdpServerThread.run directly, so it does not run as its own started thread.
            executor.execute(new UdpServerThread(packet, socket));
            return packet;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    public void startListener() {
        LogUtils.d(LOG_TAG, "udp startListener...");
        this.running = true;
        init(LOCAL_HOST, PORT);
        // Thread.start works only once per instance, so listening again after a stop needs a new
        // UdpServerListener.
        this.start();
    }

    public void stopListener() {
        LogUtils.d(LOG_TAG, "udp stopListener...");
        running = false;
        if (null != socket) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

}
