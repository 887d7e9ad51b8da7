package com.lsjwzh.widget.text;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for lsjwzh's FastTextView (a TextView that lays out its text ahead of drawing; not
 * served by any registry): a plain TextView with the members the forum calls.
 */
public class FastTextView extends TextView {

    public FastTextView(Context context) {
        super(context);
    }

    public FastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The laid-out text, or null before the first layout pass.
     */
    public Layout getTextLayout() {
        return getLayout();
    }

    /**
     * Takes the values of the android:ellipsize attribute: 1 start, 2 middle, 3 end, 4 marquee;
     * any other value turns ellipsizing off.
     */
    public void setEllipsize(int where) {
        switch (where) {
            case 1:
                setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 3:
                setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 4:
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
            default:
                setEllipsize((TextUtils.TruncateAt) null);
                break;
        }
    }
}
