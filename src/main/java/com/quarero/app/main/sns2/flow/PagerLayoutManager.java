/*
 * Turns a vertical RecyclerView into a one-item-per-page pager and reports page changes to an
 * OnPageChangeListener. Attaching to a window hooks a PagerSnapHelper and a child-attach listener.
 * The first child to attach is reported as selected; after that, each time scrolling goes idle the
 * snapped view is compared with the stored page, and on a change the old page is unselected before
 * the new one is selected.
 */
package com.quarero.app.main.sns2.flow;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    private PagerSnapHelper snapHelper = new PagerSnapHelper();

    private int currentPosition;

    private OnPageChangeListener onPageChangeListener;

    private View currentView;

    public PagerLayoutManager(Context context) {
        super(context);
    }


    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        view.addOnChildAttachStateChangeListener(this);
        snapHelper.attachToRecyclerView(view);
        super.onAttachedToWindow(view);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // State 0 is idle, so selection is reported only after a swipe settles; e.g. going from
        // page 0 to 1 gives onPageUnSelected(0, old view) then onPageSelected(1, new view).
        if (state == 0) {
            View view = snapHelper.findSnapView(this);
            if (view != null && onPageChangeListener != null) {
                int position = getPosition(view);
                if (currentPosition != position) {
                    onPageChangeListener.onPageUnSelected(currentPosition, currentView);
                    onPageChangeListener.onPageSelected(position, view);
                    currentPosition = position;
                    currentView = view;
                }
            }
        }
        super.onScrollStateChanged(state);
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {

    }

    private boolean selectedReported = false;

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
        // The listener is used here without a null check, so it must be set before the first child
        // attaches; this call also seeds currentView for the first unselect.
        if (!selectedReported) {
            selectedReported = true;
            currentPosition = getPosition(view);
            currentView = view;
            onPageChangeListener.onPageSelected(currentPosition, view);
        }
    }
}
