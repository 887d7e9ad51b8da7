/*
 * Builds the player config for this device: the common defaults plus hardware MediaCodec decoding
 * for every video, HEVC included, and playback that starts once the stream is prepared.
 */
package com.quarero.app.dr.hisilicon_sjd.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

/**
 * Player config.
 */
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
