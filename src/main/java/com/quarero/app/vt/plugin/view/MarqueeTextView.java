/*
 * A text view that always reports itself focused, so a marquee set on it keeps scrolling while
 * other views hold focus.
 */
package com.quarero.app.vt.plugin.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that scrolls as a marquee without needing focus.
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
