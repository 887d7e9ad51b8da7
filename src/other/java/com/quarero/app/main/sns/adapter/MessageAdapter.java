/*
 * Shows MessageItem entries in a ListView, one row per item with an icon, type, time, text and an
 * unread dot. getView inflates a row only when none is recycled and keeps its child views in a
 * holder stored in the row tag. It then binds every field of the current item, so a recycled row
 * keeps nothing from the item it showed before.
 */
package com.quarero.app.main.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.entity.MessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name: MessageAdapter
 * Description: 牵友简讯适配器
 */

public class MessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The empty list is replaced by the constructor argument, which is kept by reference, so
     * changes made by the caller show after the adapter is notified.
     */
    private List<MessageItem> messages = new ArrayList<>();

    public MessageAdapter(List<MessageItem> messages, Context context) {
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;
        MessageItem messageItem = messages.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sns_msg_item, null);
            holder = new MessageViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.timeText = convertView.findViewById(R.id.tv_time);
            holder.msgText = convertView.findViewById(R.id.tv_msg);
            holder.dotView = convertView.findViewById(R.id.ivMessageDot);
            holder.typeText = convertView.findViewById(R.id.tvType);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        // The background is applied on each bind, whether the row is new or recycled.
        convertView.setBackgroundResource(R.drawable.sns_msg_item_selector);
        holder.icon.setImageResource(messageItem.drawableId);
        holder.typeText.setText(messageItem.typeId);
        holder.timeText.setText(messageItem.time);
        holder.msgText.setText(messageItem.msg);
        // Unread rows show the dot. Read rows use INVISIBLE rather than GONE, so the dot still
        // takes its space and the text does not shift between read and unread rows.
        if (messageItem.isRead) {
            holder.dotView.setVisibility(View.INVISIBLE);
        } else {
            holder.dotView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    final class MessageViewHolder {
        public ImageView icon;
        public ImageView dotView;
        public TextView typeText;
        public TextView timeText;
        public TextView msgText;
    }
}
