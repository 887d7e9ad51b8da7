/*
 * Lists report reasons as rows with a radio icon and a name, and marks the row at curItem as
 * selected. Rows reuse their views through a holder kept in the tag, and the list given to the
 * constructor is the one read by count, item and view lookups.
 */
package com.quarero.app.main.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.R;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseAdapter {

	private List<Response.ReportInfo> items = new ArrayList<>();

	private LayoutInflater inflater; // 视图容器

	private Context context;

	/**
	 * Defaults to 0, so the first row is shown selected until setCurItem is called.
	 */
	private int curItem;

	public ReportAdapter(List<Response.ReportInfo> list, Context context) {
		this.items = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String name = items.get(position).name;

		ReportViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.sns_report_content_item, null);
			holder = new ReportViewHolder();
			holder.radioIcon = convertView.findViewById(R.id.iv_radio);
			holder.contentText = convertView.findViewById(R.id.tv_content);

			convertView.setTag(holder);
		} else {
			holder = (ReportViewHolder) convertView.getTag();
		}

		convertView.setBackgroundResource(R.drawable.sns_msg_item_selector);

		// Every row sets its radio image on each bind, so a recycled view drops its old selection
		// mark.
		if(position == curItem){
			holder.radioIcon.setImageResource(R.drawable.report_radio_select);
		}
		else{
			holder.radioIcon.setImageResource(R.drawable.report_radio_unselect);
		}

		holder.contentText.setText(name);
		return convertView;
	}


	public final class ReportViewHolder {
		public ImageView radioIcon;
		public TextView contentText;
	}

	/**
	 * Only stores the position. Rows change only after the caller refreshes the list, for example
	 * with notifyDataSetChanged.
	 */
	public void setCurItem(int pos){
		curItem = pos;
	}
}
