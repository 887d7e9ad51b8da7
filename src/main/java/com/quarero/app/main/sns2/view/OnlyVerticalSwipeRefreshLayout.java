/*
 * Stops intercepting a gesture once it drifts sideways past the touch slop, so sideways swipes
 * stay with child views.
 */
package com.quarero.app.main.sns2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 支持仅垂直滑动
 */
public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {

  private int touchSlop;
  private float downX;
  private boolean horizontalLocked;

  public OnlyVerticalSwipeRefreshLayout(
      Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = MotionEvent.obtain(event).getX();
        // Each new gesture starts unlocked.
        horizontalLocked = false;
        break;
      case MotionEvent.ACTION_MOVE:
        float xDiff = Math.abs(event.getX() - downX);
        // Once locked, the rest of the gesture is never intercepted, even if it turns vertical.
        // For example, with a slop of 16 px, a 20 px sideways drift locks it.
        if (horizontalLocked || xDiff > touchSlop) {
          horizontalLocked = true;
          return false;
        }
        break;
    }
    return super.onInterceptTouchEvent(event);
  }
}
