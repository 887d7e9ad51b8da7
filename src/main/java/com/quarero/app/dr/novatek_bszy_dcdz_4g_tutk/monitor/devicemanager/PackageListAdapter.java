/*
 * Shows a list of data-package records as cards in a RecyclerView, one card per entry of the
 * constructor's list. onCreateViewHolder inflates a card and its holder looks up the views once.
 * onBindViewHolder then fills those views from the record at that position: it turns four
 * millisecond timestamp strings into dates, picks background, labels and visibility from the valid
 * flag and service type, and computes a usage percentage.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.PackageViewHolder> {

    /**
     * Kept by reference, not copied, and must be non-null because getItemCount calls size() on it
     * directly.
     */
    private List<ApiResponse.PackageDetail> packages;

    private Context context;
    private LayoutInflater inflater;

    public PackageListAdapter(Context context, LayoutInflater inflater, List<ApiResponse.PackageDetail> result) {
        this.context = context;
        this.packages = result;
        this.inflater = inflater;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder packageViewHolder, int position) {
        ApiResponse.PackageDetail info = packages.get(position);
        // Built on every bind. Dates are rendered in the device's default time zone.
        SimpleDateFormat formatType = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

        // Each string is parsed as epoch milliseconds; a null or non-numeric value makes
        // Long.parseLong throw NumberFormatException and aborts the bind.
        String packageEndTime = formatType.format(new Date(Long.parseLong(info.packageExpirationTime)));
        String packageStartTime = formatType.format(new Date(Long.parseLong(info.packageStartTime)));
        String endTime = formatType.format(new Date(Long.parseLong(info.endTime)));
        String startTime = formatType.format(new Date(Long.parseLong(info.startTime)));

        packageViewHolder.title.setText(info.name);
        packageViewHolder.time.setText(String.format(Locale.getDefault(), "%s-%s", packageStartTime, packageEndTime));
        packageViewHolder.periodTime.setText(String.format(Locale.getDefault(), "%s-%s", startTime, endTime));
        // Valid records get the dark card and show their period dates; the else branch greys the
        // card, puts a pending-service label in the period slot and hides the period dates.
        if (info.valid) {
            packageViewHolder.cardLayout.setBackgroundResource(R.drawable.package_black_gradient_bg);
            packageViewHolder.periodTime.setVisibility(View.VISIBLE);
            // Flow packets get a fixed label; other types show the period numbers, e.g.
            // currentPeriod 2 and allPeriods 12 fill the format as 2/12.
            if (info.serviceType.equals("FLOW_PACKET")) {
                packageViewHolder.period.setText("有效期");
            } else {
                packageViewHolder.period.setText(String.format(Locale.getDefault(), "第%d/%d期有效期：", info.currentPeriod, info.allPeriods));
            }
        } else {
            packageViewHolder.cardLayout.setBackgroundResource(R.drawable.package_gray_gradient_bg);
            packageViewHolder.period.setText("服务期未开始，待生效");
            packageViewHolder.periodTime.setVisibility(View.GONE);
        }

        // Runs for valid and invalid records alike, so flow packets never show the package
        // start–end row.
        if (info.serviceType.equals("FLOW_PACKET")) {
            packageViewHolder.time.setVisibility(View.GONE);
        } else {
            packageViewHolder.time.setVisibility(View.VISIBLE);
        }

        // Float division truncated toward zero, e.g. 250 used of 1000 gives 25.0 and progress 25;
        // a zero total yields NaN or Infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        int progress = (int) (info.flowUsageSize * 100.0F / info.flowTotalSize);

        packageViewHolder.progressBar.setProgress(progress);
        packageViewHolder.totalUse.setText(String.format(Locale.getDefault(), "%dM/%dM", (int) info.flowUsageSize, (int) info.flowTotalSize));
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item itself; the parent is still
        // passed so the item's layout params resolve.
        View view = inflater.inflate(R.layout.device_package_list_item, viewGroup, false);

        return new PackageViewHolder(view);
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView time;

        public TextView period;
        public TextView periodTime;

        public ProgressBar progressBar;

        public TextView totalUse;

        public RelativeLayout cardLayout;

        public PackageViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_package_title);
            time = view.findViewById(R.id.tv_package_time);
            period = view.findViewById(R.id.tv_period);
            periodTime = view.findViewById(R.id.tv_period_time);
            progressBar = view.findViewById(R.id.progressBar);
            totalUse = view.findViewById(R.id.tv_total_use);
            cardLayout = view.findViewById(R.id.rlItemCard);
        }
    }
}
