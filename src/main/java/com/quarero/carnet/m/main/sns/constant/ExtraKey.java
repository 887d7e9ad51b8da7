/*
 * Holds a single key constant, with no value or behaviour attached.
 */
package com.quarero.carnet.m.main.sns.constant;

/**
 * Extras of the forum screens.
 */
public enum ExtraKey {
    USER_ID
}
