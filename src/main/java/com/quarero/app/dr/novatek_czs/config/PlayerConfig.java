/*
 * Builds ijkplayer option sets from the library defaults: a live preview profile with a one-second
 * cache cap, and a hardware-decoding profile that starts playing once prepared.
 */
package com.quarero.app.dr.novatek_czs.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
  /**
   * Live preview: the library's live defaults with at most one second cached.
   */
  public static CustomConfig getLiveConfig() {
    CustomConfig liveConfig = CustomConfig.defaultLiveConfig();
    liveConfig.player().put("max-cached-duration", "1000");
    return liveConfig;
  }

  /**
   * MediaCodec硬解码模式配置
   */
  public static CustomConfig getMediaCodecConfig() {
    CustomConfig customConfig = CustomConfig.defaultCommonConfig();
    customConfig.setUsingMediaCodec(true);
    customConfig.setUsingMediaCodecAutoRotate(false);
    customConfig.setMediaCodecHandleResolutionChange(false);
    // Asks ijkplayer to use MediaCodec for every video codec, and for HEVC as well.
    customConfig.player().put("mediacodec-all-videos", "1");
    customConfig.player().put("mediacodec-hevc", "1");
    //视频加载完成后开始播放
    customConfig.player().put("start-on-prepared", "1");
    return customConfig;
  }
}
