/*
 * Builds the ijkplayer settings for playback, starting from the library's default common config
 * and switching on hardware MediaCodec decoding.
 */
package com.quarero.app.dr.hisilicon_jxw.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    public static CustomConfig getMediaCodecConfig() {
        CustomConfig customConfig = CustomConfig.defaultCommonConfig();

        customConfig.setUsingMediaCodec(true);
        customConfig.setUsingMediaCodecAutoRotate(false);
        // Auto-rotation and in-decoder resolution-change handling both stay off.
        customConfig.setMediaCodecHandleResolutionChange(false);

        // Raw player options: "1" enables MediaCodec for every video format and for HEVC, and
        // start-on-prepared begins playback once preparation ends.
        customConfig.player().put("mediacodec-all-videos", "1");
        customConfig.player().put("mediacodec-hevc", "1");

        customConfig.player().put("start-on-prepared", "1");

        return customConfig;
    }
}
