/*
 * Drives a camera link through one presenter. It builds a software or hardware live player and a
 * Tutk connection that share two frame queues: frames received from the link are appended to those
 * queues, and the queues are handed to the player. Public controls such as startAV, startRdt,
 * snapshot and the intercom calls only post messages to a dedicated HandlerThread, where
 * CommandDispatcher runs the real session work one message at a time, in posting order. Player and
 * connection events go the other way, posted to eventHandler on the thread that built the
 * presenter, and from there reach IP2PPresenterListener. In RDT mode, playback is requested with a
 * pullLive command and media arrives as RDT frames that are rebuilt into queue frames; commands
 * from pullDir, pullFile, pullLive and pushIntercom are built by the command factory and sent
 * through the same command thread.
 */
package com.quarero.carnet.p2p.p;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quarero.carnet.p2p.b.Frame;
import com.quarero.carnet.p2p.b.FrameQueue;
import com.quarero.carnet.p2p.b.P2PError;
import com.quarero.carnet.p2p.b.PlayState;
import com.quarero.carnet.p2p.m.IP2P;
import com.quarero.carnet.p2p.m.IP2PListener;
import com.quarero.carnet.p2p.m.IPlayListener;
import com.quarero.carnet.p2p.m.IPlayer;
import com.quarero.carnet.p2p.m.IRecorder;
import com.quarero.carnet.p2p.m.IRecorderListener;
import com.quarero.carnet.p2p.m.cmd.CmdFactory;
import com.quarero.carnet.p2p.m.cmd.ICmd;
import com.quarero.carnet.p2p.m.cmd.ICmdFactory;
import com.quarero.carnet.p2p.m.player.HwLivePlayer;
import com.quarero.carnet.p2p.m.player.LivePlayer;
import com.quarero.carnet.p2p.m.recorder.SwAacRecorder;
import com.quarero.carnet.p2p.m.tutk.Tutk;
import com.quarero.carnet.p2p.v.IP2PView;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance starts its own HandlerThread in the constructor, and only release ends it.
 */
public class P2PPresenter implements IP2PPresenter {

	private static final String TAG = "wcs";
    private String user;
    private String password;
    /**
     * These flags are boxed but read by unboxing, in the constructor, startPlayback, stopPlayback
     * and useRdt, so passing null for either one throws NullPointerException.
     */
    private Boolean hardwareDecode = false;
    private Boolean rdtMode = false;

    private IP2P p2p;
    private IRecorder recorder;
    private IPlayer player;

    private IP2PPresenterListener listener;
    private IP2PView view;
    private Context context;
    private SurfaceView surfaceView;

    /**
     * Both queues are handed to the player at construction; the Tutk listener and the RDT frame
     * rebuild in onRdtFrame append to them.
     */
    private FrameQueue videoQueue;
    private FrameQueue audioQueue;

    /**
     * These codes are handled by CommandDispatcher on the command thread. The event codes further
     * down reuse some of the same numbers without clashing, because they go to a different
     * Handler.
     */
    private static final int MSG_START_AV = 1;
    private static final int MSG_STOP_AV = 2;
    private static final int MSG_SNAPSHOT = 3;
    private static final int MSG_START_RECORD = 4;
    private static final int MSG_STOP_RECORD = 5;
    private static final int MSG_START_INTERCOM = 6;
    private static final int MSG_STOP_INTERCOM = 7;
    private static final int MSG_START_RDT = 10;
    private static final int MSG_STOP_RDT = 11;
    private static final int MSG_SEND_CMD = 12;
    private static final int MSG_SEND_AUDIO = 13;

    private HandlerThread handlerThread;
    private Handler commandHandler;
    /**
     * Holds the id of the running intercom command, or -1 when there is none; the recorder
     * callback forwards audio only while this is non-negative.
     */
    private int intercomCmdId = -1;



    /**
     * These codes are handled only by eventHandler.
     */
    private static final int MSG_PLAYER_STATE = 1;
    private static final int MSG_AV_STATE = 2;
    private static final int MSG_SNAPSHOT_DONE = 3;
    private static final int MSG_RECORD_DONE = 4;

    /**
     * It is created with no Looper argument, so it binds to the Looper of the thread running the
     * constructor, which must have one; every listener callback therefore runs on that thread.
     */
    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Player states and session results share onStateChanged, so the listener gets one
                // stream of ints: PlayState values plus the codes posted by startAvSession,
                // startRdtSession and onError.
                case MSG_PLAYER_STATE: {
                    listener.onStateChanged(msg.arg1);
                    break;
                }
                case MSG_AV_STATE: {
                    listener.onStateChanged(msg.arg1);
                    break;
                }
                case MSG_SNAPSHOT_DONE: {
                    listener.onSnapshot((String) msg.obj);
                    break;
                }
                case MSG_RECORD_DONE: {
                    listener.onRecord((String) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public P2PPresenter(IP2PView v,
            String uid,
            String user,
            String password,
            Boolean hardwareDecode,
            Boolean rdtMode,
            IP2PPresenterListener listener) {
        Log.i(TAG, "J P2PPresenter " + "create ");
        this.view = v;
        this.user = user;
        this.password = password;
        this.hardwareDecode = hardwareDecode;
        this.rdtMode = rdtMode;
        this.listener = listener;
        this.context = view.getContext();
        this.surfaceView = view.getSurfaceView();
        this.videoQueue = new FrameQueue();
        this.audioQueue = new FrameQueue();

        // hardwareDecode chooses HwLivePlayer over LivePlayer. Both players get the same queues
        // and an identical listener that relays state, snapshot and record results through
        // eventHandler, so they reach the listener on its thread whatever thread invokes them.
        if (!hardwareDecode)
            player = new LivePlayer(context, surfaceView,
                    videoQueue, audioQueue, new IPlayListener() {
                @Override
                public void onStateChanged(PlayState state) {
                    Log.i(TAG, "J P2PPresenter " + "onStateChanged  " + state.getState());
                    Message msg = Message.obtain();
                    msg.what = MSG_PLAYER_STATE;
                    msg.arg1 = state.getState();
                    eventHandler.sendMessage(msg);
                }

                @Override
                public void onSnapshot(String file) {
                    Log.i(TAG, "J P2PPresenter " + "onSnapshot " + file);
                    Message msg = Message.obtain();
                    msg.what = MSG_SNAPSHOT_DONE;
                    msg.obj = file;
                    eventHandler.sendMessage(msg);
                }

                @Override
                public void onRecord(String file) {
                    Log.i(TAG, "J P2PPresenter " + "onRecord " + file);
                    Message msg = Message.obtain();
                    msg.what = MSG_RECORD_DONE;
                    msg.obj = file;
                    eventHandler.sendMessage(msg);
                }
            });
        else
            player = new HwLivePlayer(context, surfaceView,
                    videoQueue, audioQueue, new IPlayListener() {
                @Override
                public void onStateChanged(PlayState state) {
                    Log.i(TAG, "J P2PPresenter " + "onStateChanged  " + state.getState());
                    Message msg = Message.obtain();
                    msg.what = MSG_PLAYER_STATE;
                    msg.arg1 = state.getState();
                    eventHandler.sendMessage(msg);
                }

                @Override
                public void onSnapshot(String file) {
                    Log.i(TAG, "J P2PPresenter " + "onSnapshot " + file);
                    Message msg = Message.obtain();
                    msg.what = MSG_SNAPSHOT_DONE;
                    msg.obj = file;
                    eventHandler.sendMessage(msg);
                }

                @Override
                public void onRecord(String file) {
                    Log.i(TAG, "J P2PPresenter " + "onRecord " + file);
                    Message msg = Message.obtain();
                    msg.what = MSG_RECORD_DONE;
                    msg.obj = file;
                    eventHandler.sendMessage(msg);
                }
            });

        // Tutk receives the uid and credentials; in AV mode its listener feeds received frames
        // straight into the queues.
        p2p = new Tutk(uid, user, password, new IP2PListener() {
            @Override
            public void onRecvFrame(Frame frame) {
                videoQueue.addLast(frame);
            }

            @Override
            public void onRecvAudio(Frame frame) {
                audioQueue.addLast(frame);
            }

            @Override
            public void onError(P2PError error) {
                Log.i(TAG, "J P2PPresenter " + "onError " + error.mNo);
                // map P2P error numbers to presenter states; unknown errors are ignored
                int error_no = 0;
                // For example, error 3 becomes state -4 and error 5 becomes -1; the default branch
                // returns before any message is built.
                switch (error.mNo) {
                    case 1:
                        error_no = -2;
                        break;
                    case 2:
                        error_no = -3;
                        break;
                    case 3:
                        error_no = -4;
                        break;
                    case 4:
                        error_no = -5;
                        break;
                    case 5:
                        error_no = -1;
                        break;
                    default:
                        return;
                }
                Message msg = Message.obtain();
                msg.what = MSG_AV_STATE;
                msg.arg1 = error_no;
                eventHandler.sendMessage(msg);
            }

            @Override
            public void onRdtFrame(int[] header, byte[] frame) {
                // The factory sees every RDT frame before the type check, so command replies reach
                // it whatever their type; only the two media types are then rebuilt below.
                cmdFactory.onFrame(header, frame);

                int cmdId = header[0];
                int cmdType = header[1];

                // Type 104 becomes a video frame and 103 an audio frame, each with fixed codec and
                // flag values and a zero timestamp; any other type is handled by the factory
                // alone.
                if (cmdType == 104) {  //video
                    Frame f = new Frame();
                    f.mID = 0;
                    f.mCodec = 1;
                    f.mFlags = 1;
                    f.mCamIndex = 0;
                    f.mOnlineNum = 0;
                    f.mTimestamp = 0;
                    f.mSize = frame.length;
                    // The payload is copied into a new array, so the queued frame does not share
                    // the array passed in.
                    f.mData = new byte[f.mSize];
                    System.arraycopy(frame, 0, f.mData, 0, f.mSize);
                    videoQueue.addLast(f);
                } else if (cmdType == 103) {  //audio
                    Frame f = new Frame();
                    f.mID = 0;
                    f.mCodec = 2;
                    f.mFlags = 27;
                    f.mCamIndex = 0;
                    f.mOnlineNum = 0;
                    f.mTimestamp = 0;
                    f.mSize = frame.length;
                    f.mData = new byte[f.mSize];
                    System.arraycopy(frame, 0, f.mData, 0, f.mSize);
                    audioQueue.addLast(f);
                }
            }
        });

        recorder = new SwAacRecorder(context, new IRecorderListener() {
            @Override
            public void onFrame(int size, byte[] frame) {
                Log.d(TAG, "J P2PPresenter " + "recorder " + size + " " + frame.length);
                // Audio is sent only while an intercom command is live. It goes straight through
                // sendAudio on the thread running this callback, not through the command thread.
                if (intercomCmdId >= 0)
                    sendAudio(intercomCmdId, frame, frame.length);
            }
        });


        // Once this thread starts, every message posted to commandHandler runs serially on it
        // until release quits it.
        handlerThread = new HandlerThread("P2PHandler");
        handlerThread.start();
        commandHandler = new Handler(handlerThread.getLooper(), new CommandDispatcher());

        // The surface callback only logs; if the holder is null, registration is skipped.
        if(surfaceView.getHolder()!=null)
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Log.d(TAG, "J P2PPresenter " + "surfaceCreated:");
            }
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
                Log.d(TAG, "J P2PPresenter " + "surfaceChanged:"+w+" "+h);
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Log.d(TAG, "J P2PPresenter " + "surfaceDestroyed");
            }
        });
        else
            Log.d(TAG, "J LivePlayer holder == null");

        // Used by onRdtFrame, the pull and push methods, and cancelCmd.
        cmdFactory = new CmdFactory();
    }

    /**
     * This runs on the command thread. A result of 0 posts state 0 and starts the player, 4 posts
     * -5, and 5 or any other nonzero result posts -1; for example, a result of 2 gives state -1
     * and the player stays stopped.
     */
    private void startAvSession() {
        int ret = p2p.startAV();
        if (ret == 0) {
            Message msg = Message.obtain();
            msg.what = MSG_AV_STATE;
            msg.arg1 = 0;
            eventHandler.sendMessage(msg);
            player.start();
        } else if (ret == 4) {
            Message msg = Message.obtain();
            msg.what = MSG_AV_STATE;
            msg.arg1 = -5;
            eventHandler.sendMessage(msg);
        } else if (ret == 5) {
            Message msg = Message.obtain();
            msg.what = MSG_AV_STATE;
            msg.arg1 = -1;
            eventHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_AV_STATE;
            msg.arg1 = -1;
            eventHandler.sendMessage(msg);
        }
    }

    /**
     * Stops the link, then the player; the frame queues are not cleared.
     */
    private void stopAvSession() {
        p2p.stopAV();
        player.stop();
    }

    /**
     * Holds the id returned by pullLive in startLive, which stopLive cancels; it is -1 if the
     * factory made no command.
     */
    private int liveCmdId;

    /**
     * Starts the player first, then requests channel "0" through pullLive; the result listener
     * only logs the status.
     */
    private void startLive() {
        player.start();
        liveCmdId = pullLive("0", new IP2PCmdListener() {
            @Override
            public void onResult(int status, Object obj) {
                Log.d(TAG, "J pullLive " + status);
            }
        });
    }

    private void stopLive() {
        cancelCmd(liveCmdId);
        player.stop();
    }

    /**
     * rdtMode is fixed at construction and picks the same path for start and stop: the AV session,
     * or the RDT live command.
     */
    private void startPlayback() {
        if (!rdtMode)
            startAvSession();
        else
            startLive();
    }

    private void stopPlayback() {
        if (!rdtMode)
            stopAvSession();
        else
            stopLive();
    }
    @Override
    public boolean useRdt() {
        return rdtMode;
    }

    /**
     * Snapshot and record run on the command thread; their results return through the player
     * listener as MSG_SNAPSHOT_DONE or MSG_RECORD_DONE.
     */
    private void snapshotLocal() {
        player.snapshot();
    }

    private void startRecordLocal() {
        player.startRecord();
    }

    private void stopRecordLocal() {
        player.stopRecord();
    }

    /**
     * If the factory yields no command, intercomCmdId is -1 and the recorder is not started, so
     * stopIntercomSession has nothing to stop.
     */
    private void startIntercomSession() {
        intercomCmdId = pushIntercom("1", new IP2PCmdListener() {
            @Override
            public void onResult(int status, Object obj) {
            }
        });
        if (intercomCmdId != -1)
            recorder.start();
    }

    /**
     * Stops the recorder, then cancels the command and resets the id to -1. Resetting the id also
     * stops the recorder callback from sending audio, and it makes a repeated stop a no-op.
     */
    private void stopIntercomSession() {
        if (intercomCmdId != -1) {
            recorder.stop();
            cancelCmd(intercomCmdId);
            intercomCmdId = -1;
        }
    }

    /**
     * Unlike startAvSession, only 0, 4 and 5 post a state (0, -5 and -1); any other result posts
     * nothing, and no player is started here.
     */
    private void startRdtSession() {
        int ret = p2p.startRdt();
        if (ret == 4) {
            Message msg = Message.obtain();
            msg.what = MSG_AV_STATE;
            msg.arg1 = -5;
            eventHandler.sendMessage(msg);
        } else if (ret == 5) {
            Message msg = Message.obtain();
            msg.what = MSG_AV_STATE;
            msg.arg1 = -1;
            eventHandler.sendMessage(msg);
        }
        if (ret == 0) {
            Message msg = Message.obtain();
            msg.what = MSG_AV_STATE;
            msg.arg1 = 0;
            eventHandler.sendMessage(msg);
        }
    }

    private void stopRdtSession() {
        p2p.stopRdt();
    }

    /**
     * This runs on the command thread for each MSG_SEND_CMD.
     */
    private void sendRdtCmd(int cmdId, byte[] cmdData, int cmdLen) {
        p2p.sendRdtCmd(cmdId, cmdData, cmdLen);

    }

    /**
     * Called directly by sendAudio on the caller's thread, and by MSG_SEND_AUDIO on the command
     * thread.
     */
    private void sendRdtAudio(int cmdId, byte[] cmdData, int cmdLen) {
        p2p.sendRdtAudio(cmdId, cmdData, cmdLen);
    }

    /**
     * The public controls only queue a message and return; the work runs later on the command
     * thread, in posting order.
     */
    @Override
    public void startAV() {
        Message msg = Message.obtain();
        msg.what = MSG_START_AV;
        commandHandler.sendMessage(msg);
    }

    /**
     * p2p.halt runs at once on the caller's thread, ahead of any messages already queued; the stop
     * itself is queued behind those messages.
     */
    @Override
    public void stopAV() {
        Log.d(TAG, "stopAV begin");
        p2p.halt();
        Message msg = Message.obtain();
        msg.what = MSG_STOP_AV;
        commandHandler.sendMessage(msg);
        Log.d(TAG, "stopAV end");
    }


    @Override
    public void snapshot() {
        Message msg = Message.obtain();
        msg.what = MSG_SNAPSHOT;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void startRecord() {
        Message msg = Message.obtain();
        msg.what = MSG_START_RECORD;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void stopRecord() {
        Message msg = Message.obtain();
        msg.what = MSG_STOP_RECORD;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void startIntercom() {
        Message msg = Message.obtain();
        msg.what = MSG_START_INTERCOM;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void stopIntercom() {
        Message msg = Message.obtain();
        msg.what = MSG_STOP_INTERCOM;
        commandHandler.sendMessage(msg);
    }

    /**
     * Halts the link on the caller's thread before queuing the RDT start, just as stopAV does
     * before its stop.
     */
    @Override
    public void startRdt() {
        p2p.halt();
        Message msg = Message.obtain();
        msg.what = MSG_START_RDT;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void stopRdt() {
        Message msg = Message.obtain();
        msg.what = MSG_STOP_RDT;
        commandHandler.sendMessage(msg);
    }

    /**
     * Ends the command thread once the messages already queued, such as the stops, have run.
     */
    @Override
    public void release() {
        handlerThread.quitSafely();
    }

    /**
     * The data goes in obj, its length in arg1 and the command id in arg2, and CommandDispatcher
     * unpacks them for sendRdtCmd. The array is queued without a copy, so the caller must leave it
     * unchanged until it is sent.
     */
    public void sendCmd(int cmdId, byte[] cmdData, int cmdLen) {
        Message msg = Message.obtain();
        msg.what = MSG_SEND_CMD;
        msg.obj = cmdData;
        msg.arg1 = cmdLen;
        msg.arg2 = cmdId;
        commandHandler.sendMessage(msg);
    }

    /**
     * Unlike sendCmd, this sends immediately on the caller's thread.
     */
    public void sendAudio(int cmdId, byte[] audioData, int audioLen) {
        sendRdtAudio(cmdId, audioData, audioLen);
    }

    private ICmdFactory cmdFactory;

    /**
     * Builds a factory command of type 1 carrying the remote path, serialises it with makeData and
     * queues the bytes through sendCmd. It returns the command's id, or -1 if create returned
     * null; the id is returned even when makeData returns null or throws, and then nothing is
     * sent.
     */
    @Override
    public int pullDir(String remotePath, IP2PCmdListener listener) {
        int cmdId = -1;
        ICmd cmd = cmdFactory.create(1, listener);
        if (cmd != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("remotePath", remotePath);
            cmd.setParams(map);
            try {
                String cmdData = cmd.makeData();
                Log.d(TAG, "J P2PPresenter " + "PullDir " + cmdData);
                if (cmdData != null) {
                    sendCmd(cmd.getId(), cmdData.getBytes(), cmdData.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cmdId = cmd.getId();
        }
        return cmdId;
    }

    /**
     * Same flow as pullDir, with factory type 2 and both the remote and local file names as
     * parameters.
     */
    @Override
    public int pullFile(String remoteFile, String localFile, IP2PCmdListener listener) {
        int cmdId = -1;
        ICmd cmd = cmdFactory.create(2, listener);
        if (cmd != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("remoteFile", remoteFile);
            map.put("localFile", localFile);
            cmd.setParams(map);
            try {
                String cmdData = cmd.makeData();
                if (cmdData != null) {
                    sendCmd(cmd.getId(), cmdData.getBytes(), cmdData.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cmdId = cmd.getId();
        }
        return cmdId;
    }

    /**
     * Same flow as pullDir, with factory type 3 and the channel; startLive calls it with "0".
     */
    @Override
    public int pullLive(String channel, IP2PCmdListener listener) {
        int cmdId = -1;
        ICmd cmd = cmdFactory.create(3, listener);
        if (cmd != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("channel", channel);
            cmd.setParams(map);
            try {
                String cmdData = cmd.makeData();
                if (cmdData != null) {
                    sendCmd(cmd.getId(), cmdData.getBytes(), cmdData.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cmdId = cmd.getId();
        }
        return cmdId;
    }

    /**
     * Same flow as pullDir, with factory type 4 and the intercom value; startIntercomSession calls
     * it with "1", and its return value becomes intercomCmdId.
     */
    public int pushIntercom(String intercomData, IP2PCmdListener listener) {
        int cmdId = -1;
        ICmd cmd = cmdFactory.create(4, listener);
        if (cmd != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("intercom", intercomData);
            cmd.setParams(map);
            try {
                String cmdData = cmd.makeData();
                if (cmdData != null) {
                    sendCmd(cmd.getId(), cmdData.getBytes(), cmdData.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cmdId = cmd.getId();
        }
        return cmdId;
    }

    /**
     * The factory supplies the cancel message for this id and sends it through the command queue;
     * if the factory returns null, nothing is sent.
     */
    @Override
    public void cancelCmd(int cmdId) {
        String cmdData = cmdFactory.cancel(cmdId);
        if (cmdData != null) {
            sendCmd(cmdId, cmdData.getBytes(), cmdData.length());
        }
    }

    /**
     * Runs on the P2PHandler thread, so session starts and stops, snapshots, recording and command
     * sends never overlap.
     */
    class CommandDispatcher implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_AV:
                    startPlayback();
                    break;
                case MSG_STOP_AV:
                    stopPlayback();
                    break;
                case MSG_START_INTERCOM:
                    startIntercomSession();
                    break;
                case MSG_STOP_INTERCOM:
                    stopIntercomSession();
                    break;
                case MSG_START_RDT:
                    startRdtSession();
                    break;
                case MSG_STOP_RDT:
                    stopRdtSession();
                    break;
                case MSG_SEND_CMD: {
                    // Unpacks the fields exactly as sendCmd packed them.
                    byte[] cmdData = (byte[]) msg.obj;
                    int cmdLen = msg.arg1;
                    int cmdId = msg.arg2;
                    sendRdtCmd(cmdId, cmdData, cmdLen);
                    break;
                }
                case MSG_SEND_AUDIO: {
                    byte[] audioData = (byte[]) msg.obj;
                    int audioLen = msg.arg1;
                    int cmdId = msg.arg2;
                    sendRdtAudio(cmdId, audioData, audioLen);
                    break;
                }
                case MSG_SNAPSHOT:
                    snapshotLocal();
                    break;
                case MSG_START_RECORD:

                    startRecordLocal();

                    break;
                case MSG_STOP_RECORD:
                    stopRecordLocal();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; that is the
            // default, which does nothing here.
            return false;
        }
    }
}
