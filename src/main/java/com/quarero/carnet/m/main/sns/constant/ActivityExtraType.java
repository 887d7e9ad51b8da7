/*
 * Declares just the two password-screen modes, with no values or behaviour attached.
 */
package com.quarero.carnet.m.main.sns.constant;

/**
 * The "type" extra of the password screen: the signed-out user forgot it, or the signed-in user
 * changes it.
 */
public enum ActivityExtraType {
    FORGET_PASSWORD,
    CHANGE_PASSWORD
}
