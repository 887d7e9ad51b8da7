/*
 * Java side of a native RDT data link to a remote device. The constructor picks session-id mode or
 * name mode, and create() obtains the native handle that the other calls use. start() launches a
 * receive thread, which copies frames from native getFrame into the queue, and a dispatch thread,
 * which hands them to the listener's onRdtFrame. It then starts the native side. stop() raises
 * mStopFrame so that both loops exit, and destroy() frees the handle and sets it to 0. The
 * expected call order is create, start, stop, destroy.
 */
package com.quarero.carnet.p2p.jni;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.m.IP2PListener;

/**
 * 远程设备与手机端数据传输JNI
 */
public class RdtJni {
    private static final String TAG = "wcs";
    public static RdtJni instance;
    private long mHandle; // 句柄
    private int mSid; // session ID
    private IP2PListener mListener;
    private RdtFrameQueue mFrameQueue;
    private FrameReceiveThread recvThread;
    private String mName;
    private FrameDispatchThread dispatchThread;
    /**
     * Each constructor overwrites this: 0 makes create() use the name, 1 makes it use mSid.
     */
    public int mConnMode = 1; // 连接方式 [0]name [1]sid
    /**
     * Jni层跟Java层的连接线程之间，主动停止视频
     */
    public boolean mStopFrame = false;
    /** 请求json文件的缓存地址 */
    public String mCachePath = "";

    /**
     * Name mode: create() will call create1 with the bytes of this name.
     */
    public RdtJni(String name, IP2PListener listener) {
        mConnMode = 0;
        mName = name;
        mHandle = 0;
        mListener = listener;
        mFrameQueue = new RdtFrameQueue();
    }

    /**
     * Session mode: create() will call create with this session ID.
     */
    public RdtJni(int sid, IP2PListener listener) {
        mConnMode = 1;
        mSid = sid;
        mHandle = 0;
        mListener = listener;
        mFrameQueue = new RdtFrameQueue();
    }


    /**
     * 获取帧队列
     */
    public static RdtFrameQueue getFrameQueue(RdtJni instance) {
        // The static accessors give the inner thread classes the queue, listener and handle of the
        // outer instance they are called with.
        return instance.mFrameQueue;
    }

    /**
     * 获取监听器
     */
    public static IP2PListener getListener(RdtJni instance) {
        return instance.mListener;
    }

    /**
     * 获取句柄
     */
    public static long getHandle(RdtJni instance) {
        return instance.mHandle;
    }

    /**
     * 远程设备与手机端建立RDT连接
     */
    public void create() {
        LogUtils.d(TAG, "J RdtJni create");
        if (mConnMode == 1) {
            // The first argument, isClient, is passed as 0 in both modes.
            mHandle = create(0, mSid);
        } else {
            mHandle = create1(0, mName.getBytes(), mName.length());
        }
    }

    /**
     * 远程设备与手机端断开RDT连接
     */
    public void destroy() {
        LogUtils.d(TAG, "J RdtJni destroy");
        // Zeroing the handle after the native destroy means later getHandle calls return 0 instead
        // of the freed value.
        destroy(mHandle);
        mHandle = 0;
    }

    /**
     * 供jni底层调用
     */
    public String onFetchData(int cmd, int p2, int len) {
        // Called from native code. cmd 0 returns mCachePath; any other cmd returns "". p2 and len
        // are ignored.
        LogUtils.i(TAG, "J RdtJni onFetchData " + cmd);
        String result = "";
        switch (cmd) {
            case 0:
                result = mCachePath;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 控制命令发送
     *
     * @param dataay   帧数据
     * @param datalen  帧数据大小
     * @param params   帧参数
     */
    public void sendFrame(byte[] dataay, int datalen, int[] params) {
        // params[1] holds the command number, so params needs at least two elements. Command 101
        // has its payload logged as text.
        if (params[1] == 101) {
            LogUtils.i(TAG, "J ==> [" + datalen + "]" + new String(dataay));
        }
        sendFrame(mHandle, dataay, datalen, params);
    }

    /**
     * 启动两条帧线程并启动RDT
     * 1.帧分发线程
     * 2.帧接收线程
     *
     * @return 底层start的返回值
     */
    public int start() {
        LogUtils.d(TAG, "J RdtJni start");
        // Both threads are running before the native start. start() does not reset mStopFrame, and
        // the loops run only while it is false.
        dispatchThread = new FrameDispatchThread();
        dispatchThread.start();
        recvThread = new FrameReceiveThread();
        recvThread.start();
        return start(mHandle);
    }

    /**
     * 停止帧线程及RDT
     */
    public void stop() {
        LogUtils.d(TAG, "J RdtJni stop");
        // The flag is raised before the native stop so that both thread loops exit on their next
        // check.
        mStopFrame = true;
        stop(mHandle);
    }

    /**
     * 创建RDT
     */
    public native long create(int isClient, int sid);

    /**
     * 按名称创建RDT
     */
    public native long create1(int isClient, byte[] sid, int sidlen);

    /**
     * 销毁RDT
     */
    public native void destroy(long handle);

    /**
     * 获取RDT帧
     */
    public native int getFrame(long handle, byte[] data, int[] params);

    /**
     * 发送RDT帧
     */
    public native void sendFrame(long handle, byte[] data, int len, int[] params);

    /**
     * 启动RDT
     */
    public native int start(long handle);

    /**
     * 停止RDT
     */
    public native void stop(long handle);

    // load libRDTAPIs.so & libIOTCAPIs.so & rdt
    static {
        try {
            // The three native libraries load in this order when the class is first initialized.
            System.loadLibrary("RDTAPIs");
            System.loadLibrary("IOTCAPIs");
            System.loadLibrary("rdt");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the shared queue on its own thread, so the listener's onRdtFrame never runs on the
     * receive thread.
     */
    public class FrameDispatchThread extends Thread {
        @Override
        public void run() {
            LogUtils.i(TAG, "J RdtJni RdtFrameDoThread begin");
            // When the queue is empty, the thread sleeps 10 ms between checks.
            while (!mStopFrame) {
                if (getFrameQueue(RdtJni.this).getCount() > 0) {
                    RdtFrame frame = getFrameQueue(RdtJni.this).removeHead();
                    if (getListener(RdtJni.this) != null) {
                        getListener(RdtJni.this).onRdtFrame(frame.mParams, frame.mData);
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(mStopFrame){
                Thread.currentThread().interrupt();
            }
            LogUtils.i(TAG, "J RdtJni RdtFrameDoThread end");
            // Frames still queued when the dispatch thread stops are discarded, not delivered.
            getFrameQueue(RdtJni.this).removeAll();
        }
    }

    public class FrameReceiveThread extends Thread {
        @Override
        public void run() {
            // The 102400-byte buffer and the four-int params array are reused by every getFrame
            // call.
            byte[] frame = new byte[102400];
            int[] params = new int[4]; //param[1] 命令号
            LogUtils.i(TAG, "J RdtJni RdtFrameRecvThread begin");
            while (!mStopFrame) {
                // getFrame returns the frame size; zero or negative values are skipped and the
                // call is repeated.
                int frmSize = getFrame(getHandle(RdtJni.this), frame, params);
                if (frmSize > 0) {
                    byte[] data = new byte[frmSize];
                    // 复制数据，接收缓冲区会被重复使用
                    System.arraycopy(frame, 0, data, 0, frmSize);
                    // The params array is copied too, because the next getFrame overwrites the
                    // shared array.
                    int[] prm = new int[4];
                    System.arraycopy(params, 0, prm, 0, 4);
                    RdtFrame node = new RdtFrame();
                    node.mDataSize = frmSize;
                    node.mData = data;
                    node.mParamsSize = 4;
                    node.mParams = prm;
                    getFrameQueue(RdtJni.this).addLast(node);
                }
            }
            if(mStopFrame){
                Thread.currentThread().interrupt();
            }
            LogUtils.i(TAG, "J RdtJni RdtFrameRecvThread end");
        }
    }
}
