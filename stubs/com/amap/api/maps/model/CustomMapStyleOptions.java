package com.amap.api.maps.model;

/**
 * Stand-in for AMap's map SDK (renders natively): a custom map style, kept but not drawn.
 */
public class CustomMapStyleOptions {
    boolean enable;
    byte[] styleData;
    byte[] styleExtraData;

    public CustomMapStyleOptions setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public CustomMapStyleOptions setStyleData(byte[] data) {
        styleData = data;
        return this;
    }

    public CustomMapStyleOptions setStyleExtraData(byte[] data) {
        styleExtraData = data;
        return this;
    }
}
