/*
 * Supplies ijkplayer settings built on library defaults: a live preset with a short cache cap, and
 * a common preset switched to hardware MediaCodec decoding.
 */
package com.quarero.app.dr.novatek_jxw_4g.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("max-cached-duration","1000");
        return config;
    }
    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        // Routes all videos, HEVC included, through MediaCodec and starts playback once
        // preparation ends.
        config.player().put("mediacodec-all-videos","1");
        config.player().put("mediacodec-hevc","1");
        config.player().put("start-on-prepared","1");
        return config;
    }
}
