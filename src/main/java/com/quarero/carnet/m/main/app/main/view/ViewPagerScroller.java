/*
 * Replaces a ViewPager's internal Scroller, so every page change animates over scrollDuration
 * milliseconds whether the pager or a caller asked for it. Both startScroll overloads ignore any
 * duration they are given. setViewPagerScroll installs the instance into a pager by reflection.
 */
package com.quarero.carnet.m.main.app.main.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Scroller that gives a ViewPager's page changes a fixed duration.
 */
public class ViewPagerScroller extends Scroller {

    /**
     * In milliseconds, and 250 until setScrollDuration changes it. The value is read at each
     * scroll, so a change applies from the next page change.
     */
    private int scrollDuration = 250;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    /**
     * Puts this scroller into the pager in place of its own.
     */
    public void setViewPagerScroll(ViewPager viewPager) {
        try {
            // Writes the pager's private field by name. If the field is missing or can't be set,
            // the exception is printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
