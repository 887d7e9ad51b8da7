/*
 * Supplies the live-stream player settings, which are the ijkplayer library's default live
 * configuration.
 */
package com.quarero.app.dr.ambarella_qx.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    /**
     * 直播播放器设置
     */
    public static CustomConfig getLiveConfig() {
        //直接使用默认的
        return CustomConfig.defaultLiveConfig();
    }
}
