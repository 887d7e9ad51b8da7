/*
 * Adds only the two constructors to BaseViewPager, so all paging behaviour comes from that class.
 */
package com.quarero.carnet.m.main.lib.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quarero.carnet.m.main.common.custom.cycleview.BaseViewPager;

/**
 * The pager of the album screens: a ViewPager whose swiping can be switched off (setScrollable),
 * which BaseViewPager already is.
 */
public class HViewPager extends BaseViewPager {

    public HViewPager(Context context) {
        super(context);
    }

    public HViewPager(Context context, AttributeSet attrs) {
        // The two-argument constructor is the one layout inflation calls.
        super(context, attrs);
    }
}
