/*
 * Builds ijkplayer options for a stream URL. It starts from the library's common defaults, turns
 * on MediaCodec hardware decoding for all videos including HEVC, caps playback at 30 fps, sets
 * frame skipping, removes several default format and codec options, and marks input as seekable.
 */
package com.quarero.app.dr.mstar_wykj_ex.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getCustomConfig(String url) {
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1");
        config.player().put("max-fps", "30");// 最大fps为30
        config.codec().put("skip_frame", "5");

        config.codec().remove("skip_loop_filter");
        config.format().remove("http-detect-range-support");
        config.format().remove("reconnect_streamed");
        config.format().remove("reconnect_delay_max");
        config.format().remove("icy");//不请求icy协议
        config.format().put("seekable","1");
        if (null != url) {
            // The suffix check ignores case, so ".TS" also selects the MPEG-TS demuxer. A null URL
            // or any other suffix leaves format detection to the player.
            if (url.toLowerCase().endsWith(".ts")) {
                config.player().put("iformat", "mpegts");
            }
        }
        return config;
    }
}
