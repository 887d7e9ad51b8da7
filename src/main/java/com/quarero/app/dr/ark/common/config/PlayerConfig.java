/*
 * Builds CustomConfig option sets for the ijkplayer preview player. Each method starts from a
 * library default and adds or overrides string values in its player, format and codec maps. The
 * static useTCP flag is the only shared state: getLiveConfig reads it to choose between the TCP
 * and UDP builders, and switchTCPUDP flips it and shows a toast, so a switch affects only configs
 * built after it. The other builders are separate variants that differ mainly in probing, caching,
 * frame skipping and transport settings.
 */
package com.quarero.app.dr.ark.common.config;

import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    /**
     * Starts false as a static default, so getLiveConfig returns the UDP variant until
     * switchTCPUDP is first called.
     */
    public static boolean useTCP;

    public static CustomConfig getLiveConfig() {
        if (useTCP) {
            return getLiveConfigTCP();
        } else return getLiveConfigUDP();
    }

    /**
     * Uses the same keys as the UDP builder, except probesize is 128 instead of 32,
     * max_cached_duration is 50 instead of 500, RTSP runs over TCP, and there is no buffer_size
     * entry.
     */
    public static CustomConfig getLiveConfigTCP() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("overlay-format", String.valueOf(842094169));
        config.format().put("analyzeduration", "50000");
        config.format().put("probesize", "128");
        config.codec().put("skip_loop_filter", "48");
        config.codec().put("skip_frame", "1");
        config.player().put("framedrop", "60");
        config.player().put("max_cached_duration", "50");
        config.player().put("max-read-error", "1");
        config.player().put("infbuf", "1");
        config.player().put("packet-buffering", "0");
        config.player().put("an", "0");
        config.player().put("live-optimize", "1");
        config.player().put("who_are_you", "tima");
        // fflags=nobuffer and max_delay=0 are FFmpeg demuxer options that reduce input buffering
        // and reordering delay.
        config.format().put("fflags", "nobuffer");
        config.format().put("max_delay", "0");
        config.format().put("rtsp_transport", "tcp");
        return config;
    }

    public static CustomConfig getLiveConfigUDP() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("overlay-format", String.valueOf(842094169));
        config.format().put("analyzeduration", "50000");
        config.format().put("probesize", "32");
        config.codec().put("skip_loop_filter", "48");
        config.codec().put("skip_frame", "1");
        config.player().put("framedrop", "60");
        config.player().put("max_cached_duration", "500");
        config.player().put("max-read-error", "1");
        config.player().put("infbuf", "1");
        config.player().put("packet-buffering", "0");
        config.player().put("an", "0");
        config.player().put("live-optimize", "1");
        config.player().put("who_are_you", "tima");
        config.format().put("fflags", "nobuffer");
        config.format().put("max_delay", "0");
        config.format().put("rtsp_transport", "udp");
        // 512 * 1024 = 524288 bytes, passed as its decimal string.
        config.format().put("buffer_size", String.valueOf(512 * 1024));
        return config;
    }

    /**
     * Turns off mediacodec and opensles, probes far more input (probesize 16384, against 32 or 128
     * in the TCP and UDP builders), allows a max_cached_duration of 5000, and sets skip_frame to 0
     * rather than 1.
     */
    public static CustomConfig getLiveConfig_VM() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("mediacodec", "0");
        config.player().put("opensles", "0");
        config.player().put("overlay-format", String.valueOf(842094169));
        config.player().put("max_cached_duration", "5000");
        config.player().put("infbuf", "1");
        config.player().put("an", "0");
        config.player().put("packet-buffering", "0");
        config.player().put("live-optimize", "1");
        config.player().put("framedrop", "1");
        config.player().put("start-on-prepared ", "0");
        config.format().put("probesize", "16384");
        config.format().put("analyzeduration", "50000");
        config.codec().put("skip_loop_filter", "48");
        config.codec().put("skip_frame", "0");
        config.player().put("max-read-error", "1");
        config.player().put("an", "1");
        config.player().put("who_are_you", "tima");
        config.format().put("rtsp_transport", "udp");
        return config;
    }

    /**
     * Compared with the TCP/UDP pair, analyzeduration is 5000 rather than 50000, framedrop is 1
     * rather than 60, an is 1, and there are no fflags or max_delay entries.
     */
    public static CustomConfig getLiveConfigX() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("overlay-format", String.valueOf(842094169));
        config.format().put("probesize", "32");
        config.format().put("analyzeduration", "5000");
        config.codec().put("skip_loop_filter", "48");
        config.codec().put("skip_frame", "1");
        config.player().put("framedrop", "1");
        config.player().put("max_cached_duration", "500");
        config.player().put("max-read-error", "1");
        config.player().put("infbuf", "1");
        config.player().put("packet-buffering", "0");
        config.player().put("an", "1");
        config.player().put("live-optimize", "1");
        config.player().put("who_are_you", "tima");
        config.format().put("rtsp_transport", "udp");
        return config;
    }

    /**
     * Adds explicit buffering limits: a 32768-byte high-water mark, first, next and last marks of
     * 100, 200 and 200 ms, and a max buffer of 1024 * 1024 = 1048576 bytes.
     */
    public static CustomConfig getLiveConfig_LocalOpt() {
        CustomConfig config = CustomConfig.defaultLiveConfig();

        // String.valueOf(0.15) yields "0.15"; numeric values go in as strings like every other
        // option.
        config.player().put("max-frame-duration", String.valueOf(0.15));
        config.player().put("max-cached-duration", String.valueOf(500));
        config.player().put("high-water-mark-in-bytes", String.valueOf(32768));
        config.player().put("first-high-water-mark-ms", String.valueOf(100));
        config.player().put("next-high-water-mark-ms", String.valueOf(200));
        config.player().put("last-high-water-mark-ms", String.valueOf(200));
        config.player().put("max-buffer-size", String.valueOf(1024 * 1024));

        config.player().put("infbuf", "1");
        config.player().put("flush_packets", "1");
        config.player().put("framedrop", "10");
        config.player().put("min-frames", "10");
        config.player().put("start-on-prepared", "1");


        // skip_frame and fflags are removed before being put again, so the value set here replaces
        // any value the default config held.
        config.codec().remove("skip_frame");
        config.codec().put("skip_loop_filter", "48");
        config.codec().put("skip_frame", "1");

        config.format().remove("fflags");
        config.format().put("analyzeduration", "1000");
        config.format().put("max_delay", "5000");
        config.format().put("probesize", "32");

        config.format().put("rtsp_transport", "udp");
        config.format().put("fflags", "nobuffer");
        return config;
    }

    /**
     * Smallest variant: on top of the defaults it only enables live-optimize, sets
     * max-cached-duration to 500 and max-frame-duration to 0.15, and lowers probesize to 32.
     */
    public static CustomConfig getLiveConfig3() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("live-optimize", "1");
        config.player().put("max-cached-duration", "500");
        config.player().put("max-frame-duration", String.valueOf(0.15));

        config.format().put("probesize", "32");
        return config;
    }

    public static CustomConfig getMediaCodecConfig() {
        // Starts from the common default rather than the live one and switches to MediaCodec
        // decoding, covering all videos and HEVC, with auto rotate and resolution-change handling
        // turned off.
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1");
        return config;
    }

    /**
     * 切换ijkplayer预览流传输方式
     */
    public static void switchTCPUDP() {
        // Each call toggles the flag, so two calls in a row restore the previous transport, and
        // the toast names the transport now in use.
        useTCP = !useTCP;
        ToastUtils.showShort(useTCP ? "预览使用TCP传输" : "预览使用UDP传输");
    }

    /**
     * Sets skip_loop_filter and skip_frame to 0 rather than the 48 and 1 used by most other
     * builders, uses a max_cached_duration of 1000, and sets no overlay-format or fflags.
     */
    public static CustomConfig getLiveConfigIOS() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.format().put("analyzeduration", "50000");
        config.codec().put("skip_loop_filter", "0");
        config.codec().put("skip_frame", "0");
        config.player().put("framedrop", "60");
        config.player().put("max_cached_duration", "1000");
        config.player().put("max-read-error", "1");
        config.player().put("infbuf", "1");
        config.player().put("packet-buffering", "0");
        config.player().put("an", "0");
        config.player().put("live-optimize", "1");
        config.player().put("who_are_you", "tima");
        config.format().put("rtsp_transport", "udp");
        return config;
    }
}
