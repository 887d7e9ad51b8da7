/*
 * Shows a list of package details in RecyclerView rows. onCreateViewHolder inflates each row, and
 * PackageViewHolder looks up its child views once. onBindViewHolder turns the millisecond
 * timestamp strings into yyyy/MM/dd ranges. It picks the background and the period label from the
 * valid flag and the service type. It shows data usage as a percentage bar and as "usedM/totalM"
 * text. The adapter keeps the caller's list reference, so the list must not be null.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.PackageViewHolder>{

    private List<ApiResponse.PackageDetail> packages;
    private Context context;
    private LayoutInflater inflater;

    public PackageListAdapter (Context cont, LayoutInflater inflater, List<ApiResponse.PackageDetail> packageList) {
        context = cont;
        packages = packageList;
        this.inflater = inflater;
    }


    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        ApiResponse.PackageDetail proData = packages.get(position);

        // A new formatter is built on every bind. Locale.CHINA fixes the pattern's output style,
        // but the time zone used is still the device default.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

        // Each timestamp field must hold a decimal count of epoch milliseconds. A null or
        // non-numeric value makes Long.parseLong throw, and the bind fails.
        String pakEndDate = format.format(new Date(Long.parseLong(proData.packageExpirationTime)));
        String pakStartDate = format.format(new Date(Long.parseLong(proData.packageStartTime)));
        String endDate = format.format(new Date(Long.parseLong(proData.endTime)));
        String startDate = format.format(new Date(Long.parseLong(proData.startTime)));


        holder.titleView.setText(proData.name);
        // The result is two dates joined by a hyphen, giving start-end for the whole package.
        holder.timeView.setText(String.format(Locale.getDefault(), "%s-%s", pakStartDate, pakEndDate));
        holder.periodTimeView.setText(String.format(Locale.getDefault(), "%s-%s", startDate, endDate));

        // Valid packages get the dark background and show their period dates. Any other package
        // gets the gray background, a "not yet in effect" label, and hides its period dates.
        if(proData.valid) {
            holder.itemCardView.setBackgroundResource(R.drawable.package_black_gradient_bg);
            holder.periodTimeView.setVisibility(View.VISIBLE);
            // For a valid flow package the label is plain. Other types show the current and total
            // period counts: currentPeriod 2 and allPeriods 12 give "第2/12期有效期：".
            if(proData.serviceType.equals("FLOW_PACKET")) {
                holder.periodView.setText("有效期");
            } else {
                holder.periodView.setText(String.format(Locale.getDefault(), "第%d/%d期有效期：", proData.currentPeriod, proData.allPeriods));
            }

        } else {
            holder.itemCardView.setBackgroundResource(R.drawable.package_gray_gradient_bg);
            holder.periodView.setText("服务期未开始，待生效");
            holder.periodTimeView.setVisibility(View.GONE);
        }

        // Flow packages hide the overall package date range whatever their validity. Other types
        // show it, so a recycled row must always reset this visibility.
        if(proData.serviceType.equals("FLOW_PACKET")) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
        }

        // The percentage is computed in float before truncating. For example, usage 250 and total
        // 1000 give 25000/1000 = 25. If the total is zero, the float result is Infinity or NaN,
        // and the int cast turns that into Integer.MAX_VALUE or 0.
        int progress = (int) ( (proData.flowUsageSize*100.0F) / proData.flowTotalSize );
        holder.progressView.setProgress(progress);
        // The int casts truncate toward zero before the values are printed with an M suffix.
        holder.totalUseView.setText(String.format(Locale.getDefault(), "%dM/%dM", (int)proData.flowUsageSize, (int)proData.flowTotalSize));

    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned row itself.
        View view = inflater.inflate(R.layout.device_package_list_item, parent, false);

        return new PackageViewHolder(view);
    }

    /**
     * Each inflated row gets one holder, and its fields are reused on every rebind of that row.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView timeView;
        public TextView periodView;
        public TextView periodTimeView;
        public ProgressBar progressView;
        public TextView totalUseView;
        public RelativeLayout itemCardView;


        public PackageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_package_title);
            timeView = itemView.findViewById(R.id.tv_package_time);
            periodView = itemView.findViewById(R.id.tv_period);
            periodTimeView = itemView.findViewById(R.id.tv_period_time);
            progressView = itemView.findViewById(R.id.progressBar);
            totalUseView = itemView.findViewById(R.id.tv_total_use);
            itemCardView = itemView.findViewById(R.id.rlItemCard);
        }
    }
}
