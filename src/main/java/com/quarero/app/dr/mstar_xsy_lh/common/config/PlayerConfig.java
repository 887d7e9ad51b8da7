/*
 * Builds ijkplayer option sets. getCustomConfig adjusts the common defaults for a given file, with
 * MediaCodec hardware decoding including HEVC. getLiveConfig adjusts the live defaults for RTSP
 * streaming over UDP. Each method starts from its library default, edits the player, codec and
 * format option maps, and returns the result.
 */
package com.quarero.app.dr.mstar_xsy_lh.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getCustomConfig(String file) {
        CustomConfig customConfig = CustomConfig.defaultCommonConfig();
        customConfig.setUsingMediaCodec(true);
        customConfig.setUsingMediaCodecAutoRotate(false);
        customConfig.setMediaCodecHandleResolutionChange(false);

        customConfig.player().put("mediacodec-all-videos", "1");
        customConfig.player().put("mediacodec-hevc", "1");
        customConfig.player().put("start-on-prepared", "1");
        customConfig.player().put("max-fps", "30");

        customConfig.codec().put("skip_frame", "5");
        customConfig.codec().remove("skip_loop_filter");

        customConfig.format().remove("http-detect-range-support");
        customConfig.format().remove("reconnect_streamed");
        customConfig.format().remove("reconnect_delay_max");
        customConfig.format().remove("icy");
        customConfig.format().remove("fflags");
        customConfig.format().put("probesize", String.valueOf(16184));
        customConfig.format().put("seekable", "0");
        // Only a non-null path ending in .ts, in any letter case, adds iformat=mpegts; for example
        // "CLIP.TS" matches, while "clip.mp4" or null adds no iformat key.
        if(file != null && file.toLowerCase().endsWith(".ts")) {
            customConfig.player().put("iformat", "mpegts");
        }
        return customConfig;
    }

    /**
     * Removes infbuf from the live defaults and adds flush, frame-drop, cache-duration and
     * minimum-frame limits; the format options set small probe and analyze limits.
     */
    public static CustomConfig getLiveConfig() {
        CustomConfig customConfig = CustomConfig.defaultLiveConfig();
        customConfig.player().remove("infbuf");
        customConfig.player().put("flush_packets", "1");
        customConfig.player().put("framedrop", "10");
        customConfig.player().put("max_cached_duration", "2000");
        customConfig.player().put("min-frames", "10");
        customConfig.player().put("start-on-prepared", "1");


        // The two configs differ on these codec keys: getCustomConfig sets skip_frame and removes
        // skip_loop_filter, while this method does the reverse.
        customConfig.codec().remove("skip_frame");
        customConfig.codec().put("skip_loop_filter", "-16");
        customConfig.format().remove("fflags");
        customConfig.format().put("analyzeduration", "100000");
        customConfig.format().put("max_delay", "5000");
        customConfig.format().put("probesize", "8192");
        customConfig.format().put("rtsp_transport", "udp");
        return customConfig;
    }

}
