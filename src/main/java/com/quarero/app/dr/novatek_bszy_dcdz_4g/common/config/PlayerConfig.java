/*
 * Builds two player option sets: a live-stream set from the live defaults with a capped cache, and
 * a hardware-decoding set from the common defaults.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        // Player options go into the map as strings; 1000 caps the cached duration for live
        // playback.
        config.player().put("max-cached-duration", "1000");
        return config;
    }

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);// 开启硬解码
        config.setUsingMediaCodecAutoRotate(false);// 关闭硬解码自动旋转
        config.setMediaCodecHandleResolutionChange(false); // 关闭硬解码应对分辨率变化
        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");

        config.player().put("start-on-prepared", "1");
        return config;
    }

}
