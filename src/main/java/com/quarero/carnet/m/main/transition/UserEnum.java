/*
 * Enum names whose toString values are the keys AppTransition reads from the old CarNet
 * preferences.
 */
package com.quarero.carnet.m.main.transition;

public enum UserEnum {
    /** gender */
    GENDER,
    /** introduction */
    INTRODUCTION,
    /** logo_url */
    LOGO_URL,
    /** user_nick_name */
    USER_NICK_NAME,
    /** real name */
    REAL_NAME,
    /** user id */
    USER_ID,
    /** user name */
    USER_NAME,
    /** user token */
    USER_TOKEN
}
