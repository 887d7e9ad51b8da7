/*
 * Builds ijkplayer option sets for two playback modes: getCustomConfig edits the library's common
 * defaults for file playback, and getLiveConfig edits its live defaults for the live stream. Both
 * start from a library default and change it through the config's player, codec and format option
 * maps.
 */
package com.quarero.app.dr.mstar_hy.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

/**
 * PlayerConfig
 *
 * @desc 获取Player配置
 */

public class PlayerConfig {

    /**
     * The path only decides the container hint below; a null path is accepted and gives the same
     * config as a non-.ts file.
     */
    public static CustomConfig getCustomConfig(String path) {
        CustomConfig config = CustomConfig.defaultCommonConfig();

        //使用MediaCodec硬解码
        config.setUsingMediaCodec(true);
        //使用MediaCodec自动旋转
        config.setUsingMediaCodecAutoRotate(false);
        //使用MediaCodec处理分辨率变化
        config.setMediaCodecHandleResolutionChange(false);

        config.player().put("mediacodec-all-videos", "1"); // mediacodec 所有视频帧
        config.player().put("mediacodec-hevc", "1");  //hevc编码
        config.player().put("start-on-prepared", "1"); //准备好后 自动播放
        config.player().put("max-fps", "30");

        config.codec().put("skip_frame", "5");
        config.codec().remove("skip_loop_filter");

        config.format().remove("http-detect-range-support");
        config.format().remove("reconnect_streamed"); // 重连
        config.format().remove("reconnect_delay_max");// 重连间隔时间
        config.format().remove("icy"); // 去掉icy
        config.format().put("seekable", "1");

        // The extension match ignores case, so CLIP.TS and clip.ts both force the mpegts demuxer
        // instead of letting the player probe the format.
        if (path != null && path.toLowerCase().endsWith(".ts")) {
            config.player().put("iformat", "mpegts"); //视频格式为 ts
        }

        return config;
    }

    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();;

        config.player().remove("infbuf");
        config.player().put("flush_packets", "1"); // 非完整的包刷入后续
        config.player().put("framedrop", "10");
        config.player().put("max_cached_duration", "2000");
        config.player().put("min-frames", "10");
        config.player().put("start-on-prepared", "1"); //准备好后自动播放

        config.codec().remove("skip_frame");
        config.codec().put("skip_loop_filter", "-16");

        config.format().remove("fflags");
        // FFmpeg reads analyzeduration in microseconds, so 100000 caps stream analysis at 0.1 s;
        // with the 8192-byte probesize this shortens startup on the live feed.
        config.format().put("analyzeduration", "100000");
        config.format().put("max_delay", "5000");
        config.format().put("probesize", "8192");

        return config;
    }
}
