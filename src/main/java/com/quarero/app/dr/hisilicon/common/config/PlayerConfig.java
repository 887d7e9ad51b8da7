/*
 * Builds an ijkplayer configuration that decodes video in hardware through Android MediaCodec,
 * starting from the library's common defaults.
 */
package com.quarero.app.dr.hisilicon.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig customConfig = CustomConfig.defaultCommonConfig();

        customConfig.setUsingMediaCodec(true);
        customConfig.setUsingMediaCodecAutoRotate(false);
        customConfig.setMediaCodecHandleResolutionChange(false);

        // These option names go straight to the player, and "1" turns on MediaCodec for every
        // video and for HEVC streams.
        customConfig.player().put("mediacodec-all-videos", "1");
        customConfig.player().put("mediacodec-hevc", "1");

        // 准备完成立即自动播放
        customConfig.player().put("start-on-prepared", "1");

        return customConfig;
    }

}
