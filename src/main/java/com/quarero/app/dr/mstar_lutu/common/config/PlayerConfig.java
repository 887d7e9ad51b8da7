package com.quarero.app.dr.mstar_lutu.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

/**
 * Builds ijkplayer CustomConfig option sets: one for recorded-file playback and one for
 * low-latency live streams. Each starts from a library default and then adds, overrides or removes
 * keys in the player, codec and format option groups. The two take opposite choices on decoding
 * shortcuts: the file config sets skip_frame and drops skip_loop_filter, and the live config does
 * the reverse.
 */
public class PlayerConfig {
    public static CustomConfig getCustomConfig(String path) {
        CustomConfig config = CustomConfig.defaultCommonConfig();

        //codec
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);

        //player
        config.player().put("mediacodec-all-videos", "1"); //默认打开硬解/软解
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1"); //默认autoplay
        config.player().put("max-fps", "30");

        //codec
        config.codec().put("skip_frame", "5"); //默认跳过不必要的解码
        config.codec().remove("skip_loop_filter");
        //format
        config.format().remove("http-detect-range-support");
        //seek
        config.format().remove("reconnect_streamed");
        config.format().remove("reconnect_delay_max");
        config.format().remove("icy");
        config.format().put("seekable", "1");

        // The null check makes path optional; for example "CLIP.TS" lowercases to end in ".ts" and
        // forces the mpegts input format, while "clip.mp4" adds no iformat entry.
        if (path != null && path.toLowerCase().endsWith(".ts")) {
            config.player().put("iformat", "mpegts");
        }
        return config;
    }

    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        // Removing infbuf means any value the live default set for it is not passed to the player.
        config.player().remove("infbuf");
        config.player().put("flush_packets", "1");
        config.player().put("framedrop", "10");
        config.player().put("max_cached_duration", "2000");
        config.player().put("min-frames", "10");
        config.player().put("start-on-prepared", "1"); //默认autoplay
        //codec
        config.codec().remove("skip_frame");
        config.codec().put("skip_loop_filter", "-16");
        //meta
        config.format().remove("fflags");
        // These follow ffmpeg's meaning: analyzeduration is in microseconds, so 100000 is 0.1 s,
        // and probesize is in bytes, so stream probing stays short before the first frame.
        config.format().put("analyzeduration", "100000");
        config.format().put("max_delay", "5000");
        config.format().put("probesize", "8192");               //8K
        config.format().put("rtsp_transport", "udp");
        return config;
    }
}
