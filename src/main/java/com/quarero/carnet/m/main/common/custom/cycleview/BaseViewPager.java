/*
 * A ViewPager whose touch interception can be switched off; CycleViewPager turns it back on once
 * its own pager comes to rest.
 */
package com.quarero.carnet.m.main.common.custom.cycleview;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {
    private boolean scrollable = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While scrollable is false this pager never intercepts a gesture, so the gesture stays
        // with the child views.
        if (scrollable)
            return super.onInterceptTouchEvent(ev);
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
