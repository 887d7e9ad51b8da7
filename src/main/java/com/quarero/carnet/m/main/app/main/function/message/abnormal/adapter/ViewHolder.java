/*
 * Holds the views of one list item for adapters. get inflates a layout once, tags the root view
 * with the new holder and, when that view comes back for recycling, returns the holder from the
 * tag. findView caches child lookups by id in a SparseArray, so each id is searched with
 * findViewById once per holder.
 */
package com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {

    private View convertView;

    private final SparseArray<View> views;

    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                 int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // layoutId is ignored on reuse, so a recycled view must have been built from the same
            // layout.
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getRootView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong T fails with a ClassCastException where the caller
        // assigns the result.
        return (T) view;
    }

    /**
     * Returns this so several setText calls can be chained.
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }
}
