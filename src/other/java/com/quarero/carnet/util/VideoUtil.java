/*
 * Reads a video's duration in milliseconds with FFprobe, either blocking the caller or on a new
 * thread that reports to a listener. It also configures an IjkVideoView for hardware decoding of
 * local files. Every duration path uses -1 for failure: infoToDuration returns it when probing
 * gives nothing or unparsable text, and the listener methods turn it into onFailed.
 * getVideoDurationOld reaches the same result by running ffmpeg and parsing the Duration line from
 * its progress output. setupMediaCodec applies its config only when shouldUsingMediaCodec accepts
 * the path.
 */
package com.quarero.carnet.util;

import android.text.TextUtils;
import android.util.Log;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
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
     * getVideoDuration calls these from its own background thread, so UI work needs a switch to
     * the main thread.
     */
    public interface DurationListener {
        void onSucceed(long duration);

        void onFailed();
    }

    /**
     * Blocks the calling thread while FFprobe reads the file; returns -1 on failure.
     */
    public static long getVideoDurationSync(String filePath) {
        MediaInformation information = FFprobe.getMediaInformation(filePath);
        return infoToDuration(information);
    }

    public static void getVideoDuration(final String filePath, final DurationListener listener) {
        new Thread() {
            @Override
            public void run() {
                MediaInformation information = FFprobe.getMediaInformation(filePath);
                long duration = infoToDuration(information);
                if (duration == -1) {
                    listener.onFailed();
                } else {
                    listener.onSucceed(duration);
                }
            }
        }.start();
    }

    private static long infoToDuration(MediaInformation information) {
        if (information != null) {
            try {
                // The duration text is treated as seconds; for example, "12.345" becomes 12345 ms,
                // and the cast drops any fraction of a millisecond.
                float duration = Float.parseFloat(information.getDuration());
                return (long) (duration * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static void getVideoDurationOld(String filePath, final DurationListener listener) {
        final String[] cmds = credateDurationCommand(filePath);
        FFMpegKit.execute(cmds,
                new ExecuteBinaryResponseHandler() {

                    // Lives on the handler and is overwritten by each Duration line parsed, so
                    // onFinish reports the last one or -1.
                    long duration = -1;

                    @Override
                    public void onStart() {
                        Log.d(TAG, "onStart CMD:" + Arrays.toString(cmds));
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.d(TAG, "ffmpeg onProgress:" + message);
                        if (!TextUtils.isEmpty(message)) {
                            if (message.contains("Duration:")) {
                                try {
                                    // A line such as "Duration: 00:01:02.50, start: ..." splits to
                                    // 00:01:02.50, which gives 0 hours, 1 minute and 2.5 seconds,
                                    // so 0 + 60000 + 2500 = 62500 ms. A malformed piece throws and
                                    // leaves the earlier value in place.
                                    String[] msgSplit = message.split(",")[0].split(": ")[1].trim().split(":");
                                    duration = Integer.parseInt(msgSplit[0]) * 3600 * 1000 +//hour
                                            Integer.parseInt(msgSplit[1]) * 60 * 1000 +//min
                                            (long) (Float.parseFloat(msgSplit[2]) * 1000);//sec
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        Log.d(TAG, "ffmpeg onSuccess!");
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d(TAG, "ffmpeg onFailure!");
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "onFinish CMD:" + Arrays.toString(cmds));
                        // onFinish, not onSuccess or onFailure, decides what the listener hears,
                        // so a parsed duration counts whatever the exit status.
                        if (duration == -1) {
                            listener.onFailed();
                        } else {
                            listener.onSucceed(duration);
                        }
                    }

                });
    }

    private static String[] credateDurationCommand(String file) {
        List<String> cmds = new ArrayList<>();
        // A .ts extension forces the MPEG-TS demuxer, and -f mpegts goes before -i because ffmpeg
        // input options must come before the input they apply to.
        if (file.toLowerCase().endsWith(".ts")) {
            cmds.add("-f");
            cmds.add("mpegts");
        }
        cmds.add("-i");
        cmds.add(file);
        String[] command = new String[cmds.size()];
        cmds.toArray(command);
        Log.d(TAG, "CMD:" + Arrays.toString(command));
        return command;
    }

    public static boolean setupMediaCodec(IjkVideoView vp, String path) {
        if (vp == null
                || path == null
                || !shouldUsingMediaCodec(path)) {
            return false;
        }
        // Starts from the library's common defaults, turns on hardware decoding for all videos
        // including HEVC, caps the frame rate at 30, and removes the http, reconnect and icy
        // format options.
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1");
        config.player().put("max-fps", "30");
        config.codec().put("skip_frame", "5");
        config.codec().remove("skip_loop_filter");
        config.format().remove("http-detect-range-support");
        config.format().remove("reconnect_streamed");
        config.format().remove("reconnect_delay_max");
        config.format().remove("icy");
        vp.setCustomConfig(config);
        return true;
    }

    /**
     * Accepts only paths that do not start with http, exist on disk and end in .mp4 or .ts,
     * compared case-insensitively. For example, /sdcard/A.MP4 passes if the file exists. Any
     * exception, such as one from exists(), gives false.
     */
    public static boolean shouldUsingMediaCodec(String path) {
        try {
            if (path != null) {
                if (!path.startsWith("http")) {
                    File file = new File(path);
                    if (file.exists()) {
                        path = path.toLowerCase();
                        if (path.endsWith(".mp4") || path.endsWith(".ts")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
