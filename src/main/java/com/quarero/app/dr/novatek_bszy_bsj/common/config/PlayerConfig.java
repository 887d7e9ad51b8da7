/*
 * Builds the player configuration for hardware decoding: it starts from the library's common
 * defaults, turns MediaCodec on, disables auto-rotate and resolution-change handling, enables
 * MediaCodec for all videos and HEVC, and starts playback once prepared.
 */
package com.quarero.app.dr.novatek_bszy_bsj.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
  /**
   * MediaCodec硬解码模式配置
   */
  public static CustomConfig getMediaCodecConfig() {
    CustomConfig customConfig = CustomConfig.defaultCommonConfig();
    customConfig.setUsingMediaCodec(true);
    customConfig.setUsingMediaCodecAutoRotate(false);

    customConfig.setMediaCodecHandleResolutionChange(false);

    customConfig.player().put("mediacodec-all-videos", "1");
    customConfig.player().put("mediacodec-hevc", "1");
    //视频加载完成后开始播放
    customConfig.player().put("start-on-prepared", "1");
    return customConfig;
  }
}
