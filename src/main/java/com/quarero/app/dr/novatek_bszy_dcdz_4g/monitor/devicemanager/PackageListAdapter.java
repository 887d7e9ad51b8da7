/*
 * Shows each data-package record from the API as a RecyclerView card with its name, its date
 * ranges, whether it is active, and how much data it has used. onCreateViewHolder inflates the
 * item layout with the inflater passed in, and PackageViewHolder looks up the card's views once
 * per row. onBindViewHolder then fills those views for each position. The list given to the
 * constructor is kept as given and read directly, so its current size is the item count.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.PackageViewHolder> {

    private Context context;
    private List<ApiResponse.PackageDetail> packages;
    private LayoutInflater inflater;

    /**
     * Looks up the item views once, so binding a recycled row does not search the view tree again.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView timeView;
        public TextView periodView;
        public TextView periodTimeView;

        public RelativeLayout cardLayout;
        public ProgressBar progressBar;
        public TextView totalUseView;

        public PackageViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_package_title);
            timeView = (TextView) view.findViewById(R.id.tv_package_time);
            periodView = (TextView) view.findViewById(R.id.tv_period);
            periodTimeView = (TextView) view.findViewById(R.id.tv_period_time);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            totalUseView = (TextView) view.findViewById(R.id.tv_total_use);
            cardLayout = (RelativeLayout) view.findViewById(R.id.rlItemCard);
        }
    }

    public PackageListAdapter(Context context, LayoutInflater inflater, List<ApiResponse.PackageDetail> packages) {
        this.context = context;
        this.packages = packages;
        this.inflater = inflater;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        ApiResponse.PackageDetail packageDetail = packages.get(position);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

        // The four times arrive as strings of epoch milliseconds; a value that is not numeric
        // makes Long.parseLong throw and stops the bind.
        String expiration = fmt.format(new Date(Long.parseLong(packageDetail.packageExpirationTime)));
        String start = fmt.format(new Date(Long.parseLong(packageDetail.packageStartTime)));
        String end_end = fmt.format(new Date(Long.parseLong(packageDetail.endTime)));
        String end_start = fmt.format(new Date(Long.parseLong(packageDetail.startTime)));

        holder.titleView.setText(packageDetail.name);
        holder.timeView.setText(String.format(Locale.getDefault(), "%s-%s", start, expiration));
        holder.periodTimeView.setText(String.format(Locale.getDefault(), "%s-%s", end_start, end_end));
        // Valid packages get the dark card and a period label; for any other service type the
        // label shows the current and total period numbers.
        if (packageDetail.valid) {
            holder.cardLayout.setBackgroundResource(R.drawable.package_black_gradient_bg);
            holder.periodTimeView.setVisibility(View.VISIBLE);
            if (packageDetail.serviceType.equals("FLOW_PACKET")) {
                holder.periodView.setText("有效期");
            } else {
                holder.periodView.setText(String.format(Locale.getDefault(), "第%d/%d期有效期：",
                        Integer.valueOf(packageDetail.currentPeriod), Integer.valueOf(packageDetail.allPeriods)));
            }
        } else {
            // Packages that are not yet valid get the grey card, a "not started, pending
            // activation" label and no period dates.
            holder.cardLayout.setBackgroundResource(R.drawable.package_gray_gradient_bg);
            holder.periodView.setText("服务期未开始，待生效");
            holder.periodTimeView.setVisibility(View.GONE);
        }
        // Flow packets hide the overall start-to-expiration range, so only the period line is
        // shown.
        if (packageDetail.serviceType.equals("FLOW_PACKET")) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
        }

        // The used/total ratio is computed in float and truncated to a whole percent, e.g. 250 of
        // 1000 gives 25.
        int progress = (int)(packageDetail.flowUsageSize * 100.0F / packageDetail.flowTotalSize);

        holder.progressBar.setProgress(progress);

        // Both sizes are cast to int, so any fractional megabytes are dropped from the label.
        holder.totalUseView.setText(String.format(Locale.getDefault(), "%dM/%dM", (int)packageDetail.flowUsageSize,
                (int)packageDetail.flowTotalSize));
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the view to RecyclerView while still
        // applying the parent's layout params.
        View view = inflater.inflate(R.layout.device_package_list_item, parent, false);
        return new PackageViewHolder(view);
    }

}
