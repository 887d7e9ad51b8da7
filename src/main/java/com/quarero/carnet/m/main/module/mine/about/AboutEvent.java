/*
 * Holds a single flag for event subscribers; it is false until set.
 */
package com.quarero.carnet.m.main.module.mine.about;

/**
 * Posted when the about page was seen: whether the "mine" tab still shows its dot.
 */
public class AboutEvent {
    public boolean showDot;
}
