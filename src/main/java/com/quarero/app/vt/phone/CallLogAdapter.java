/*
 * Feeds call-log entries into a list view, one row per entry showing the person's name and call
 * time. Rows are recycled through the view holder stored in each row's tag. bindView restyles
 * every field on each bind according to the call type: missed calls get the missed colour, and
 * only outgoing calls show the call icon.
 */
package com.quarero.app.vt.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.vt.phone.bean.CallLogInfo;

import java.util.List;

public class CallLogAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CallLogInfo> callLogs;

    public CallLogAdapter(Context context, List<CallLogInfo> callLogs) {
        this.context = context;
        inflater =  LayoutInflater.from(context);
        this.callLogs = callLogs;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return callLogs != null ? callLogs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return callLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogViewHolder holder;
        if (convertView == null) {
            // Inflates only when no recycled row is offered; the holder saved in the tag spares
            // repeated view lookups when rows are reused.
            convertView = inflater.inflate(R.layout.item_recent_call, null);
            holder = new CallLogViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvCallTime);
            holder.callIcon = (ImageView) convertView.findViewById(R.id.ivCallOut);
            convertView.setTag(holder);
        } else {
            holder = (CallLogViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    private void bindView(CallLogViewHolder holder, int position) {
        CallLogInfo callLog = callLogs.get(position);
        holder.nameText.setText(callLog.personName);
        holder.timeText.setText(callLog.callTime);

        // Every branch sets both the icon visibility and the name colour, because a recycled row
        // keeps whatever the previous entry left; for example, a row reused from an outgoing call
        // would otherwise keep its icon while showing a missed call.
        if (callLog.callType == CallLogInfo.CallType.missed) {
            holder.callIcon.setVisibility(View.INVISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.call_log_missed));
        } else if (callLog.callType == CallLogInfo.CallType.outgoing) {
            holder.callIcon.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.call_log_normal));
        } else {
            holder.callIcon.setVisibility(View.INVISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.call_log_normal));
        }
    }

    class CallLogViewHolder {
        TextView nameText;
        TextView timeText;
        ImageView callIcon;
    }
}
