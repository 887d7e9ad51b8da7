package com.quarero.app.main.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.sns.entity.MessageItem;
import com.quarero.carnet.m.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list rows with a type, time, text, icon and unread dot.
 */
public class MessageAdapter extends BaseAdapter {

	private List<MessageItem> messages = new ArrayList<>();

	private LayoutInflater inflater; // 视图容器

	private Context context;

	/**
	 * Keeps the caller's list by reference, so the field's initial empty list is replaced right
	 * away.
	 */
	public MessageAdapter(List<MessageItem> list, Context context) {
		this.messages = list;
		inflater = LayoutInflater.from(context);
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

		MessageItem messageData = messages.get(position);

		MessageViewHolder holder;

		if (convertView == null) {

			// Inflated with no parent, so the root's layout params from the item XML are not
			// applied.
			convertView = inflater.inflate(R.layout.sns_msg_item, null);
			holder = new MessageViewHolder();
			holder.icon = convertView.findViewById(com.quarero.carnet.m.main.R.id.iv_icon);
			holder.timeText = convertView.findViewById(R.id.tv_time);
			holder.msgText = convertView.findViewById(R.id.tv_msg);
			holder.dotImage = convertView.findViewById(R.id.ivMessageDot);
			holder.typeText = convertView.findViewById(R.id.tvType);

			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		// The background is set again on every bind, including for recycled rows.
		convertView.setBackgroundResource(R.drawable.sns_msg_item_selector);

		// drawableId is used directly as a drawable resource id.
		holder.icon.setImageResource(messageData.drawableId);
		holder.typeText.setText(messageData.typeId);
		holder.timeText.setText(messageData.time);
		holder.msgText.setText(messageData.msg);

		// Read items use INVISIBLE instead of GONE, so the dot keeps its space and the row layout
		// does not shift.
		if (messageData.isRead) {
			holder.dotImage.setVisibility(View.INVISIBLE);
		} else {
			holder.dotImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}


	public final class MessageViewHolder {
		public ImageView icon;
		public TextView timeText;
		public TextView msgText;
		public ImageView dotImage;
		public TextView typeText;
	}
}
