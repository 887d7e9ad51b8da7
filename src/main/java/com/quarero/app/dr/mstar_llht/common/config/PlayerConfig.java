/*
 * Builds the player configuration from the library's common defaults, switching to hardware
 * decoding and adjusting player, codec and format options, with the input format chosen from the
 * path.
 */
package com.quarero.app.dr.mstar_llht.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    public static CustomConfig getCustomConfig(String path) {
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

        // Only paths ending in .ts, in any letter case, force the MPEG-TS demuxer, so "clip.TS"
        // gets it and "clip.mp4" or a null path keeps normal probing.
        if (path != null && path.toLowerCase().endsWith(".ts")) {
            customConfig.player().put("iformat", "mpegts");
        }

        customConfig.format().put("seekable", "1");
        return customConfig;
    }
}
