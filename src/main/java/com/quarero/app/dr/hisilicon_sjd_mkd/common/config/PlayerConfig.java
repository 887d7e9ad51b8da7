/*
 * Builds an ijkplayer configuration from the common defaults with hardware MediaCodec decoding on
 * for all videos, including HEVC. Auto-rotation and resolution-change handling are off, and
 * playback starts as soon as the player is prepared.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig customConfig = CustomConfig.defaultCommonConfig();
        customConfig.setUsingMediaCodec(true);
        customConfig.setUsingMediaCodecAutoRotate(false);
        customConfig.setMediaCodecHandleResolutionChange(false);
        // 是否使用MediaCodec解码H265裸流
        customConfig.player().put("mediacodec-all-videos", "1");
        customConfig.player().put("mediacodec-hevc", "1");

        customConfig.player().put("start-on-prepared", "1");

        return customConfig;
    }

}
