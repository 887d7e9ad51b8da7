/*
 * Pairs the notice list with a parallel boolean array of checked states indexed by position. The
 * array starts empty and is sized only by resetSelection, so that must run whenever the notice
 * list is filled or changes. Every selection change calls notifyDataSetChanged so rows redraw
 * their check boxes.
 */
package com.quarero.carnet.m.main.module.message.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.module.message.notice.model.NoticeItem;

import java.util.LinkedList;
import java.util.List;

/**
 * The notices with a check box each; getSelected gives the checked ones in list order.
 */
public class NoticeEditAdapter extends BaseAdapter {
    private final Context context;
    private final List<NoticeItem> notices;
    /**
     * Index i holds the state of notices.get(i); the initial length is zero.
     */
    private boolean[] checked = new boolean[0];

    public NoticeEditAdapter(Context context, List<NoticeItem> notices) {
        this.context = context;
        this.notices = notices;
    }

    public void resetSelection() {
        // Sizes the array to the current list with all entries unchecked.
        checked = new boolean[notices.size()];
        notifyDataSetChanged();
    }

    public void clearSelected() {
        resetSelection();
    }

    public void toggleSelection(int position) {
        // Throws ArrayIndexOutOfBoundsException for a position past the array, which happens if
        // resetSelection has not run since the list grew.
        checked[position] = !checked[position];
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Fills only the existing slots; on the empty initial array it does nothing.
        java.util.Arrays.fill(checked, true);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        java.util.Arrays.fill(checked, false);
        notifyDataSetChanged();
    }

    public LinkedList<NoticeItem> getSelected() {
        LinkedList<NoticeItem> selected = new LinkedList<>();
        // Bounded by both sizes, so a list and array out of step never throw here.
        for (int i = 0; i < checked.length && i < notices.size(); i++) {
            if (checked[i]) {
                selected.add(notices.get(i));
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public NoticeItem getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the notice's own id, not its position.
        return notices.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_notice_edit, parent, false);
        NoticeItem notice = getItem(position);
        ((CheckBox) view.findViewById(R.id.cbNotice)).setChecked(position < checked.length && checked[position]);
        ((TextView) view.findViewById(R.id.tvNoticeTitle)).setText(notice.title);
        ((TextView) view.findViewById(R.id.tvNoticeDate)).setText(notice.date);
        return view;
    }
}
