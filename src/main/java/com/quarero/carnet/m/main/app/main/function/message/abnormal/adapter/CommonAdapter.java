/*
 * Answers the BaseAdapter calls from a context, an inflater, the list and a layout id. Count and
 * items come straight from the list. getView asks ViewHolder.get for a holder, hands the holder
 * and the item to the subclass's convert, and returns the holder's root view.
 */
package com.quarero.carnet.m.main.app.main.function.message.abnormal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter that reuses row views. Subclasses only fill a row in convert. The list is held as
 * given, so changes to it show after notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    /**
     * layoutId is final, so every row uses the same layout.
     */
    protected final int layoutId;

    /**
     * 构造函数.
     *
     * @param context  上下文.
     * @param items    数据集合.
     * @param layoutId 布局id.
     */
    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        // The inflater is built from the same context and exposed as a protected field for
        // subclasses.
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // items must be non-null, or this throws.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // position must be between 0 and getCount() - 1, or List.get throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the list recycles a row, the holder comes from its tag and no new layout is
        // inflated.
        ViewHolder h = obtainHolder(position, convertView, parent);
        // convert must set every view it uses on each call, because a recycled row still shows the
        // values of the item it held before.
        convert(h, getItem(position));
        // The holder's root is returned, and this is the view the list later passes back as
        // convertView.
        return h.getRootView();
    }

    public abstract void convert(ViewHolder holder, T item);

    private ViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

}
