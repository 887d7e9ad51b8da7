/*
 * Builds ijkplayer CustomConfig option sets for two uses: playing recorded files and live preview.
 * Each call starts from a fresh default config and overrides entries in its player, codec and
 * format option maps. Playback turns on MediaCodec hardware decoding, including HEVC, and caps the
 * frame rate at 30. Live view trims buffering and probing and picks the RTSP transport from
 * DeviceKit.rtspTCP.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.common.config;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    /**
     * 获取视频播放配置
     * @param videoPath 视频地址，以 .ts 结尾时按 mpegts 格式播放
     */
    public static CustomConfig getCustomConfig(String videoPath) {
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
        config.format().put("seekable","1");
        // The extension match ignores case, so "clip.TS" also gets the mpegts format; a null or
        // non-.ts path leaves iformat unset.
        if (videoPath != null && videoPath.toLowerCase().endsWith(".ts")) {
            config.player().put("iformat", "mpegts");
        }
        return config;
    }

    /**
     * 获取直播配置文件
     */
    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();

        // player
        config.player().remove("infbuf");
        config.player().put("flush_packets", "1");

        config.player().put("framedrop", "10");
        config.player().put("max_cached_duration","2000");
        config.player().put("min-frames", "10");
        config.player().put("start-on-prepared", "1");

        // codec
        config.codec().remove("skip_frame");
        config.codec().put("skip_loop_filter","-16");

        //format
        config.format().remove("fflags");

        // Small probe limits, 100000 microseconds of analysis and 8192 bytes of probing, keep the
        // time before the live picture starts short.
        config.format().put("analyzeduration", "100000");
        config.format().put("max_delay", "5000");
        config.format().put("probesize", "8192");
        // DeviceKit.rtspTCP is read on each call, so changing it affects only configs built
        // afterwards.
        if(DeviceKit.rtspTCP){
            config.format().put("rtsp_transport", "tcp");
        } else {
            config.format().put("rtsp_transport", "udp");
        }

        return config;
    }
}
