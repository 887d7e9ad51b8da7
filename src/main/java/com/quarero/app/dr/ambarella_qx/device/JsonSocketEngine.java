/*
 * Sends JSON requests to the device over one TCP connection on port 7878 and matches each reply to
 * its request by msg_id. startEngine queues the connect task on a single-thread executor, which
 * opens the socket and starts a ReadThread; that thread passes replies to the waiting request
 * through the shared bridge and handles notification and session_lost messages itself. asyncAction
 * queues a request on the executor, syncAction runs it on the caller's thread, and action picks
 * one by the callback's sync flag and parses the reply into a BaseResponse with Gson. stopEngine
 * ends the reader, shuts the executor and closes the connection.
 */
package com.quarero.app.dr.ambarella_qx.device;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.dr.ambarella_qx.R;
import com.quarero.app.dr.ambarella_qx.device.beans.BaseResponse;
import com.quarero.app.dr.ambarella_qx.device.beans.DeviceResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class JsonSocketEngine {
    private static final String TAG = "JsonSocketEngine";

    /**
     * Result codes stored in RawResponse.errorCode and passed to callbacks; only TIMA_ERROR_OK
     * counts as success.
     */
    public static final int TIMA_ERROR_OK = 0;
    public static final int TIMA_ERROR_ENGINE_STOPPED = -1;
    public static final int TIMA_ERROR_CMD_EXEC_TIMEOUT = -4;
    public static final int TIMA_ERROR_NETWORK_ERROR = -5;
    public static final int TIMA_ERROR_CREATE_SOCKET_FAIL = -10;
    public static final int TIMA_ERROR_PARSE_JSON_FAIL = -11;
    public static final int TIMA_ERROR_INVALID_TOKEN = -12;

    /**
     * Shared by action and AsyncActionCallback to turn reply bodies into response beans.
     */
    private static final Gson gson = new GsonBuilder().create();

    public static Gson getGson() {
        return gson;
    }

    private static JsonSocketEngine instance;

    /**
     * Creates the single engine on first use; synchronized so two first callers cannot each build
     * one.
     */
    public static synchronized JsonSocketEngine getInstance() {
        if (instance == null) {
            instance = new JsonSocketEngine();
        }
        return instance;
    }

    private JsonSocketEngine() {
    }

    /**
     * How long a request waits for its matching reply before it is reported as timed out.
     */
    private static final int TIMEOUT_MS = 10000;
    public static final int MAX_COMMAND_LIST_SIZE = 10;

    /**
     * Written and read through the synchronized setRunning and checkRunning; ReadThread loops
     * while it is true.
     */
    public boolean isRunning = false;
    private ExecutorService executor = null;
    private ReadThread readThread = null;

    /**
     * key holds the msg_id of the request in flight; rawString holds the reply ReadThread matched
     * to it, and stays null until one arrives.
     */
    public class BridgeObj {
        public int key;
        public String rawString;
    }

    /**
     * Shared by request tasks and ReadThread; its monitor guards the wait and notifyAll hand-off.
     */
    private final BridgeObj bridge = new BridgeObj();
    // Held for a whole request, so sync and async requests use the bridge in turn.
    private final Object requestLock = new Object();

    /**
     * Set by startEngine; the connect task and ReadThread call it without a null check, so
     * startEngine must be given a listener.
     */
    private EngineListener engineListener = null;

    /**
     * Built by the connect task and cleared by closeConnection; request tasks use writer,
     * ReadThread uses reader.
     */
    private Socket socket = null;
    private JsonReader reader = null;
    private JsonWriter writer = null;

    private synchronized void setRunning(boolean b) {
        isRunning = b;
    }

    private synchronized boolean checkRunning() {
        return isRunning;
    }

    /**
     * Closes each non-null argument in turn; an IOException from one is printed and the rest are
     * still closed.
     */
    private void closeQuietly(Closeable... cs) {
        for (Closeable c : cs) {
            if (null != c) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears all three fields after closing, so a later startEngine builds fresh ones instead of
     * reusing closed streams.
     */
    private void closeConnection() {
        shutdownSocket(socket);
        closeQuietly(writer, reader);
        socket = null;
        writer = null;
        reader = null;
    }

    /**
     * Each step has its own try, so a failed shutdown of one direction still lets the next step
     * and close run.
     */
    private void shutdownSocket(Socket socket) {
        if (null == socket) {
            return;
        }

        try {
            socket.shutdownInput();
        } catch (Exception e) {
        }

        try {
            socket.shutdownOutput();
        } catch (Exception e) {
        }

        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result of a request sent by asyncAction().
     */
    public class EngineCallback {

        /**
         * Called when the response to the request arrived.
         *
         * @param rawResponse
         */
        public void onResponse(RawResponse rawResponse) {
        }

        /**
         * Called when the request could not be written or timed out.
         *
         * @param errorCode
         * @param errorMsg
         */
        public void onFailure(int errorCode, String errorMsg) {
        }
    }

    /**
     * Connection-level events: onConnected comes from the executor thread after the read thread
     * starts, onError from the connect task or from ReadThread.
     */
    public static class EngineListener {
        /**
         * Called when socket create success.
         */
        public void onConnected() {
        }

        /**
         * Called when socket error occurred.
         *
         * @param errorCode
         * @param errorMsg
         */
        public void onError(int errorCode, String errorMsg) {
        }
    }

    /**
     * This callback runs when json received, convert json to the bean is done in it.
     */
    private class AsyncActionCallback extends JsonSocketEngine.EngineCallback {

        /**
         * The caller's callback; its classz picks the bean class for parsing, or BaseResponse when
         * null.
         */
        public final ApiCallback deviceCallback;

        AsyncActionCallback(ApiCallback deviceCallback) {
            this.deviceCallback = deviceCallback;
        }

        @Override
        public void onResponse(RawResponse resp) {
            if (resp.isSuccess()) {
                String body = resp.body;
                if (!TextUtils.isEmpty(body)) {
                    BaseResponse baseResponse;
                    if (deviceCallback.classz == null) {
                        baseResponse = getGson().fromJson(body, BaseResponse.class);
                    } else {
                        baseResponse = (BaseResponse) getGson().fromJson(body, deviceCallback.classz);
                    }
                    if (baseResponse == null) {
                        deviceCallback.onFailure(-256, "Unknown error!");
                    } else {
                        if (baseResponse.isOK()) {
                            deviceCallback.onSuccess(baseResponse);
                        } else {
                            deviceCallback.onFailure(baseResponse.rval, "Unknown error(" + baseResponse.rval + ")!");
                        }
                    }
                } else {
                    // Empty body is reported as -1.
                    deviceCallback.onFailure(-1, "Empty Resonse!");
                }
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // Write failures and timeouts both reach the caller as -1000; only the message tells
            // them apart.
            deviceCallback.onFailure(-1000, errorMsg);
        }
    }

    /**
     * errorCode starts at 0, which reads as success, so every failure path sets it explicitly.
     */
    public class RawResponse {
        public int errorCode;
        public String errorMsg;
        public String body;

        public boolean isSuccess() {
            return this.errorCode == TIMA_ERROR_OK;
        }
    }

    /**
     * Builds the task that sends one message and waits for its reply; results go into resp and,
     * when callback is non-null, to the callback too.
     */
    private Runnable buildRequestTask(final String message, final RawResponse resp, final EngineCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (requestLock) {
                    try {
                        // message must be JSON with an int msg_id; otherwise the catch below
                        // reports a write failure without sending anything.
                        JSONObject j = new JSONObject(message);
                        bridge.key = j.getInt("msg_id");
                        // key is set and the old reply cleared before writing, so a fast reply can
                        // be matched and a stale one is never taken for this request.
                        bridge.rawString = null;

                        writer.writeJson(message);
                        LogUtils.d(TAG, "[socket request]: " + message);
                    } catch (Exception e) {
                        resp.errorCode = TIMA_ERROR_NETWORK_ERROR;
                        resp.errorMsg = "Write data fail.";
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onFailure(TIMA_ERROR_NETWORK_ERROR, "Write data fail.");
                        }
                        return;
                    }

                    // Waits up to TIMEOUT_MS (10000 ms) for the read thread to see a reply with the
                    // same msg_id. There is one bridge, so only one request is matched at a time. The
                    // single-thread executor runs queued async requests one after another, and
                    // requestLock keeps a sync request from overlapping them. A reply that came
                    // before this wait is already kept, and is not waited for again.
                    synchronized (bridge) {
                        try {
                            // An interrupt, such as from stopEngine's shutdownNow, ends the wait
                            // early and falls through to the timeout check below.
                            if (bridge.rawString == null) bridge.wait(TIMEOUT_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Example: msg_id 3 is sent and nothing with msg_id 3 arrives within 10000 ms,
                    // so rawString is still null and the request fails with -4.
                    if (TextUtils.isEmpty(bridge.rawString)) {
                        resp.errorCode = TIMA_ERROR_CMD_EXEC_TIMEOUT;
                        resp.errorMsg = "Command execute time out.";
                        if (null != callback) {
                            callback.onFailure(TIMA_ERROR_CMD_EXEC_TIMEOUT, "Command execute time out.");
                        }
                        LogUtils.e(TAG, "[socket error]: Command execute time out.");
                    } else {
                        resp.body = bridge.rawString;
                        resp.errorCode = TIMA_ERROR_OK;

                        if (null != callback) {
                            callback.onResponse(resp);
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns at once; the callback runs later on the executor thread, or at once on the caller's
     * thread if the engine is stopped, so callback must be non-null.
     */
    public void asyncAction(String message, EngineCallback callback) {
        RawResponse resp = new RawResponse();
        Runnable runnable = buildRequestTask(message, resp, callback);

        if (null == executor || executor.isShutdown()) {
            callback.onFailure(TIMA_ERROR_ENGINE_STOPPED, "Socket engine stopped.");
        } else {
            executor.execute(runnable);
        }
    }

    /**
     * Runs on the calling thread and blocks it for up to TIMEOUT_MS, after any request still
     * pending. Results go only into the returned RawResponse.
     */
    public RawResponse syncAction(String message) {
        RawResponse resp = new RawResponse();
        Runnable runnable = buildRequestTask(message, resp, null);

        // executor is null before startEngine and shut down after stopEngine.
        if (null == executor || executor.isShutdown()) {
            resp.errorCode = TIMA_ERROR_ENGINE_STOPPED;
        } else {
            // Runs on the caller's thread; if the connect task has not finished yet, writer is
            // still null and the write fails with TIMA_ERROR_NETWORK_ERROR.
            runnable.run();
        }

        return resp;
    }

    /**
     * For sync callbacks returns the parsed reply; for async ones returns the blank instance at
     * once and delivers the result through the callback. classz needs a no-argument constructor,
     * else a DeviceResponse is used.
     */
    public <T extends BaseResponse> T action(@NonNull String message, @NonNull ApiCallback<T> deviceCallback) {
        //初始化responseObj
        T responseObj;
        try {
            responseObj = deviceCallback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            responseObj = (T) new DeviceResponse();
        }
        //同步操作与异步操作, 数据回调方式不一样
        if (deviceCallback.sync) {
            try {
                RawResponse resp = syncAction(message);
                if (resp.isSuccess()) {
                    String text = resp.body;
                    LogUtils.d(TAG, text);
                    if (TextUtils.isEmpty(text)) {
                        // A success with an empty body is marked with rval -1.
                        responseObj.rval = TIMA_ERROR_ENGINE_STOPPED;
                    } else {
                        // Replaces the prepared instance with the freshly parsed one.
                        responseObj = gson.fromJson(text, deviceCallback.classz);
                    }
                } else {
                    // Timeout, write failure and stopped engine all become rval -1000, matching
                    // AsyncActionCallback.onFailure.
                    responseObj.rval = -1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseObj.rval = -1000;
            }
        } else {
            asyncAction(message, new AsyncActionCallback(deviceCallback));
        }
        return responseObj;
    }

    /**
     * Queued first on the executor, so requests queued after it run only once the connect attempt
     * is over. connect is given no timeout argument.
     */
    private Runnable createConnectTask() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.d(TAG, "[socket info]: Initialize the socket.");
                    socket = new Socket();
                    socket.setTcpNoDelay(true);
                    InetSocketAddress isa = new InetSocketAddress(DrHelper.get().deviceIP(), 7878);
                    socket.connect(isa);

                    reader = new JsonReader(socket.getInputStream());
                    writer = new JsonWriter(socket.getOutputStream());

                    // Started only after both streams exist, since its loop reads from reader at
                    // once.
                    readThread = new ReadThread();
                    readThread.start();
                    engineListener.onConnected();
                    LogUtils.d(TAG, "[socket info]: Read thread start.");
                } catch (IOException e) {
                    e.printStackTrace();
                    // The listener learns of a failed connect only through this error; later
                    // requests then fail on the null writer.
                    engineListener.onError(TIMA_ERROR_CREATE_SOCKET_FAIL, "Create socket fail.");
                }
            }
        };
    }

    /**
     * Each call makes a new executor and listener; setRunning(true) comes right after queuing the
     * connect task, without waiting for the connection.
     */
    public void startEngine(EngineListener callback) {
        engineListener = callback;
        executor = Executors.newSingleThreadExecutor();

        Runnable runnable = createConnectTask();
        executor.execute(runnable);

        setRunning(true);
    }

    public void stopEngine() {
        // Order matters: running is cleared so the read loop will exit, input is shut to unblock
        // its read, the thread is joined, then the executor is stopped, interrupting any waiting
        // request, and only then the connection is closed.
        setRunning(false);

        if (null != readThread) {
            readThread.requestShutdown();
            try {
                readThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            readThread = null;
        }

        if (null != executor) {
            executor.shutdownNow();
        }

        closeConnection();
    }

    public class ReadThread extends Thread {

        /**
         * Shutting the input makes a blocked read return, so the loop can recheck checkRunning and
         * end.
         */
        private void requestShutdown() {
            try {
                if (null != socket) {
                    socket.shutdownInput();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (checkRunning()) {
                String json = null;
                // Stays -1 when this round yields no message with a usable msg_id.
                int msgId = -1;
                // Set when the device closed or reset the connection: no later read can succeed.
                boolean closed = false;
                try {
                    json = reader.readJson();
                    if (!TextUtils.isEmpty(json)) {
                        LogUtils.d(TAG, "[socket response]: " + json);
                        msgId = new JSONObject(json).getInt("msg_id");
                    } else {
                        // A null read counts as closed; an empty one just pauses 100 ms before
                        // reading again.
                        closed = json == null;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    closed = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    // Text that is not JSON or lacks an int msg_id leaves msgId at -1.
                    e.printStackTrace();
                }

                // Example: while running, a reply without msg_id triggers onError(-11) and the
                // loop goes on; a null read triggers onError(-11) and ends the thread. After
                // stopEngine the loop condition ends it silently.
                if (msgId == -1) {
                    if (checkRunning()) {
                        engineListener.onError(TIMA_ERROR_PARSE_JSON_FAIL, "Parse json fail.");
                        // A lost connection is reported once, then the thread ends.
                        if (closed) {
                            break;
                        }
                    } else {
                        continue;
                    }
                } else if (msgId == 7/*Notification*/) {
                    LogUtils.d(TAG, "Got notification:" + json);
                    try {
                        String type = new JSONObject(json).optString("type");
                        String param = new JSONObject(json).optString("param");
                        handleNotification(type, param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msgId == 0x701 /*session_lost*/){
                    onSessionLost();
                } else {
                    // A reply whose msg_id is not the current key, such as one arriving after its
                    // request timed out, is dropped.
                    synchronized (bridge) {
                        if (msgId == bridge.key) {
                            bridge.rawString = json;
                            bridge.notifyAll();
                        }
                    }
                }
            }

            LogUtils.d(TAG, "[socket info]: Read thread die.");
        }

        private void onSessionLost() {
            // Shows the session-lost prompt and then disconnects through DeviceKit.
            ToastUtils.showShortSafe(R.string.prompt_session_lost);
            DeviceKit.disConnect();
        }

        private void handleNotification(String type, String param) {
            // b becomes the broadcast's refresh flag and msg its user message; unlisted types
            // leave false and null.
            boolean b = false;
            String msg = null;
            switch (type) {
                case "card_insered":
                    b = true;
                    DeviceKit.isRecording(1);
                    msg = "存储卡已就绪";
                    break;
                case "card_removed":
                    b = true;
                    DeviceKit.isRecording(0);
                    msg = "存储卡已移除";
                    break;
                case "card_insufficient":
                    msg = "存储卡可用空间过小，请清理紧急视频、照片以及存储卡上的其他文件";
                    break;
                case "card_not_format":
                    msg = "存储卡未格式化";
                    break;
                case "card_invalid":
                    msg = "存储卡错误！";
                    break;
                case "card_unknow_error":
                    msg = "存储卡未知错误！";
                    break;
                case "app_status":
                    if ("event_record_start".equals(param)) {
                        DeviceKit.isRecording(1);
                        TimaUtil.backToPlayActivity();
                        b = true;
                    }
                    break;
            }

            // Sent for every notification, including unlisted types, through the app's local
            // broadcasts.
            Intent intent = new Intent("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DR_NOTIFY");
            intent.putExtra("refresh", b);
            intent.putExtra("msg", msg);
            LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
        }
    }

}
