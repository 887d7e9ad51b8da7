package com.quarero.app.dr.mstar_sjd.common.config;

import com.quarero.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

  /**
   * 格式上下文选项：
   * http-detect-range-support 用于控制 HTTP 请求时是否使用 Range 请求头来检测服务器是否支持范围请求
   * icy 是否处理 Shoutcast/Icecast 流的元数据
   * reconnect_streamed 是否对流式协议进行重连
   * reconnect_delay_max 最大重连延迟
   *
   * 解码器选项：
   * skip_loop_filter 循环环路滤波的跳过设置
   * skip_frame 跳过帧处理， 可提高解码速度
   *
   * 播放器选项：
   * mediacodec 开关硬件解码加速
   * mediacodec-all-videos 打开视频硬件加速
   * mediacodec-hevc 打开 HEVC 硬件解码
   * start-on-prepared 开关自动起播
   * max-fps 最大帧率
   * seekable部分源会禁止seek，在这里启用来允许特定源进行seek操作
   * iformat 对 .ts 源指定 mpegts 输入格式
   */
  public static CustomConfig getCustomConfig(String source) {
    // Start from the shared defaults and override them; each remove() drops a key the defaults may
    // have set, so the player falls back to its own behaviour for it.
    CustomConfig customConfig = CustomConfig.defaultCommonConfig();
    customConfig.setUsingMediaCodec(true);
    customConfig.setUsingMediaCodecAutoRotate(false);
    customConfig.setMediaCodecHandleResolutionChange(false);
    customConfig.player().put("mediacodec-all-videos", "1");
    customConfig.player().put("mediacodec-hevc", "1");
    customConfig.player().put("start-on-prepared", "1");
    customConfig.player().put("max-fps", "30");
    customConfig.codec().put("skip_frame", "5");
    customConfig.codec().remove("skip_loop_filter");
    customConfig.format().remove("http-detect-range-support");
    customConfig.format().remove("reconnect_streamed");
    customConfig.format().remove("reconnect_delay_max");
    customConfig.format().remove("icy");
    customConfig.format().put("seekable", "1");
    // The suffix check ignores case, so "clip.TS" also forces mpegts; a null source skips the
    // check and keeps auto-detection.
    if (source != null && source.toLowerCase().endsWith(".ts")) {
      customConfig.player().put("iformat", "mpegts");
    }
    return customConfig;
  }
}
