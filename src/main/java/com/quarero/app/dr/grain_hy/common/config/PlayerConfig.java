/*
 * Builds player configurations for the player library: a hardware-decoding setup and a live-stream
 * setup. Both start from the library's preset defaults and then add or drop option keys.
 */
package com.quarero.app.dr.grain_hy.common.config;

import com.quarero.app.dr.grain_hy.device.DeviceKit;
import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();

        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        // These string keys and values are passed straight through to the player's option maps.
        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");
        config.player().put("start-on-prepared", "1");
        config.player().put("max_cached_duration", "5000");
        config.player().put("max-fps", "30");
        config.codec().put("skip_frame", "5");
        config.codec().remove("skip_loop_filter");

        config.format().remove("http-detect-range-support");
        config.format().remove("reconnect_streamed");
        config.format().remove("reconnect_delay_max");
        config.format().remove("icy");

        return config;
    }

    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        // The flag is reset and then set only inside DeviceKit's API check. So this reflects the
        // device's heartbeat support only after a check has finished.
        if (DeviceKit.noRTSPTeardown) {
            config.player().put("no-teardown", "1");
        }
        return config;
    }
}
