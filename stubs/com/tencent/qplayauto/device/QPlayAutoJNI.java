package com.tencent.qplayauto.device;

import android.media.AudioFormat;
import android.os.Build;
import android.os.Handler;

import com.quarero.standin.qqmusic.QQMusicApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the QPlay Auto SDK (a proprietary native library that links the car side to the QQ
 * Music app; neither can be had). Its requests are answered by the stand-in music app
 * {@link QQMusicApp}; answers come as the SDK's messages to the handler given to SetHandler, kept
 * until one is set: what 4 is the link state (arg1 0 connected, 2 interrupted), what 1 a command
 * (arg1 2 a play list, 5 a song's PCM format, 21 the phone). PCM comes in PcmQueue, one packet per
 * RequestPCMData; an empty packet ends the song.
 */
public class QPlayAutoJNI {

    public static ConcurrentLinkedQueue<byte[]> PcmQueue = new ConcurrentLinkedQueue<>();
    public static int PCMPackageIndex = -1;

    private static Handler handler;
    private static final List<Object[]> pending = new ArrayList<>();

    public static synchronized void SetHandler(Handler h) {
        handler = h;
        for (Object[] m : pending) {
            post((Integer) m[0], (Integer) m[1], m[2]);
        }
        pending.clear();
    }

    private static synchronized void post(int what, int arg1, Object obj) {
        if (handler == null) {
            pending.add(new Object[]{what, arg1, obj});
        } else {
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    public static int Start(int type, int connectType, String deviceId, String deviceName, String appName) {
        QQMusicApp.got("Start " + connectType + " " + deviceName + " " + appName);
        post(4, 0, null);
        return 0;
    }

    public static int Stop() {
        QQMusicApp.got("Stop");
        return 0;
    }

    public static int RequestDisconnect() {
        QQMusicApp.got("RequestDisconnect");
        post(4, 2, null);
        return 0;
    }

    public static int RequestPlayList(String parentId, int pageIndex, int pageSize) {
        QQMusicApp.got("RequestPlayList " + parentId + " " + pageIndex);
        List<QPlayAutoSongListItem> all = QQMusicApp.list(parentId);
        QPlayAutoArguments.ResponsePlayList list = new QPlayAutoArguments.ResponsePlayList();
        list.ParentID = parentId;
        list.PageIndex = pageIndex;
        list.Count = all.size();
        int from = Math.min(all.size(), pageIndex * pageSize);
        list.PlayList = all.subList(from, Math.min(all.size(), from + pageSize)).toArray(new QPlayAutoSongListItem[0]);
        post(1, 2, list);
        return 0;
    }

    public static int RequestMediaInfo(String songId) {
        QQMusicApp.got("RequestMediaInfo " + songId);
        QPlayAutoArguments.ResponseMediaInfos info = new QPlayAutoArguments.ResponseMediaInfos();
        info.SongID = songId;
        info.Frequency = QQMusicApp.FREQUENCY;
        info.Channel = AudioFormat.CHANNEL_OUT_STEREO;
        info.Bit = AudioFormat.ENCODING_PCM_16BIT;
        info.SongDuration = QQMusicApp.pcm(songId).length / (QQMusicApp.FREQUENCY * 4);
        post(1, 5, info);
        return 0;
    }

    public static int InitPCMData(String songId) {
        PcmQueue.clear();
        PCMPackageIndex = -1;
        return 0;
    }

    public static int RequestPCMData(String songId, int packageIndex) {
        QQMusicApp.got("RequestPCMData " + songId + " " + packageIndex);
        byte[] pcm = QQMusicApp.pcm(songId);
        int from = packageIndex * QQMusicApp.PACKAGE_SIZE;
        PcmQueue.add(from >= pcm.length ? new byte[0]
                : Arrays.copyOfRange(pcm, from, Math.min(pcm.length, from + QQMusicApp.PACKAGE_SIZE)));
        PCMPackageIndex = packageIndex;
        return 0;
    }

    public static int RequestAlbumData(String songId, int pageIndex) {
        QQMusicApp.got("RequestAlbumData " + songId);
        return 0;
    }

    public static int RequestLyricData(String songId, int pageIndex, int type) {
        QQMusicApp.got("RequestLyricData " + songId);
        return 0;
    }

    public static int RequestRegisterPlayState(int type) {
        QQMusicApp.got("RequestRegisterPlayState " + type);
        return 0;
    }

    public static int RequestMobileDeviceInfos() {
        QPlayAutoMobileDeviceInfos phone = new QPlayAutoMobileDeviceInfos();
        phone.Brand = Build.BRAND;
        phone.Models = Build.MODEL;
        phone.Mac = "";
        post(1, 21, phone);
        return 0;
    }

    public static int ResponseDeviceInfos(int seq, QPlayAutoDeviceInfos infos) {
        QQMusicApp.got("ResponseDeviceInfos " + infos.Brand + " " + infos.Ver);
        return 0;
    }

    public static int SendInfo(int type, String tag, String text) {
        QQMusicApp.got("SendInfo " + text);
        return 0;
    }
}
