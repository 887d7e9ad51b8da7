package com.amap.api.services.core;

/**
 * Stand-in for AMap's search SDK (needs AMap's servers): a failed search call; the codes are the
 * rCode values the listeners get.
 */
public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The search service could not be reached. */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1804;

    public AMapException(String message) {
        super(message);
    }
}
