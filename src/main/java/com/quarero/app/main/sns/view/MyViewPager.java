/*
 * A ViewPager that catches IllegalArgumentException thrown by the base class's touch handling,
 * prints the stack trace, and then reports the event as not consumed instead of crashing.
 */
package com.quarero.app.main.sns.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @description: 自定义ViewPager
 */
public class MyViewPager extends ViewPager{

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchEvent = false;
        try {
            touchEvent = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return touchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // After a caught exception this returns false, so the pager does not take the gesture and
        // the child views keep receiving it.
        boolean interceptTouchEvent = false;
        try {
            interceptTouchEvent = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return interceptTouchEvent;
    }
}
