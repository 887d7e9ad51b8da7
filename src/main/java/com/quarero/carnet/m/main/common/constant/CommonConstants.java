/*
 * Timing and intent-extra keys shared by the account screens; each group of names points at one
 * value, so any spelling reads the same constant.
 */
package com.quarero.carnet.m.main.common.constant;

/**
 * Values the oldest account screens share: how long a new verification code must be waited for,
 * and the nick-name extra.
 */
public class CommonConstants {
    /**
     * 60 * 1000 is 60,000 ms, one minute; the two aliases below copy it, so changing it changes
     * all three.
     */
    public static final long VERIFY_CODE_COUNTDOWN_MILLIS = 60 * 1000;
    public static final long SMS_COUNTDOWN_MILLIS = VERIFY_CODE_COUNTDOWN_MILLIS;
    public static final long COUNT_DOWN_MILLIS = VERIFY_CODE_COUNTDOWN_MILLIS;
    public static final String EXTRA_NICK_NAME = "NICK_NAME";
    public static final String NICK_NAME = EXTRA_NICK_NAME;
}
