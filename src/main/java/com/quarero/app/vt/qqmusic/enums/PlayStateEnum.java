/*
 * Whether the player is playing or paused; Constant holds the current one.
 */
package com.quarero.app.vt.qqmusic.enums;

public enum PlayStateEnum {
    PLAY, PAUSE
}
