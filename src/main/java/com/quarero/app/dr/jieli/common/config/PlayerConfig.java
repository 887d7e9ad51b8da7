/*
 * Builds preset option sets for ijkplayer, one per static method, for playing the device's
 * streams. Each method calls CustomConfig.defaultLiveConfig(), then puts or removes string-valued
 * options in its player(), codec() and format() groups and returns the result. The class keeps no
 * fields, so presets share nothing but the defaults they start from. Numbers are turned into
 * strings with String.valueOf or by concatenating with "".
 */
package com.quarero.app.dr.jieli.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    //本地播放
    public static CustomConfig getLiveConfig_LocalOpt() {
        // Local-playback preset with small buffers: high-water marks of 100, 200 and 200 ms, a 500
        // ms cache, a capped buffer size, RTSP over UDP and the nobuffer flag.
        CustomConfig config = CustomConfig.defaultLiveConfig();
        // 150 / 1000f is the float 0.15, so the option is sent as the string "0.15".
        config.player().put("max-frame-duration", String.valueOf(150 / 1000f));
        config.player().put("max-cached-duration", String.valueOf(500));
        // 32 * 1024 is sent as "32768" bytes, and 1024 * 1024 below as "1048576".
        config.player().put("high-water-mark-in-bytes", String.valueOf(32 * 1024));
        config.player().put("first-high-water-mark-ms", String.valueOf(100));
        config.player().put("next-high-water-mark-ms", String.valueOf(200));
        config.player().put("last-high-water-mark-ms", String.valueOf(200));
        config.player().put("max-buffer-size", String.valueOf(1024 * 1024));
        config.player().put("infbuf", "1");
        config.player().put("flush_packets", "1");
        config.player().put("framedrop", "10"); /* drop frame when cpu is too slow */
        config.player().put("min-frames", "10"); /* min frames to stop */
        config.player().put("start-on-prepared", "1");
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

    public static CustomConfig getLiveConfig_VM() {
        // Preset with MediaCodec and OpenSL ES both set to 0, a YV12 overlay and a 5 s cache for
        // data received from the network.
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("mediacodec", "0");
        config.player().put("opensles", "0");
        // The four characters pack into one int, 50<<24 | 49<<16 | 86<<8 | 89 = 842094169, which
        // is sent as the decimal string "842094169"; the same value recurs in the TCP, UDP and X
        // presets.
        config.player().put("overlay-format", ('2' << 24 | '1' << 16 | 'V' << 8 | 'Y') + ""); // YV12
        config.player().put("max_cached_duration", "5000"); // 网络接收的内容，允许缓存5s
        config.player().put("infbuf", "1");  // 无限读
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

    public static CustomConfig getLiveConfigIOS() {
        // Keeps loop filtering and every frame (both skip values are 0), drops up to 60 frames
        // when slow and caches 1000 ms; overlay-format and probesize are left as defaultLiveConfig
        // returns them.
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.format().put("analyzeduration", "50000");
        config.codec().put("skip_loop_filter", "0");
        config.codec().put("skip_frame", "0");
        config.player().put("framedrop", "60"); /* drop frame when cpu is too slow */
        config.player().put("max_cached_duration", "1000");  // 网络接收的内容，允许缓存1000ms
        config.player().put("max-read-error", "1");
        config.player().put("infbuf", "1");  // 无限读
        config.player().put("packet-buffering", "0");
        config.player().put("an", "0");
        config.player().put("live-optimize", "1");
        config.player().put("who_are_you", "tima");
        config.format().put("rtsp_transport", "udp");
        return config;
    }

    public static CustomConfig getLiveConfigTCP() {
        // RTSP over TCP with nobuffer and max_delay 0; compared with getLiveConfigUDP it probes
        // 128 instead of 32, caches 50 instead of 500 and sets no buffer_size.
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("overlay-format", ('2' << 24 | '1' << 16 | 'V' << 8 | 'Y') + ""); // YV12
        config.format().put("analyzeduration", "50000");
        config.format().put("probesize", "128");
        config.codec().put("skip_loop_filter", "48");
        config.codec().put("skip_frame", "1");
        config.player().put("framedrop", "60");
        config.player().put("max_cached_duration", "50");
        config.player().put("max-read-error", "1");
        config.player().put("infbuf", "1");  // 无限读
        config.player().put("packet-buffering", "0");
        config.player().put("an", "0");
        config.player().put("live-optimize", "1");
        config.player().put("who_are_you", "tima");
        config.format().put("fflags", "nobuffer");  //实时关键，
        config.format().put("max_delay", "0");      //实时关键，
        config.format().put("rtsp_transport", "tcp");
        return config;
    }

    public static CustomConfig getLiveConfigUDP() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("overlay-format", ('2' << 24 | '1' << 16 | 'V' << 8 | 'Y') + ""); // YV12
        config.format().put("analyzeduration", "50000");
        config.format().put("probesize", "32");
        config.codec().put("skip_loop_filter", "48");
        config.codec().put("skip_frame", "1");
        config.player().put("framedrop", "60"); /* drop frame when cpu is too slow */
        config.player().put("max_cached_duration", "500");  // 网络接收的内容，允许缓存500ms
        config.player().put("max-read-error", "1");
        config.player().put("infbuf", "1");  // 无限读
        config.player().put("packet-buffering", "0");
        config.player().put("an", "0");
        config.player().put("live-optimize", "1");
        config.player().put("who_are_you", "tima");
        config.format().put("fflags", "nobuffer");  //实时关键，
        config.format().put("max_delay", "0");      //实时关键，
        config.format().put("rtsp_transport", "udp");
        // 1 << 19 = 524288, so the option is sent as "524288".
        config.format().put("buffer_size", (1 << 19) + ""); /* buffer for rtp or rtsp udp */
        return config;
    }

    public static CustomConfig getLiveConfig3() {
        // Minimal preset: only four options over the defaults, including the same 0.15
        // max-frame-duration as the local preset.
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("live-optimize", "1");
        config.player().put("max-cached-duration", "500");  // 网络接收的内容，允许缓存500ms
        config.player().put("max-frame-duration", String.valueOf(150 / 1000f));
        config.format().put("probesize", "32");
        return config;
    }

    public static CustomConfig getLiveConfigX() {
        // Close to the UDP preset, but with analyzeduration 5000, framedrop 1 and an "1", and
        // without nobuffer, max_delay or buffer_size.
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("overlay-format", ('2' << 24 | '1' << 16 | 'V' << 8 | 'Y') + ""); // YV12
        config.format().put("probesize", "32");
        config.format().put("analyzeduration", "5000");
        config.codec().put("skip_loop_filter", "48");
        config.codec().put("skip_frame", "1");
        config.player().put("framedrop", "1"); /* drop frame when cpu is too slow */
        config.player().put("max_cached_duration", "500");  // 网络接收的内容，允许缓存500ms
        config.player().put("max-read-error", "1");
        config.player().put("infbuf", "1");  // 无限读
        config.player().put("packet-buffering", "0");
        config.player().put("an", "1");
        config.player().put("live-optimize", "1");

        config.player().put("who_are_you", "tima");
        config.format().put("rtsp_transport", "udp");
        return config;
    }


    public static CustomConfig getMediaCodecConfig() {
        // Takes the defaults minus any max-read-error and max-cached-duration entries and adds the
        // nobuffer flag.
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().remove("max-read-error");
        config.player().remove("max-cached-duration");
        config.format().put("fflags", "nobuffer");
        return config;
    }
}
