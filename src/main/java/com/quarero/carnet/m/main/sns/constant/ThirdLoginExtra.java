/*
 * Two key constants, with no values or behaviour attached to them.
 */
package com.quarero.carnet.m.main.sns.constant;

/**
 * Extras that name the third-party account a phone number is bound to.
 */
public enum ThirdLoginExtra {
    APP_TYPE,
    APP_UID
}
