/*
 * Connection kinds a network check can report, including having none.
 */
package com.quarero.app.vt.qqmusic.enums;

public enum NetworkEnum {
    WIFI, MOBILE, OTHER, NO_NETWORK
}
