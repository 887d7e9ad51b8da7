/*
 * Builds ijkplayer settings for hardware decoding: from the common defaults, it enables MediaCodec
 * for all videos and HEVC, disables auto-rotate and resolution-change handling, and starts on
 * prepare.
 */
package com.quarero.app.dr.novatek_wjc.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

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
