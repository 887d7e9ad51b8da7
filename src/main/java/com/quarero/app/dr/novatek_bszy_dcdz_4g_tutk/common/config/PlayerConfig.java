/*
 * Builds two ijkplayer option profiles: a live one from the library's live defaults with
 * max-cached-duration set to 1000, and a hardware-decoding one.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();

        config.player().put("max-cached-duration", "1000");
        return config;
    }

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();

        // Decoding goes through MediaCodec for all videos including HEVC, with auto-rotation and
        // resolution-change handling off, and playback starts once prepared.
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);

        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1");

        return config;
    }

}
