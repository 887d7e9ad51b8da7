/*
 * Builds an ijkplayer configuration that starts from the library's common defaults and switches
 * playback to hardware MediaCodec decoding for every video, including HEVC.
 */
package com.quarero.app.dr.hisilicon_fckj.common.config;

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
        config.player().put("max-fps", "30");
        // skip_frame is set to 5 on the codec options, and the default skip_loop_filter entry is
        // removed so that option is no longer passed.
        config.codec().put("skip_frame", "5");
        config.codec().remove("skip_loop_filter");
        // These format options are dropped from the defaults so they are not handed to the player
        // at all.
        config.format().remove("http-detect-range-support");
        config.format().remove("reconnect_streamed");
        config.format().remove("reconnect_delay_max");
        config.format().remove("icy");
        return config;

    }
}
