/*
 * Plays songs streamed from a connected phone as raw PCM packets, through one background thread
 * that moves packets from QPlayAutoJNI.PcmQueue into a streaming AudioTrack and broadcasts its
 * progress. A caller binds through PlayerBinder, hands the song's media description to
 * onStartCommand as the "MediaInfos" extra, and calls play(songId). The thread then asks the
 * native layer for PCM setup and media info, waits for that description, builds the track and
 * streams until an empty packet ends the song. The thread and callers share songId, stopPlayFlag,
 * exitWaitMediaInfo, currentPlaySongInfo and the Player, QQConnectManager and Constant state;
 * focus changes, QQHandler and StopReceiver pause, tear down or exit that stream.
 */
package com.quarero.app.vt.qqmusic.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.quarero.app.vt.qqmusic.DisconnectActivity;
import com.quarero.app.vt.qqmusic.QQMusicMainActivity;
import com.quarero.app.vt.qqmusic.connect.QQConnectManager;
import com.quarero.app.vt.qqmusic.constant.Constant;
import com.quarero.app.vt.qqmusic.enums.PlayStateEnum;
import com.quarero.app.vt.qqmusic.util.LogUtil;
import com.quarero.lib.main.common.R;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs both as a started service, which is how the media info arrives, and as a bound one, which
 * is how callers reach play(songId); onCreate wires up the thread, native handler, stop receiver,
 * notification and audio focus in one pass.
 */
public class PlayerService extends Service {

    private static final String TAG = "PlayerServiceTag";
    /**
     * Returned from onBind so bound clients can call this instance's public methods directly.
     */
    PlayerBinder playerBinder = new PlayerBinder();
    /**
     * Ends the playback thread's outer loop; only exitPlay() sets it, and nothing clears it again,
     * so the thread cannot be restarted afterwards.
     */
    boolean exitPlay = false;
    private AudioTrack audioTrack;
    /**
     * True while no track is streaming; the inner streaming loop runs only while it is false, and
     * play(songId), stopPlay, playExit and connection loss set it from other threads, hence
     * volatile.
     */
    private volatile boolean stopPlayFlag = true;
    private Thread playThread;
    /**
     * A non-empty id tells the playback thread a song is wanted; playExit resets it to "" so the
     * outer loop goes back to idling.
     */
    private String songId;
    /**
     * Lets play(songId) break the one-second wait for media info; the thread clears it once the
     * wait ends.
     */
    private boolean exitWaitMediaInfo = false;
    /**
     * Filled by onStartCommand from the "MediaInfos" extra; the thread waits for it before
     * building a track, and stopPlay and playExit clear it so the next song waits afresh.
     */
    private volatile QPlayAutoArguments.ResponseMediaInfos currentPlaySongInfo;
    /**
     * Optional receiver for messages forwarded by QQHandler; null means they are only logged.
     */
    Handler messageHandler;
    /**
     * Created with the service, so it is bound to the looper of the thread that builds the
     * service.
     */
    QQHandler qqHandler = new QQHandler();
    NotificationManager notificationManager = null;
    Notification notification;
    /**
     * Kept so the playback thread can change the content text and rebuild the notification for
     * each new song.
     */
    Notification.Builder builder;
    private AudioManager audioManager;

    StopReceiver stopReceiver;
    /**
     * The only action StopReceiver reacts to; its registration in onCreate uses this same
     * constant.
     */
    public static final String STOP_PLAY_ACTION = "com.quarero.carnet.m.vt.qqmusic.STOP_PLAY_ACTION";


    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The playback thread starts at once and idles, polling every 100 ms, until play(songId)
        // supplies an id.
        startPlayer();
        QPlayAutoJNI.SetHandler(qqHandler);
        registerStopReceiver();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);//获取状态通知栏管理
        builder = new Notification.Builder(this);//获取构建对象
        builder.setContentText(Player.getInstance().getCurrentPlayName(this));//通知内容
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));//设置下拉图标
        builder.setSmallIcon(R.drawable.icon);//设置状态栏内的小图标
        builder.setTicker("");//通知首次出现在通知栏，带上升动画效果的
        builder.setAutoCancel(true);//打开程序后图标消失
        builder.setWhen(System.currentTimeMillis());//通知产生的时间，会在通知信息里显示
        /***直接打开通知中心***/
        ComponentName componentName = new ComponentName("com.quarero.carnet.m.main", "com.quarero.carnet.m.main.app.main.MainActivity");
        Intent intent = new Intent();
        intent.putExtra("NOTIFICATION_OPEN_URI", "main/qqmusic");
        intent.setComponent(componentName);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);//执行intent
        // Notification channels are required from API 26; the id passed here must match the one
        // given to setChannelId below, or the notification has no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.quarero.app.vt.qqmusic",
                    getString(R.string.virtual_car),
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);//这是就是闪光灯
            channel.enableVibration(false);//设置手机是否震动
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("com.quarero.app.vt.qqmusic");
        }

        notification = builder.build();
        notification.tickerText = Player.getInstance().getCurrentPlayName(this);
        // The same id 1 is used for startForeground and for the later notify from the playback
        // thread, so both update one notification.
        notificationManager.notify(1, notification);//id要保证唯一
        startForeground(1, notification);//id同上

        // Focus is requested once at creation; later focus changes reach the listener below.
        requestAudioFocus();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return playerBinder;
    }

    /**
     * The only source of currentPlaySongInfo from outside; a null intent, as on a sticky restart,
     * leaves the current value untouched.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("PlayerServiceTag", "onStartCommand()");
        if (intent != null) {
            currentPlaySongInfo = intent.getParcelableExtra("MediaInfos");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("PlayerServiceTag", "onDestroy()");
        // Undoes the registration made in onCreate; the null check covers a service destroyed
        // before the receiver was created.
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
    }

    private void requestAudioFocus() {
        // Asks for permanent focus on the music stream; the result is only logged.
        int result = audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        LogUtil.log("PlayerServiceTag", "requestAudioFocus():" + result);
    }

    /**
     * Transient losses, ducking included, only pause the track and leave Constant.playStateEnum
     * alone, so a later gain finds PLAY and resumes. A permanent loss calls stop(), which sets
     * PAUSE, so a later gain sees PAUSE and does not resume playback.
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtil.log("PlayerServiceTag", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    sendPlayState(13, 1002, 0, "");
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtil.log("PlayerServiceTag", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                    sendPlayState(13, 1002, 0, "");
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtil.log("PlayerServiceTag", "AudioManager.AUDIOFOCUS_LOSS");
                    sendPlayState(13, 1002, 0, "");
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtil.log("PlayerServiceTag", "AudioManager.AUDIOFOCUS_GAIN");
                    // Example: a call takes focus transiently, pause() keeps the state PLAY, and
                    // on gain play() restarts the track and broadcasts what=13, arg1=1001.
                    if (Constant.playStateEnum == PlayStateEnum.PLAY) {
                        play();
                        sendPlayState(13, 1001, 0, "");
                    }
                    break;
            }
        }
    };


    private void startPlayer() {
        // Each pass of the outer loop handles one song: stop the old track, set up the new one,
        // stream it, then go back to waiting for an id.
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!exitPlay) {
                    if (!TextUtils.isEmpty(songId)) {
                        Log.d(TAG, "Start play ID:" + songId);
                        // Releases any previous track before a new one is built for this id.
                        stopPlay();
                        // -1 is not an AudioTrack play state, so the first state seen in the
                        // streaming loop is always broadcast.
                        int lastPlayState = -1;
                        // Cleared before the requests so that a play(songId) arriving during the
                        // wait can set it again and stop the coming stream.
                        stopPlayFlag = false;
                        QPlayAutoJNI.InitPCMData(songId);
                        QPlayAutoJNI.RequestMediaInfo(songId);
                        Log.d(TAG, "playHandler start");
                        sendPlayState(13, 1002, 0, "");
                        // Polls once a second until onStartCommand supplies the info or
                        // play(songId) asks to abandon the wait for a newer id.
                        while (currentPlaySongInfo == null && !exitWaitMediaInfo) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        exitWaitMediaInfo = false;
                        Log.d(TAG, "playHandler end");
                        // With no info, as after an abandoned wait, nothing is built and the outer
                        // loop starts over with whatever songId now holds.
                        if (currentPlaySongInfo != null && currentPlaySongInfo.SongID != null) {
                            initPlayer(currentPlaySongInfo);
                            sendPlayState(13, 1001, 0, "");

                            builder.setContentText(Player.getInstance().getCurrentPlayName(PlayerService.this));//通知内容
                            notification = builder.build();
                            notificationManager.notify(1, notification);//id要保证唯一


                            byte[] binData = null;

                            while (!stopPlayFlag) {
                                if (TextUtils.isEmpty(songId)) {
                                    continue;
                                }

                                // Asks for the package after PCMPackageIndex only when requestData
                                // decides the queue needs topping up.
                                if (requestData(QPlayAutoJNI.PcmQueue)) {
                                    LogUtil.log("PlayerServiceTag", "Request PCM data:" + (QPlayAutoJNI.PCMPackageIndex + 1));
                                    QPlayAutoJNI.RequestPCMData(songId, QPlayAutoJNI.PCMPackageIndex + 1);
                                }
                                // Play-state changes go out as what=13 with the AudioTrack state
                                // in arg1, the same what used for the focus codes.
                                int playState = audioTrack.getPlayState();
                                if (lastPlayState != playState) {
                                    sendPlayState(13, playState, 0, "");
                                    lastPlayState = playState;
                                }
                                // While paused or stopped, no packets are consumed; it sleeps 500
                                // ms, and an interrupt ends the song with arg2=1, which does not
                                // advance to the next song.
                                if (playState != AudioTrack.PLAYSTATE_PLAYING) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        playExit(1, 1, songId);
                                        break;
                                    }
                                    continue;
                                }

                                binData = QPlayAutoJNI.PcmQueue.poll();

                                // Empty queue: broadcasts what=12 with the song id and waits a
                                // second for more packets.
                                if (binData == null) {
                                    LogUtil.log("PlayerServiceTag", "binData==null");
                                    sendPlayState(12, 0, 0, songId);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        playExit(1, 1, songId);
                                        e.printStackTrace();
                                        break;
                                    }
                                } else {
                                    // An empty packet marks the end of the song
                                    if (binData.length == 0) {
                                        LogUtil.log("PlayerServiceTag", "播放完成");
                                        playExit(1, 0, songId);
                                        break;
                                    } else {
                                        // In stream mode this write waits until the track's buffer
                                        // has room, which paces the loop to playback speed; the
                                        // broadcast then reports the packets still queued.
                                        playAudioTrack(binData, 0, binData.length);
                                        sendPlayState(5, 2, QPlayAutoJNI.PcmQueue.size(), songId);
                                    }
                                }
                            }
                        }
                    } else {
                        // No song wanted: short sleep so the outer loop does not spin.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        playThread.start();
    }

    /**
     * Sets the exit flag, stops the track, then interrupts the thread so any sleep in its loops
     * ends early.
     */
    public void exitPlay() {
        exitPlay = true;
        stopPlay();
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
    }

    /**
     * arg2 of 0 marks a finished song: Player moves to the next one and another page of the list
     * may be fetched; any other value only resets state. PCMPackageIndex goes back to -1 so the
     * next song's first request asks for package 0, and what=11 carries arg1, arg2 and the
     * finished id.
     */
    private void playExit(int arg1, int arg2, String id) {
        songId = "";
        if (currentPlaySongInfo != null) {
            // Zeroing the duration before dropping the reference means any other holder of the
            // same object also sees 0.
            currentPlaySongInfo.SongDuration = 0;
        }
        currentPlaySongInfo = null;
        stopPlayFlag = true;
        QPlayAutoJNI.PCMPackageIndex = -1;
        if (arg2 == 0) {
            Player.getInstance().next();
            requestNextPage();
        }
        sendPlayState(11, arg1, arg2, id);
    }

    private void requestNextPage() {

        // Tab 0 pages the local list, tabs 1 and 2 the current play list; any other tab fetches
        // nothing.
        switch (Player.getInstance().currentPlayTab) {
            case 0:
                // Fetches only while fewer items are loaded than the reported total, 20 per page.
                // Example: localCount 45, 40 loaded, localPageIndex 1 becomes 2 and page 2 is
                // requested.
                if (Player.getInstance().getLocalData().size() < Player.getInstance().localCount) {
                    QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", ++Player.getInstance().localPageIndex, 20);
                }
                break;
            case 1:
                if (Player.getInstance().getPlayData().size() < Player.getInstance().playCount) {
                    QPlayAutoJNI.RequestPlayList(Player.getInstance().playId, ++Player.getInstance().playPageIndex, 20);
                }
                break;
            case 2:
                if (Player.getInstance().getPlayData().size() < Player.getInstance().playCount) {
                    QPlayAutoJNI.RequestPlayList(Player.getInstance().playId, ++Player.getInstance().playPageIndex, 20);
                }
                break;
        }

    }

    private void initPlayer(QPlayAutoArguments.ResponseMediaInfos mediaInfos) {
        LogUtil.log("PlayerServiceTag", "initPlayer():" + "Frequency:" + mediaInfos.Frequency + ",Channel:" + mediaInfos.Channel + ",Bit:" + mediaInfos.Bit);
        // Frequency, Channel and Bit go straight in as sample rate, channel configuration and
        // encoding, and the buffer is the smallest size AudioTrack accepts for them.
        int bSize = AudioTrack.getMinBufferSize(mediaInfos.Frequency,
                mediaInfos.Channel, mediaInfos.Bit);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mediaInfos.Frequency,
                mediaInfos.Channel, mediaInfos.Bit, bSize, AudioTrack.MODE_STREAM);

        // The marker is in frames, so Frequency/2 is half a second in; at 44100 Hz it is frame
        // 22050.
        audioTrack.setNotificationMarkerPosition(mediaInfos.Frequency / 2);


        // Starts at once, so the streaming loop sees PLAYSTATE_PLAYING and begins writing.
        audioTrack.play();
    }

    /**
     * Resumes the current track and records PLAY as the shared state that the focus listener
     * checks on regain.
     */
    public void play() {
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.play();
            Constant.playStateEnum = PlayStateEnum.PLAY;
        }
    }

    /**
     * Leaves Constant.playStateEnum unchanged, which is what lets a focus regain resume playback.
     */
    public void pause() {
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.pause();
        }
    }

    /**
     * Unlike pause(), records PAUSE, so a focus regain will not restart the track.
     */
    public void stop() {
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.stop();
            Constant.playStateEnum = PlayStateEnum.PAUSE;
        }
    }

    /**
     * Does not start audio itself: it ends any wait for media info and any stream in progress,
     * then hands the id to the playback thread, which picks it up on its next outer pass.
     */
    public void play(String songId) {

        exitWaitMediaInfo = true;
        stopPlayFlag = true;
        LogUtil.log("PlayerServiceTag", "play(String songId) exitPlay:" + exitPlay);
        this.songId = songId;

        sendPlayState(13, 1003, 0, "");
    }

    public void stopPlay() {
        // Nothing to stop before the first track has been built.
        if (audioTrack == null) {
            return;
        }
        if (currentPlaySongInfo != null) {
            currentPlaySongInfo.SongDuration = 0;
        }
        stopPlayFlag = true;
        currentPlaySongInfo = null;

        // flush drops audio still buffered so the old song is not heard after the stop.
        if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.stop();
            audioTrack.flush();
        }
        // Removes one queued packet only; the rest stay in the queue.
        QPlayAutoJNI.PcmQueue.poll();
        // After release the track reports STATE_UNINITIALIZED, so the guards in play, pause, stop
        // and getPlayState skip it.
        audioTrack.release();
        LogUtil.log("PlayerServiceTag", "stopPlay() audio stopPlay!!!");
    }

    /**
     * Returns the AudioTrack play state, or -1 when there is no usable track.
     */
    public int getPlayState() {
        if (audioTrack != null) {
            if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                return audioTrack.getPlayState();
            }
        }
        return -1;
    }

    /**
     * Gives bound clients the running service instance.
     */
    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Null and empty arrays are skipped; an empty packet is the end marker and is handled before
     * this call.
     */
    public void playAudioTrack(byte[] data, int offsetInBytes, int sizeInBytes) {
        if (data != null && data.length > 0) {
            audioTrack.write(data, offsetInBytes, sizeInBytes);
        }
    }

    // Asks for more PCM data when the queue is low, unless the end-of-song packet is already queued
    private boolean requestData(ConcurrentLinkedQueue<byte[]> que) {
        boolean atRequest = false;
        // Requests happen only at sizes 0, 30 and 60; at 45 or at 90 nothing is asked for.
        if (que.size() <= 60) {
            if (que.size() % 30 == 0) {
                atRequest = true;
                // A snapshot array avoids iterating the concurrent queue while the native side
                // keeps adding packets.
                Object[] objs = que.toArray();
                if (objs.length != 0) {
                    for (int i = 0; i < objs.length; i++) {
                        byte[] buffer = (byte[]) objs[i];
                        if (buffer.length == 0) {
                            atRequest = false;
                            break;
                        }
                    }
                }
            }
        }
        return atRequest;
    }

    /**
     * Status broadcasts use the same action string as ACTION; arg3 carries the song id, or "" when
     * the status has none.
     */
    private void sendPlayState(int what, int arg1, int arg2, String songid) {
        Intent intent = new Intent();
        intent.setAction("com.quarero.carnet.m.vt.qqmusic.PlayReceiver");
        intent.putExtra("what", what);
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", songid);
        sendBroadcast(intent);
    }

    public static final String ACTION = "com.quarero.carnet.m.vt.qqmusic.PlayReceiver";

    /**
     * Set by a client that wants what=1 messages from the native layer forwarded to it.
     */
    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Registered with QPlayAutoJNI in onCreate; its messages run on this handler's looper, so the
     * work here runs one message at a time.
     */
    private class QQHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (messageHandler != null) {
                        // Forwards a fresh message with the same what, arg1, arg2 and obj, since
                        // the received one goes back to the pool after handling.
                        messageHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                    }
                    LogUtil.log("PlayerServiceTag", messageHandler + ",MESSAGE_RECEIVE_COMM");
                    break;
                // connection state: 0 success, 1 fail, 2 interrupted
                case 4:
                    // On success, 3 s later, the flags are set, the home screen is shown, then the
                    // main activity is opened. Device info is requested 4 s after that.
                    if (msg.arg1 == 0) {
                        LogUtil.log("PlayerServiceTag", "PlayerServiceTag,CONNECT_STATE_SUCCESS");

                        // Posted rather than slept, so this handler's thread (the main thread) is
                        // not held; a failure or interrupt before then cancels it.
                        postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                QQConnectManager.getInstance().isConnect = true;
                                QQConnectManager.getInstance().isAutoDisconnect = true;
                                home();
                                startMusicActivity();
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        QPlayAutoJNI.RequestMobileDeviceInfos();
                                    }
                                }, 4000);
                            }
                        }, this, SystemClock.uptimeMillis() + 3000);
                    } else if (msg.arg1 == 1) {
                        removeCallbacksAndMessages(this);
                        QQConnectManager.getInstance().isConnect = false;
                        // Ends the streaming loop; the native session and the loaded lists are
                        // then cleared.
                        stopPlayFlag = true;
                        LogUtil.log("PlayerServiceTag", "PlayerServiceTag,CONNECT_STATE_FAIL");
                        QPlayAutoJNI.Stop();
                        Player.getInstance().cleanData();
                        // isAutoDisconnect is set true on a successful connect and false by
                        // StopReceiver, so a stop chosen by the user shows no disconnect dialog.
                        if (QQConnectManager.getInstance().isAutoDisconnect) {
                            startDisconnectActivityDialog();
                        }
                    } else if (msg.arg1 == 2) {
                        removeCallbacksAndMessages(this);
                        QQConnectManager.getInstance().isConnect = false;
                        stopPlayFlag = true;
                        LogUtil.log("PlayerServiceTag", "PlayerServiceTag,CONNECT_STATE_INTERRUPT");
                        QPlayAutoJNI.Stop();
                        Player.getInstance().cleanData();
                        if (QQConnectManager.getInstance().isAutoDisconnect) {
                            startDisconnectActivityDialog();
                        }
                    }

                    break;
                // The remaining message types are only logged or ignored here.
                case 2:
                    LogUtil.log("PlayerServiceTag", "PlayerServiceTag,MESSAGE_RECEIVE_DATA");
                    break;
                case 3:
                    LogUtil.log("PlayerServiceTag", "PlayerServiceTag,MESSAGE_RECEIVE_SONG_ITEMS");
                    break;
                case 7:
                    LogUtil.log("PlayerServiceTag", "PlayerServiceTag,MESSAGE_RECEIVE_SEARCH_ITEMS");
                    break;
                case 5:
                    switch (msg.arg1) {
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                    break;
            }
        }
    }

    private void startMusicActivity() {
        Intent intent = new Intent(this, QQMusicMainActivity.class);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void home() {
        // Sends the user to the home screen before the music activity is opened.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    private void startDisconnectActivityDialog() {
        // Shown after a connection failure or interrupt while automatic disconnect handling is on.
        Intent intent = new Intent(this, DisconnectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public class StopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the track and the playback thread, clears the connection flags so later
            // failure messages show no dialog, ends the native session, clears the lists and stops
            // the service.
            String action = intent.getAction();
            if (action.equals(STOP_PLAY_ACTION)) {
                stop();
                exitPlay();
                QQConnectManager.getInstance().isConnect = false;
                QQConnectManager.getInstance().isAutoDisconnect = false;
                Constant.FIRST_ASK_NETWORK = true;
                // Each native call is wrapped on its own and catches Throwable, so a failure in
                // one, native errors included, does not skip the rest of the shutdown.
                try {
                    QPlayAutoJNI.RequestDisconnect();
                } catch (Throwable e) {
                    Log.e("PlayerService", "RequestDisconnect:" + e.getMessage());
                }
                try {
                    QPlayAutoJNI.Stop();
                } catch (Throwable e) {
                    Log.e("PlayerService", "QPlayAutoJNI.Stop():" + e.getMessage());
                }
                Player.getInstance().cleanData();
                stopSelf();
                LogUtil.log("PlayerServiceTag", "StopReceiver");
            }
        }
    }

    /**
     * Registered for STOP_PLAY_ACTION only and unregistered in onDestroy.
     */
    private void registerStopReceiver() {
        stopReceiver = new StopReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(STOP_PLAY_ACTION);
        registerReceiver(stopReceiver, intentFilter);
    }

}
