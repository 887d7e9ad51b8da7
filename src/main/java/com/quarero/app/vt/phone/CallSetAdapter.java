/*
 * Shows call-set slots as list rows, each with a 1-based order label and the stored person's name.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, and bindHolder fills
 * it in. The adapter keeps the caller's list reference rather than a copy, so the caller's edits
 * appear after notifyDataSetChanged.
 */
package com.quarero.app.vt.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.app.vt.phone.bean.CallSetInfo;

import java.util.List;

public class CallSetAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<CallSetInfo> infos;

    public CallSetAdapter(Context context, List<CallSetInfo> callSetList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.infos = callSetList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return infos != null ? infos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_call_set, null);

            holder = new ViewHolder();
            holder.orderView = (TextView) convertView.findViewById(R.id.tvOrder);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);

            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindHolder(holder, position);
        return convertView;
    }

    private void bindHolder(ViewHolder holder, int position) {
        // The label is position plus one, so position 0 shows as 1, matching the fragment's
        // 1-based order.
        String orderText = String.format(context.getString(R.string.number),
                position + 1);
        holder.orderView.setText(orderText);

        CallSetInfo info = infos.get(position);
        // Empty slots get a blank name so a recycled row drops the text of the entry it showed
        // before.
        if (info.isEmpty) {
            holder.nameView.setText("");
        } else {
            holder.nameView.setText(info.personName);
        }
    }

    class ViewHolder {
        TextView orderView;
        TextView nameView;
    }
}
