/*
 * Three purposes, with no values or behaviour attached to the constants.
 */
package com.quarero.carnet.m.main.sns.constant;

/**
 * What an SMS verification code is asked for.
 */
public enum SmsType {
    REGISTER,
    PASSWORD_MAINTENANCE,
    BIND_PHONE_NO
}
