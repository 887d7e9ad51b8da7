/*
 * Builds the player settings for hardware decoding: it starts from the common default and turns on
 * MediaCodec without auto-rotation or resolution-change handling.
 */
package com.quarero.app.dr.novatek_xwl.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig customConfig = CustomConfig.defaultCommonConfig();
        customConfig.setUsingMediaCodec(true);
        customConfig.setUsingMediaCodecAutoRotate(false);
        customConfig.setMediaCodecHandleResolutionChange(false);
        // These raw player options apply MediaCodec to all video types, including HEVC, and start
        // playback once the stream is prepared.
        customConfig.player().put("mediacodec-all-videos", "1");
        customConfig.player().put("mediacodec-hevc", "1");
        customConfig.player().put("start-on-prepared", "1");
        return customConfig;
    }

}
