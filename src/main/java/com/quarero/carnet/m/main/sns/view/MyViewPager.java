/*
 * Passes touch events to the standard ViewPager handling, but catches any IllegalArgumentException
 * it throws, prints the stack trace and reports the event as not handled instead of letting it
 * escape to the caller.
 */
package com.quarero.carnet.m.main.sns.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false here means the pager does not intercept, so the event goes on to the
			// child.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false reports this event as not consumed by the pager.
			return false;
		}
	}

}
