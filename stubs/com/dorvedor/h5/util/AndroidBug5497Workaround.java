package com.dorvedor.h5.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Stand-in for the Live800 chat SDK (not served by a registry): in a full-screen window the
 * content does not shrink for the soft keyboard, so its height is set to the visible part.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int usedHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                int height = visible.bottom;
                if (height != usedHeight) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.height = height;
                    child.requestLayout();
                    usedHeight = height;
                }
            }
        });
    }
}
