/*
 * Three insertion-ordered maps are handed out directly by player(), format() and codec(), so
 * callers edit them in place; IjkVideoView copies each into the matching option category when it
 * opens a source. Each preset builds a fresh instance, and defaultLiveConfig starts from
 * defaultCommonConfig, then adds or replaces keys. The setUsing and setMediaCodec methods are
 * shorthands that write "1" or "0" into the player map.
 */
package com.quarero.lib.ijkplayer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Options handed to the player before each open, by category (player, format, codec). The two
 * presets are the starting points that vendor PlayerConfig classes edit.
 */
public class CustomConfig {
    /**
     * LinkedHashMap keeps put order, so options reach the player in the order they were set;
     * replacing a key keeps its first position.
     */
    private final Map<String, String> player = new LinkedHashMap<>();
    private final Map<String, String> format = new LinkedHashMap<>();
    private final Map<String, String> codec = new LinkedHashMap<>();

    /**
     * Recorded files, local or over http: software decoding, reconnects for http.
     */
    public static CustomConfig defaultCommonConfig() {
        CustomConfig config = new CustomConfig();
        // Writes mediacodec = "0", so it is the first player option.
        config.setUsingMediaCodec(false);
        config.player().put("opensles", "0");
        config.player().put("framedrop", "1");
        config.format().put("http-detect-range-support", "0");
        config.format().put("reconnect_streamed", "1");
        config.format().put("reconnect_delay_max", "5");
        config.format().put("icy", "0");
        // Values are always strings; the player receives them as given.
        config.codec().put("skip_loop_filter", "48");
        return config;
    }

    /**
     * Live preview: the common options plus no buffering and a short probe.
     */
    public static CustomConfig defaultLiveConfig() {
        // Builds on the common preset, so a key put again here replaces the common value.
        CustomConfig config = defaultCommonConfig();
        config.player().put("infbuf", "1");
        config.player().put("packet-buffering", "0");
        config.player().put("max-cached-duration", "3000");
        config.player().put("max-read-error", "3");
        config.format().put("fflags", "nobuffer");
        config.format().put("probesize", "10240");
        config.format().put("analyzeduration", "100000");
        config.codec().put("skip_frame", "0");
        return config;
    }

    /**
     * Returns the live map, not a copy; changes go straight into this config.
     */
    public Map<String, String> player() {
        return player;
    }

    public Map<String, String> format() {
        return format;
    }

    public Map<String, String> codec() {
        return codec;
    }

    /**
     * Writes "1" or "0"; calling it again replaces the earlier value.
     */
    public void setUsingMediaCodec(boolean using) {
        player.put("mediacodec", using ? "1" : "0");
    }

    public void setUsingMediaCodecAutoRotate(boolean using) {
        player.put("mediacodec-auto-rotate", using ? "1" : "0");
    }

    public void setMediaCodecHandleResolutionChange(boolean handle) {
        player.put("mediacodec-handle-resolution-change", handle ? "1" : "0");
    }
}
