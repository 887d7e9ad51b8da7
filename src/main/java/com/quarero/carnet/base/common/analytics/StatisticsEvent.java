/*
 * Each constant's name() is the string logged, so renaming a constant changes the recorded event
 * name.
 */
package com.quarero.carnet.base.common.analytics;

/**
 * The pages whose opening and closing the oldest host counts, and its launch.
 */
public enum StatisticsEvent {
    APP_LAUNCH,
    ABOUT_IN,
    ABOUT_OUT,
    MESSAGE_IN,
    MESSAGE_OUT,
    DEVICEMANAGE_IN,
    DEVICEMANAGE_OUT,
    PECCANCYINQUIRY_IN,
    PECCANCYINQUIRY_OUT,
    USINGHELP_IN
}
