/*
 * Builds ijkplayer option sets for two playback modes. getCustomConfig adapts the library's common
 * defaults for recorded files, and getLiveConfig adapts its live defaults for streaming. Both
 * methods put or remove player, codec and format options.
 */
package com.quarero.app.dr.mstar_wykj.common.config;

import com.quarero.app.dr.mstar_wykj.device.DeviceKit;
import com.quarero.lib.ijkplayer.CustomConfig;

/**
 * Description : 播放器配置
 *
 */
public class PlayerConfig {

  /**
   * get CustomConfig based on the default common config
   */
  public static CustomConfig getCustomConfig(String url) {
    // Hardware decoding is enabled for all videos, including HEVC, with auto-rotate and
    // resolution-change handling turned off.
    CustomConfig config = CustomConfig.defaultCommonConfig();
    //set whether using mediacodec
    config.setUsingMediaCodec(true);
    //set whether using mediacodec auto rotate
    config.setUsingMediaCodecAutoRotate(false);
    config.setMediaCodecHandleResolutionChange(false);
    config.player().put("mediacodec-all-videos", "1");

    config.player().put("mediacodec-hevc", "1");
    config.player().put("start-on-prepared", "1");
    config.player().put("max-fps", "30");

    config.codec().put("skip_frame", "5");
    config.codec().remove("skip_loop_filter");

    config.format().remove("http-detect-range-support");
    config.format().remove("reconnect_streamed");
    config.format().remove("reconnect_delay_max");

    config.format().remove("icy");
    // DeviceKit's chipset check decides seekability: off for new chipsets, on otherwise.
    if (DeviceKit.isNewChipset()) {
      config.format().put("seekable", "0");
    } else {
      config.format().put("seekable", "1");
    }

    // A null URL is allowed here. A name ending in .ts in any case, such as CLIP.TS, forces the
    // MPEG-TS demuxer.
    if (url != null && url.toLowerCase().endsWith(".ts")) {
      config.player().put("iformat", "mpegts");
    }
    return config;
  }

  public static CustomConfig getLiveConfig() {
    CustomConfig config = CustomConfig.defaultLiveConfig();
    // The live defaults are reshaped: infbuf is removed, packets are flushed, frame dropping is
    // allowed, and RTSP runs over UDP with a small probe size.
    config.player().remove("infbuf");
    config.player().put("flush_packets", "1");
    config.player().put("framedrop", "10");
    config.player().put("max_cached_duration", "2000");
    config.player().put("min-frames", "10");
    config.player().put("start-on-prepared", "1");

    config.codec().remove("skip_frame");
    config.codec().put("skip_loop_filter", "-16");

    config.format().remove("fflags");
    config.format().put("analyzeduration", "100000");
    config.format().put("max_delay", "5000");
    config.format().put("probesize", "8192");
    config.format().put("rtsp_transport", "udp");
    return config;
  }
}
