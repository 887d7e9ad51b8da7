/*
 * Renders a list of service-package records as cards in a RecyclerView. onCreateViewHolder
 * inflates one item layout per holder and caches its child views. onBindViewHolder turns the
 * record's epoch-millisecond strings into day dates, picks the card style and period label from
 * the valid flag and service type, and fills a usage bar. The adapter keeps the list it was given
 * and reads its size and entries directly on each bind.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PackageListAdapter
        extends RecyclerView.Adapter<PackageListAdapter.PackageViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so the item count and bound rows follow whatever the list
     * holds when RecyclerView asks.
     */
    private List<ApiResponse.PackageDetail> packages;
    private LayoutInflater inflater;

    public PackageListAdapter(Context context, LayoutInflater inflater,
                              List<ApiResponse.PackageDetail> serviceDetails) {
        this.context = context;
        this.packages = serviceDetails;
        this.inflater = inflater;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        ApiResponse.PackageDetail packageDetail = packages.get(position);
        // A fresh formatter per bind that formats in the device's default time zone, so the same
        // millisecond value can show a different day in another zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        // All four time fields must be epoch-millisecond numbers in decimal strings. A null or
        // non-numeric value throws here and the row is not bound.
        String expirationDate = dateFormat.format(new Date(Long.parseLong(packageDetail.packageExpirationTime)));
        String startTime = dateFormat.format(new Date(Long.parseLong(packageDetail.packageStartTime)));
        String endTime = dateFormat.format(new Date(Long.parseLong(packageDetail.endTime)));
        String periodStartDate = dateFormat.format(new Date(Long.parseLong(packageDetail.startTime)));

        holder.title.setText(packageDetail.name);
        // The top line spans package start to expiration, while the period line below spans the
        // current period's start to end.
        holder.time.setText(String.format(Locale.getDefault(), "%s-%s", startTime, expirationDate));
        holder.periodTime.setText(String.format(Locale.getDefault(), "%s-%s", periodStartDate, endTime));

        // Valid packages get the dark card and show the period range; others get the gray card, a
        // not-yet-effective message and a hidden period range.
        if (packageDetail.valid) {
            holder.card.setBackgroundResource(R.drawable.package_black_gradient_bg);
            holder.periodTime.setVisibility(View.VISIBLE);

            if (packageDetail.serviceType.equals("FLOW_PACKET")) {
                holder.period.setText("有效期");
            } else {
                // For example, currentPeriod 2 and allPeriods 12 produce 第2/12期有效期：.
                holder.period.setText(String.format(Locale.getDefault(), "第%d/%d期有效期：", packageDetail.currentPeriod, packageDetail.allPeriods));
            }
        } else {
            holder.card.setBackgroundResource(R.drawable.package_gray_gradient_bg);
            holder.period.setText("服务期未开始，待生效");
            holder.periodTime.setVisibility(View.GONE);
        }

        // Flow packets hide the top date range whatever their valid state; serviceType must be
        // non-null or equals throws.
        if(packageDetail.serviceType.equals("FLOW_PACKET")){
            holder.time.setVisibility(View.GONE);
        }else{
            holder.time.setVisibility(View.VISIBLE);
        }

        // A floating-point ratio truncated to a whole percent, so 250 used of 1000 gives 25. A
        // zero total gives a non-finite quotient, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        int progress = (int)(packageDetail.flowUsageSize * 100.0F / packageDetail.flowTotalSize);
        holder.progressBar.setProgress(progress);
        // Both sizes are truncated to whole numbers, so 250.7 of 1000 reads 250M/1000M.
        holder.totalUse.setText(String.format(Locale.getDefault(), "%dM/%dM", (int)(packageDetail.flowUsageSize), (int)(packageDetail.flowTotalSize)));
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the item view itself.
        View view = inflater.inflate(R.layout.device_package_list_item, parent, false);
        return new PackageViewHolder(view);
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets values.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView time;
        public TextView totalUse;
        public TextView period;
        public TextView periodTime;
        public ProgressBar progressBar;
        public RelativeLayout card;

        public PackageViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_package_title);
            time = itemView.findViewById(R.id.tv_package_time);
            period = itemView.findViewById(R.id.tv_period);
            periodTime = itemView.findViewById(R.id.tv_period_time);
            progressBar = itemView.findViewById(R.id.progressBar);
            totalUse = itemView.findViewById(R.id.tv_total_use);
            card = itemView.findViewById(R.id.rlItemCard);
        }
    }
}
