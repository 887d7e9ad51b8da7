/*
 * Keeps one TCP connection to the device through Apache MINA and turns it into request/reply calls
 * plus pushed notifications. start connects on a background thread, and sessionOpened stores the
 * session. MessageDecoder cuts each frame from the byte stream and hands it to messageReceived.
 * sendAndAwait records the topic it expects in a shared one-slot holder, writes the request and
 * waits on that holder. messageReceived puts a frame whose topic matches into that slot and wakes
 * the waiter, and routes every other frame to dispatchNotify. A heartbeat thread writes keep-alive
 * requests at an interval the device can reset with a notification.
 */
package com.quarero.app.dr.jieli.device;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.jieli.device.beans.Content;
import com.quarero.app.dr.jieli.device.beans.DeviceRequest;
import com.quarero.app.dr.jieli.device.beans.DeviceResponse;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 通信引擎
 */
public class DeviceMinaEngine extends IoHandlerAdapter {

    private static final String TAG = "DeviceNetworkEngine";
    /**
     * Single-slot mailbox for the reply to the request in flight, and the monitor for wait/notify
     * that also guards currentTopic; null means no reply yet.
     */
    private final Object[] responseHolder = new Object[1];
    private IoSession session;
    private NioSocketConnector connector;
    private EngineListener listener;
    private Thread heartBeatThread;
    /**
     * Topic of the request in flight. It is set before the write and cleared when its reply is
     * stored, so only the first matching frame counts as the reply.
     */
    private String currentTopic;

    private static DeviceMinaEngine instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DeviceMinaEngine getInstance() {
        if (instance == null) {
            instance = new DeviceMinaEngine();
        }
        return instance;
    }

    private Object takeResponse() {
        synchronized (responseHolder) {
            return responseHolder[0];
        }
    }

    private boolean isAwaitingTopic(String topic) {
        synchronized (responseHolder) {
            if (currentTopic != null) {
                return currentTopic.equals(topic);
            }
            return false;
        }
    }

    private void storeResponse(Object r, String topic) {
        synchronized (responseHolder) {
            responseHolder[0] = r;
            currentTopic = topic;
        }
    }

    /**
     * Replaces any running heartbeat with a thread that writes a keep-alive GET, waits for the
     * write to finish, then sleeps interval milliseconds. The loop runs while the field is
     * non-null; stopHeartBeat nulls it and interrupts the sleep, so the loop ends at its next
     * check.
     */
    public void startHeartBeat(final int interval) {
        stopHeartBeat();
        heartBeatThread = new Thread() {
            @Override
            public void run() {
                while (heartBeatThread != null) {
                    DeviceRequest req = DeviceRequest.createGET("CTP_KEEP_ALIVE");
                    // With no session the write is skipped but the loop keeps sleeping, so
                    // keep-alives resume once a session is stored.
                    if (session != null) {
                        try {
                            session.write(req).await();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                heartBeatThread = null;
            }
        };
        heartBeatThread.start();
    }

    /**
     * Nulls the field before interrupting so the loop's check fails, then joins so the old thread
     * has exited before startHeartBeat starts a new one.
     */
    private void stopHeartBeat() {
        Thread heartThread = heartBeatThread;
        if (heartThread != null) {
            heartBeatThread = null;
            heartThread.interrupt();
            try {
                heartThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits at most 500 ms per call because a session close or replacement sends no notify; the
     * caller's loop rechecks the session after each wait.
     */
    private void awaitResponse() {
        synchronized (responseHolder) {
            try {
                responseHolder.wait(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks until a reply is stored or the session it was sent on is closed or replaced. On
     * success the decoded reply replaces the passed response; error content is set only on failure
     * paths.
     */
    private synchronized DeviceResponse sendAndAwait(DeviceRequest request, DeviceResponse response) {
        // The method lock allows one request in flight, since the holder has room for one topic
        // and one reply. Capturing the session lets the loop below stop when the field is nulled
        // or replaced.
        IoSession sent = session;
        if (sent != null && sent.isActive()) {
            // Clears the slot and registers the topic before writing, so a reply that arrives
            // before the wait begins is still routed to the slot.
            storeResponse(null, request.topic);
            sent.write(request);
            while (session == sent && takeResponse() == null) {
                awaitResponse();
            }

            try {
                Object r = takeResponse();
                // Null here means the loop ended because the session changed, not because a reply
                // came.
                if (r == null) {
                    response.content = Content.fromErrNo(DeviceResponse.TIMA_ERROR_FAIL);
                } else {
                    // The decoded reply is returned as is, so its own error number, if any,
                    // reaches the caller.
                    response = (DeviceResponse) r;
                }
            } catch (Exception e) {
                e.printStackTrace();
                response.content = Content.fromErrNo(DeviceResponse.TIMA_ERROR_FAIL);
            }
        } else {
            response.content = Content.fromErrNo(DeviceResponse.TIMA_ERROR_NETWORK);
        }
        return response;
    }

    /**
     * Sync callbacks get the result returned. Async ones get an empty response at once, and the
     * real result goes to onSuccess, or to onFailure with its error number, on a new thread.
     */
    public DeviceResponse action(@NonNull final DeviceRequest request, @NonNull final ApiCallback callback) {
        // In the async case this same object goes to the worker thread, and a failure path in
        // sendAndAwait sets its content, so the object returned here may later carry error
        // content.
        DeviceResponse response = new DeviceResponse();
        if (callback.sync) {
            response = sendAndAwait(request, response);
        } else {
            final DeviceResponse r = response;
            new Thread() {
                @Override
                public void run() {
                    DeviceResponse resp = sendAndAwait(request, r);
                    if (resp.isOK()) {
                        callback.onSuccess(resp);
                    } else {
                        // A reply with no content fails isOK while errorNo gives 0, so the
                        // callback then gets onFailure(0, "0").
                        callback.onFailure(resp.errorNo(), String.valueOf(resp.errorNo()));
                    }
                }
            }.start();
        }
        return response;
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        if (message instanceof DeviceResponse) {
            DeviceResponse response = (DeviceResponse) message;
            // Only a frame whose topic matches the pending request wakes the waiter; a second
            // frame with that topic arrives after the topic is cleared and goes to the notify
            // path.
            if(isAwaitingTopic(response.topic)) {
                dispatchResponse(response);
            } else {
                dispatchNotify(response);
            }
        } else {
            LogUtils.d(TAG, "GET UNKNOWN MESSAGE:" + message);
        }
    }

    private void dispatchResponse(DeviceResponse response) {
        LogUtils.d(TAG, "handleResponse:" + response);
        synchronized (responseHolder) {
            // Clearing the topic together with storing the reply makes later frames of that topic
            // go to dispatchNotify.
            storeResponse(response, null);
            responseHolder.notifyAll();
        }
    }

    private void dispatchNotify(DeviceResponse response) {
        LogUtils.d(TAG, "handleNotify:" + response);
        String topic = response.topic;
        switch (topic) {
            // The heartbeat writes without registering a topic, so replies to its keep-alives land
            // here and are dropped.
            case "CTP_KEEP_ALIVE":
                break;
            // The device sets the heartbeat period from the timeout parameter in ms, or 30000 if
            // it is missing or not a number; a timeout of "10000" restarts the heartbeat at 10 s.
            case "KEEP_ALIVE_INTERVAL":
                int timeout = 30000;
                try {
                    timeout = response.paramInt("timeout", 30000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startHeartBeat(timeout);
                break;
            default:
                listener.onNotify(response);
                break;
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        LogUtils.d(TAG, "sessionCreated:" + session);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        LogUtils.d(TAG, "sessionOpened:" + session);
        // The session is stored only once it is open, so until then sendAndAwait reports
        // TIMA_ERROR_NETWORK.
        this.session = session;
        listener.onEnginStarted();
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        LogUtils.d(TAG, "sessionClosed:" + session);
        // Only the current session is cleared, so a late close of an older session leaves a newer
        // one in place. Clearing it also ends any sendAndAwait loop waiting on it within 500 ms.
        if (this.session == session) {
            this.session = null;
        }
        listener.onEngineStopped();
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        LogUtils.d(TAG, "sessionIdle:" + session);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        LogUtils.d(TAG, "exceptionCaught:" + session + ", :" + cause.getMessage());
        listener.onEngineError(cause.getMessage());
    }

    @Override
    public void inputClosed(IoSession session) throws Exception {
    }

    /**
     * Writes each DeviceRequest as the bytes from BaseData.encode; other message types produce no
     * output.
     */
    public class MessageEncoder extends ProtocolEncoderAdapter {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
            if (message instanceof DeviceRequest) {
                DeviceRequest request = (DeviceRequest) message;
                LogUtils.d(TAG, "encode>>>>>>>>:" + request);
                byte[] bytes = request.encode();
                IoBuffer b = IoBuffer.allocate(bytes.length, false);
                b.put(bytes);
                // flip sets the limit to the bytes written and rewinds the position, so exactly
                // those bytes are sent.
                b.flip();
                out.write(b);
            }
        }
    }

    public class MessageDecoder extends CumulativeProtocolDecoder {
        @Override
        public boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            // Frame layout: 4 identifier bytes, a 2-byte little-endian topic length, the topic, a
            // 4-byte little-endian content length, then JSON content. Returning false tells
            // CumulativeProtocolDecoder to keep the bytes and call again when more arrive.
            if (in.remaining() < 6) {
                return false;
            } else {
                // The mark lets reset rewind to the frame start when the frame is incomplete, so
                // the whole frame is parsed again later.
                in.mark();
                in.skip(4); // skip identifier
                short tlength = readShort(in, ByteOrder.LITTLE_ENDIAN);
                // The length is a signed short, so values above 32767 read as negative and are
                // rejected with an exception.
                if (tlength < 0) {
                    throw new ProtocolDecoderException("Invalid topic length: " + tlength);
                }
                // Requires the topic plus the 4-byte content length; for a 14-byte topic, 18 bytes
                // must remain after the 6-byte header.
                if (in.remaining() < tlength + 4) {
                    in.reset();
                    return false;
                } else {
                    String topic = readStringFromBuffer(in, tlength);
                    int clength = readInt(in, ByteOrder.LITTLE_ENDIAN);
                    if (clength < 0) {
                        throw new ProtocolDecoderException("Invalid content length: " + clength);
                    }
                    if (in.remaining() < clength) {
                        in.reset();
                        return false;
                    } else {
                        String content = readStringFromBuffer(in, clength);
                        DeviceResponse response = new DeviceResponse();
                        response.topic = topic;
                        response.content = Content.fromJson(content);
                        LogUtils.d(TAG, "doDecode<<<<<<<<:" + response);
                        // Returning true makes CumulativeProtocolDecoder call again while bytes
                        // remain, so several frames in one read are each decoded. A 14-byte topic
                        // with 20-byte content uses 4+2+14+4+20 = 44 bytes.
                        out.write(response);
                        return true;
                    }
                }
            }
        }

        private int readInt(IoBuffer buffer, ByteOrder byteOrder) {
            byte[] bs = new byte[4];
            buffer.get(bs);
            // A wrapped ByteBuffer starts big-endian, so the order must be set before reading.
            ByteBuffer bb = ByteBuffer.wrap(bs);
            return bb.order(byteOrder).getInt();
        }

        private short readShort(IoBuffer buffer, ByteOrder byteOrder) {
            byte[] bs = new byte[2];
            buffer.get(bs);
            ByteBuffer bb = ByteBuffer.wrap(bs);
            return bb.order(byteOrder).getShort();
        }

        private double readDouble(IoBuffer buffer, ByteOrder byteOrder) {
            byte[] bs = new byte[8];
            buffer.get(bs);
            ByteBuffer bb = ByteBuffer.wrap(bs);
            return bb.order(byteOrder).getDouble();
        }
    }

    /**
     * A zero length returns null without consuming bytes. A zero-length content therefore decodes
     * to a null Content, because Gson returns null for null input. Bytes are decoded with the
     * platform default charset.
     */
    private String readStringFromBuffer(IoBuffer buffer, int length) {
        if (length > 0) {
            byte[] bs = new byte[length];
            buffer.get(bs);
            return new String(bs);
        }
        return null;
    }

    /**
     * Builds the connector with the logging filter ahead of the codec and makes this engine the
     * handler for its sessions. The factory creates one encoder and one decoder on first use and
     * returns the same pair for every session.
     */
    public void start(final EngineListener engineListener) {
        this.listener = engineListener;
        connector = new NioSocketConnector();
        connector.getFilterChain().addLast("logger", new LoggingFilter());
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ProtocolCodecFactory() {
            public MessageEncoder encoder;
            public MessageDecoder decoder;

            @Override
            public ProtocolEncoder getEncoder(IoSession session) throws Exception {
                if (this.encoder == null) {
                    this.encoder = new MessageEncoder();
                }
                return this.encoder;
            }

            @Override
            public ProtocolDecoder getDecoder(IoSession session) throws Exception {
                if (this.decoder == null) {
                    this.decoder = new MessageDecoder();
                }
                return this.decoder;
            }
        }));
        connector.setHandler(this);

        new Thread() {
            @Override
            public void run() {
                try {
                    // Connects on a worker thread so the caller is not blocked; success is
                    // reported through sessionOpened, not here. If 3000 ms pass with no connection
                    // and no exception, the error is reported as "unknown".
                    ConnectFuture cf = connector.connect(new InetSocketAddress(DeviceKit.deviceIP, 3333));
                    cf.awaitUninterruptibly(3000);
                    if (!cf.isConnected()) {
                        Throwable exception = cf.getException();
                        if (exception != null) {
                            LogUtils.d(TAG, "exceptionCaught:" + exception.getMessage());
                            engineListener.onEngineError(exception.getMessage());
                        } else {
                            LogUtils.d(TAG, "Unknown exception");
                            engineListener.onEngineError("unknown");
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "exceptionCaught:" + e.getMessage());
                    engineListener.onEngineError(e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Closes the session at once and disposes the connector; start builds a new connector each
     * time.
     */
    public void stop() {
        if (session != null) {
            session.closeNow();
            session = null;
        }

        if (connector != null) {
            connector.dispose();
            connector = null;
        }
    }

    /**
     * onEngineError receives a Throwable's message, which can be null.
     */
    public interface EngineListener {
        void onEnginStarted();
        void onEngineStopped();
        void onNotify(DeviceResponse result);
        void onEngineError(String message);
    }
}
