/*
 * Event object whose single flag carries the refresh request.
 */
package com.quarero.carnet.m.main.module.homepage.bean;

/**
 * Posted when new messages arrived: the home page shows them again.
 */
public class HomepageRefreshEvent {
    public boolean refresh;
}
