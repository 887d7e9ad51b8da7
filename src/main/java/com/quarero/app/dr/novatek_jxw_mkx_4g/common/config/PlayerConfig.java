/*
 * Builds the two player option sets used here: a live-stream config and a hardware-decoding
 * config, each starting from a library default and adding player options.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        // Only the cached-duration limit is overridden; every other live default stays as the
        // library sets it.
        config.player().put("max-cached-duration", "1000");
        return config;
    }

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        // Hardware decoding is requested both for all videos and explicitly for HEVC streams.
        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1");
        return config;
    }
}
