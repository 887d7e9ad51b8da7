/*
 * Static, unsynchronized fields that any class can read and reassign; the play mode starts as
 * ORDER, while the play state stays null until something first assigns it.
 */
package com.quarero.app.vt.qqmusic.constant;

import com.quarero.app.vt.qqmusic.enums.PlayModeEnum;
import com.quarero.app.vt.qqmusic.enums.PlayStateEnum;

/**
 * Player state shared by the music screen, the player and its service.
 */
public class Constant {
    public static PlayModeEnum playModeEnum = PlayModeEnum.ORDER;
    public static PlayStateEnum playStateEnum;
    /**
     * True until the user agrees to play radio over mobile data.
     */
    public static boolean FIRST_ASK_NETWORK = true;
}
