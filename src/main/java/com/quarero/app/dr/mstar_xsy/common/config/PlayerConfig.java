/*
 * Builds ijkplayer option sets for two playback modes: a config for a given URL that turns on
 * MediaCodec hardware decoding, and a live config tuned to start streams quickly. Each method
 * takes a library default and edits its player, codec and format option groups. The two methods
 * keep no state of their own and can be called in any order.
 */
package com.quarero.app.dr.mstar_xsy.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    /**
     * The url only picks the demuxer. A null url, or one not ending in .ts in any letter case,
     * leaves format detection to the player, while for example "clip.TS" forces iformat to mpegts.
     */
    public static CustomConfig getCustomConfig(String url) {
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
        config.format().put("seekable", "1");

        if (url != null && url.toLowerCase().endsWith(".ts")) {
            config.player().put("iformat", "mpegts");
        }

        return config;
    }

    /**
     * Small probesize and analyzeduration values cut down stream probing before playback starts,
     * and rtsp_transport is forced to udp. The infbuf and fflags keys are removed from the live
     * default's options.
     */
    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();

        /** 针对直播视频输出参数优化 */
        config.player().remove("infbuf");
        config.player().put("flush_packets", "1"); // 提高缓存数据发送的速率
        config.player().put("framedrop", "10"); // 解码卡住时丢弃后续视频帧
        config.player().put("max_cached_duration", "2000"); // 最大缓存阈值
        config.player().put("min-frames", "10"); // ffplay最小视频帧帧数
        config.player().put("start-on-prepared", "1"); // 1:立即开始播放

        // The live config reverses the common config's codec choices: here skip_frame is dropped
        // and skip_loop_filter is set, while getCustomConfig sets skip_frame and drops
        // skip_loop_filter.
        config.codec().remove("skip_frame");
        config.codec().put("skip_loop_filter", "-16");

        config.format().remove("fflags");
        config.format().put("analyzeduration", "100000"); // ffmpeg在avformat_open_input后分析的文件信息长度
        config.format().put("max_delay", "5000"); // 最大延迟
        config.format().put("probesize", "8192"); // 文件探测时读取数据字节
        config.format().put("rtsp_transport", "udp"); // 传输方式tcp（rtp over rtsp）/udp
        return config;
    }
}
