package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's search SDK: the address found at a point, with the places near it.
 */
public class RegeocodeAddress {
    private final String formatAddress;
    /**
     * Always empty here; the real address lists the places nearby.
     */
    private final List<PoiItem> pois = new ArrayList<>();

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
