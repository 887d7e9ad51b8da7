/*
 * Supplies two player option sets: a hardware-decoding variant built on the common defaults, and
 * the live defaults returned unchanged.
 */
package com.quarero.app.dr.goke.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        // Extends hardware decoding to all videos and to HEVC, and starts playback as soon as the
        // player is prepared.
        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1");
        return config;
    }

    public static CustomConfig getLiveConfig() {
        return CustomConfig.defaultLiveConfig();
    }
}
