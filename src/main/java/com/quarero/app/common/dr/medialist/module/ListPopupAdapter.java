/*
 * Feeds a list of ListPopupItem entries to an Android list view, inflating one text row per entry.
 * Each row's view holder is stored in the row's tag so recycled rows skip the findViewById
 * lookups. Item ids come from the entries themselves rather than from row positions.
 */
package com.quarero.app.common.dr.medialist.module;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.app.common.dr.R;

import java.util.List;

public class ListPopupAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, not copied, and the count and rows read it on every call.
     */
    private List<ListPopupItem> items;

    public ListPopupAdapter(List<ListPopupItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListPopupItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the entry's own id rather than the position, so a click handler can tell which
        // action was chosen even if the order changes.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListPopupViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_item_list, null);
            holder = new ListPopupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ListPopupViewHolder) view.getTag();
        }
        // Only the first row has its divider set to GONE, so the popup starts without a separator
        // line.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        }
        holder.text.setText(getItem(position).getTitle());
        return view;
    }

    public static class ListPopupViewHolder {
        public View divider;
        public TextView text;

        public ListPopupViewHolder(View itemView) {
            divider = itemView.findViewById(R.id.pop_divider);
            text = (TextView) itemView.findViewById(R.id.pop_text);
        }
    }
}
