/*
 * A plain RecyclerView subclass with only the code constructor, so it can be created in code but
 * not inflated from XML, which needs a (Context, AttributeSet) constructor.
 */
package com.quarero.app.main.sns2.flow;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The page list inside VideoPlayRecyclerView. It scrolls vertically only, so it leaves mostly
 * horizontal moves to its children, and the parent takes over at either end for its overscroll.
 */
public class NestRecyclerView extends RecyclerView {

    public NestRecyclerView(Context context) {
        super(context);
    }
}
