/*
 * Builds an ijkplayer CustomConfig that starts from the common defaults and switches playback to
 * MediaCodec hardware decoding.
 */
package com.quarero.app.dr.novatek_wh.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

/**
 * 个性化播放配置
 *
 */

public class PlayerConfig {

    /**
     * 使用硬解码
     */
    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();

        config.setUsingMediaCodec(true);
        // MediaCodec auto-rotation and resolution-change handling are both turned off.
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);

        // Player options are string flags set to "1": MediaCodec for all videos and for HEVC, and
        // start as soon as prepared.
        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1");

        return config;
    }
}
