/*
 * Measures video duration in milliseconds and prepares an ijkplayer view for hardware decoding.
 * Durations come from FFprobe media information, either on a new thread with a listener or
 * synchronously, or in the older path from an ffmpeg run whose Duration log line is parsed; -1 is
 * the failure value, reported to listeners as onFailed. setupMediaCodec applies its config only
 * when shouldUsingMediaCodec accepts the source.
 */
package com.quarero.carnet.util;

import android.text.TextUtils;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.blankj.utilcode.util.LogUtils;
import com.quarero.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.quarero.lib.ffmpeg.FFMpegKit;
import com.quarero.lib.ijkplayer.CustomConfig;
import com.quarero.lib.ijkplayer.IjkVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoUtil {

    private static final String TAG = "VideoUtil";

    /**
     * Forces the mpegts demuxer for .ts files, matched case-insensitively: a.TS gives [-f, mpegts,
     * -i, a.TS]; no output argument is added.
     */
    private static String[] credateDurationCommand(String src) {
        List<String> cmdList = new ArrayList<String>();
        if (src.toLowerCase().endsWith(".ts")) {
            cmdList.add("-f");
            cmdList.add("mpegts");
        }
        cmdList.add("-i");
        cmdList.add(src);
        String[] cmds = new String[cmdList.size()];
        cmdList.toArray(cmds);
        LogUtils.d(TAG, "CMD:" + Arrays.toString(cmds));
        return cmds;
    }

    public interface DurationListener {
        void onSucceed(long duration);

        void onFailed();
    }


    /**
     * 获取视频时长
     */
    public static void getVideoDuration(final String source, final DurationListener listener) {
        // Each call starts its own thread, and the listener is invoked on that background thread,
        // not the UI thread.
        new Thread() {
            @Override
            public void run() {
                long d = infoToDuration(FFprobe.getMediaInformation(source));
                if (d == -1) {
                    listener.onFailed();
                } else {
                    listener.onSucceed(d);
                }
            }
        }.start();
    }

    public static void getVideoDurationOld(String source, final DurationListener listener) {
        String[] cmds = credateDurationCommand(source);
        FFMpegKit.execute(cmds, new ExecuteBinaryResponseHandler() {

            // Starts at -1 and is overwritten by each Duration line that parses, so a run with no
            // parseable line reports onFailed.
            public long duration = -1;

            @Override
            public void onSuccess(String message) {
                LogUtils.d(TAG, "ffmpeg onSuccess!");
            }

            @Override
            public void onProgress(String message) {
                LogUtils.d(TAG, "ffmpeg onProgress:" + message);
                if (!TextUtils.isEmpty(message) && message.contains("Duration:")) {
                    try {
                        String[] durationInfo = message.split(",");
                        String time = durationInfo[0].split(": ")[1].trim();
                        String[] times = time.split(":");
                        // Example: "  Duration: 00:01:02.50, start: 0.0" yields time
                        // "00:01:02.50", so 0 h + 60000 ms + 2500 ms = 62500 ms; parse errors are
                        // printed and keep the previous value.
                        duration = (long) (Integer.parseInt(times[0]) * 3600 * 1000) + Integer.parseInt(times[1]) * 60 * 1000 + (long) (Float.parseFloat(times[2]) * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                LogUtils.d(TAG, "ffmpeg onFailure!");
            }

            @Override
            public void onStart() {
                LogUtils.d(TAG, "onStart CMD:" + Arrays.toString(cmds));
            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "onFinish CMD:" + Arrays.toString(cmds));
                // The result is delivered here rather than in onSuccess or onFailure, so a
                // duration parsed during a failed run is still reported.
                if (duration == -1) {
                    listener.onFailed();
                } else {
                    listener.onSucceed(duration);
                }
            }
        });
    }

    public static long getVideoDurationSync(final String source) {
        return infoToDuration(FFprobe.getMediaInformation(source));
    }

    private static long infoToDuration(MediaInformation info) {
        long duration = -1;
        if (info != null) {
            try {
                String str = info.getDuration();
                // The duration string is treated as seconds and truncated to milliseconds, e.g.
                // "12.3456" gives 12345; a null or unparseable string leaves -1.
                Float d = Float.parseFloat(str);
                duration = (long) (d * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public static boolean setupMediaCodec(IjkVideoView videoView, String source) {
        // Returns false without calling setCustomConfig when either argument is null or the source
        // is rejected.
        if (videoView != null && source != null && shouldUsingMediaCodec(source)) {
            final CustomConfig config = CustomConfig.defaultCommonConfig();
            config.setUsingMediaCodec(true);
            config.setUsingMediaCodecAutoRotate(false);
            config.setMediaCodecHandleResolutionChange(false);
            config.player().put("mediacodec-all-videos", "1");
            config.player().put("mediacodec-hevc", "1");
            config.player().put("start-on-prepared", "1");
            config.player().put("max-fps", "30");
            config.codec().put("skip_frame", "5");
            config.codec().remove("skip_loop_filter");
            // Options named for HTTP range detection, reconnecting and icy are dropped from the
            // defaults, since only existing local files reach this point.
            config.format().remove("http-detect-range-support");
            config.format().remove("reconnect_streamed");
            config.format().remove("reconnect_delay_max");
            config.format().remove("icy");
            videoView.setCustomConfig(config);
            return true;
        }
        return false;
    }

    public static boolean shouldUsingMediaCodec(String source) {
        try {
            if (source == null) return false;
            // This prefix check is case-sensitive; other remote sources fail only because no such
            // local file exists.
            if (source.startsWith("http")) return false;
            File f = new File(source);
            if (!f.exists()) return false;
            source = source.toLowerCase();
            // Only the extension check lowercases, so VIDEO.MP4 qualifies; any exception returns
            // false.
            return source.endsWith(".mp4") || source.endsWith(".ts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
