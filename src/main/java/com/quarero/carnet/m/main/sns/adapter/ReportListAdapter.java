/*
 * Turns a list of report reasons into rows of CheckedTextView that show each reason's name and
 * check only the row at selectedPosition. The list is held by reference, so changes to it show on
 * the next redraw.
 */
package com.quarero.carnet.m.main.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;

import java.util.List;

/**
 * The report reasons, one checked: the first until another is chosen.
 */
public class ReportListAdapter extends BaseAdapter {
    private final List<Response.ReportInfo> reports;
    private final Context context;
    /**
     * Starts at 0, so the first reason is checked before any choice. A value outside the list,
     * such as -1, checks no row.
     */
    private int selectedPosition;

    public ReportListAdapter(List<Response.ReportInfo> reports, Context context) {
        this.reports = reports;
        this.context = context;
    }

    /**
     * Only stores the index. The check mark moves when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Response.ReportInfo getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered. The cast needs the root of
        // sns_old_report_item to be a CheckedTextView.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.sns_old_report_item, parent, false));
        view.setText(getItem(position).name);
        // Set on every bind, so a recycled row never keeps the check of the row it showed before.
        view.setChecked(position == selectedPosition);
        return view;
    }
}
