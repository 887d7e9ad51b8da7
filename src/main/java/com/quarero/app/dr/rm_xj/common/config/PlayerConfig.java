/*
 * Starts from the library's common defaults, then turns off packet buffering and limits the stream
 * probe size to 8192 bytes.
 */
package com.quarero.app.dr.rm_xj.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    public static CustomConfig getCommonConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.player().put("packet-buffering", "0");
        config.format().put("probesize", "8192");
        // Removing these keys leaves loop-filter and frame skipping at the decoder's own defaults.
        config.codec().remove("skip_loop_filter");
        config.codec().remove("skip_frame");
        return config;
    }
}
