/*
 * Builds two ijkplayer option sets: a live config with max-cached-duration set to 1000, and a
 * common config with MediaCodec on for all videos and HEVC, auto-rotate and resolution-change
 * handling off, and playback started once prepared.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("max-cached-duration", "1000");
        return config;
    }

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);

        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1");
        return config;
    }

}
