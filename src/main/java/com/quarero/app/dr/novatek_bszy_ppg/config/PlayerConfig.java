/*
 * Builds ijkplayer option sets from the library's default presets: a live preset with a cap on
 * cached duration, and a hardware-decoding preset that also adjusts the player, codec and format
 * maps.
 */
package com.quarero.app.dr.novatek_bszy_ppg.config;

import com.quarero.lib.ijkplayer.CustomConfig;

import java.util.Map;

public class PlayerConfig
{
    public static CustomConfig getLiveConfig()
    {
        CustomConfig liveConfig = CustomConfig.defaultLiveConfig();
        liveConfig.player().put("max-cached-duration", "1000");
        return liveConfig;
    }
    
    public static CustomConfig getMediaCodecConfig()
    {
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);
        // Hardware decoding is on, but auto-rotation and resolution-change handling stay off.
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        
        Map<String, String> playerMap = config.player();
        
        // for h265
        playerMap.put("mediacodec-all-videos", "1");
        playerMap.put("mediacodec-hevc", "1");
        
        playerMap.put("start-on-prepared", "1");
        playerMap.put("max-fps", "30");
        
        Map<String, String> codecMap = config.codec();
        codecMap.put("skip_frame", "5");
        // Removing a key drops that option from the preset entirely rather than overriding its
        // value.
        codecMap.remove("skip_loop_filter");
        
        Map<String, String> formatMap = config.format();
        formatMap.remove("http-detect-range-support");
        formatMap.remove("reconnect_streamed");
        formatMap.remove("reconnect_delay_max");
        
        formatMap.remove("icy");
        
        return config;
    }
}
