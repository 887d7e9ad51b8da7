/*
 * Returns ijkplayer options that decode every video, HEVC included, through hardware MediaCodec
 * and start playback as soon as the stream is prepared. MediaCodec's own auto-rotation and
 * resolution-change handling are switched off.
 */
package com.quarero.app.dr.grain.common.config;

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
