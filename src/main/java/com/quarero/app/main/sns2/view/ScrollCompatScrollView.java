/*
 * ScrollView that, when its single child is taller than itself, tells its parent not to intercept
 * touches, so inside another scrolling container it keeps the drag gesture.
 */
package com.quarero.app.main.sns2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollCompatScrollView extends ScrollView {
    public ScrollCompatScrollView(Context context) {
        super(context);
    }

    public ScrollCompatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCompatScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollCompatScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With zero or several children, or content that fits, the parent's interception is left
        // alone and the normal ScrollView behaviour applies.
        if (getChildCount() == 1) {
            View child = getChildAt(0);
            if (child.getMeasuredHeight() > getHeight()) {
                // 内容可滚动时不让父布局拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
