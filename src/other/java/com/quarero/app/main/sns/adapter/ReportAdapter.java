/*
 * Lists report reasons as a single-choice list, marking the row at selectedPosition with the
 * selected radio image and every other row with the unselected one. Rows are inflated once and
 * recycled through a holder in the tag, and each bind sets the icon and the reason's name.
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
import com.quarero.app.main.sns.dao.api.bean.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name: ReportAdapter
 * Description: 举报类型的适配器
 */

public class ReportAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Response.ReportInfo> reports = new ArrayList<>();
    /**
     * Starts at 0, so the first reason appears selected until this is changed; a value outside 0
     * to count-1 marks no row.
     */
    private int selectedPosition;

    public ReportAdapter(List<Response.ReportInfo> reports, Context context) {
        this.reports = reports;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Does not redraw by itself; the new selection appears only when the list rebinds, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder = null;
        String content = reports.get(position).name;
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

        // Both images are set explicitly because a recycled row may still show the other one.
        if (position == selectedPosition) {
            holder.radioIcon.setImageResource(R.drawable.report_radio_select);
        } else {
            holder.radioIcon.setImageResource(R.drawable.report_radio_unselect);
        }

        holder.contentText.setText(content);

        return convertView;
    }

    final class ReportViewHolder {
        public ImageView radioIcon;
        public TextView contentText;
    }
}
