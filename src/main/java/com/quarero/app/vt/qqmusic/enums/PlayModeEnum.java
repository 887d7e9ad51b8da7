/*
 * Play modes for the player; Constant starts with ORDER.
 */
package com.quarero.app.vt.qqmusic.enums;

public enum PlayModeEnum {
    ORDER, SINGLE_CYCLE, SHUFFLE
}
