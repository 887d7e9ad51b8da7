/*
 * Binds a list of service package records to cards in a RecyclerView. onCreateViewHolder inflates
 * one card per holder, the holder looks up its child views once, and onBindViewHolder fills them
 * on every bind from the record at that position: the name, the package and service-period date
 * ranges, the card style for valid or pending packages, and a usage bar. The constructor stores
 * the caller's list itself rather than a copy, so later changes to that list show only after the
 * adapter is notified.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.PackageViewHolder> {


    /**
     * Backing data: its size is the item count and its order is the display order.
     */
    private List<ApiResponse.PackageDetail> packageList;
    private Context context;
    /**
     * Inflater supplied by the caller and used to build every card.
     */
    private LayoutInflater inflater;


    public PackageListAdapter(Context context, LayoutInflater layoutInflater,List<ApiResponse.PackageDetail> packageDetailList){
        this.context = context;
        packageList = packageDetailList;
        inflater = layoutInflater;
    }



    @Override
    public int getItemCount() {
        return packageList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {

        ApiResponse.PackageDetail packageDetail = packageList.get(position);

        // The pattern gives a four-digit year followed by two-digit month and day, separated by
        // slashes, in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

        // Each time field is a decimal string of epoch milliseconds, and Long.parseLong throws
        // NumberFormatException on anything else, null included.
        String packageExpiraDateStr = simpleDateFormat.format(new Date(Long.parseLong(packageDetail.packageExpirationTime)));
        String packageStarDateStr = simpleDateFormat.format(new Date(Long.parseLong(packageDetail.packageStartTime)));

        String periodExpiraDate = simpleDateFormat.format(new Date(Long.parseLong(packageDetail.endTime)));
        String periodStarDate = simpleDateFormat.format(new Date(Long.parseLong(packageDetail.startTime)));

        holder.titleView.setText(packageDetail.name);

        // Each range is shown as start-end, joined with a hyphen.
        holder.timeView.setText(String.format(Locale.getDefault(),"%s-%s",packageStarDateStr, packageExpiraDateStr));

        holder.periodTimeView.setText(String.format(Locale.getDefault(),"%s-%s",periodStarDate, periodExpiraDate));

        // Valid packages get the dark card and show their service period. Other packages get the
        // gray card and the not-yet-started text, and their period dates are hidden.
        if(packageDetail.valid){

            holder.cardLayout.setBackgroundResource(R.drawable.package_black_gradient_bg);
            holder.periodTimeView.setVisibility(View.VISIBLE);

            // Flow packets show a single validity label. Other service types show which period of
            // how many is current, so currentPeriod 2 and allPeriods 12 give period 2 of 12.
            if(packageDetail.serviceType.equals("FLOW_PACKET")){
                holder.periodView.setText("有效期");
            }else{
                holder.periodView.setText(String.format(Locale.getDefault(),"第%d/%d期有效期：",packageDetail.currentPeriod,packageDetail.allPeriods));
            }

        }else{
            holder.cardLayout.setBackgroundResource(R.drawable.package_gray_gradient_bg);
            holder.periodView.setText("服务期未开始，待生效");
            holder.periodTimeView.setVisibility(View.GONE);
        }


        // This is decided apart from validity, so a flow packet hides the package date range
        // whether or not it is valid. serviceType must be non-null here and above.
        if(packageDetail.serviceType.equals("FLOW_PACKET")){
            holder.timeView.setVisibility(View.GONE);
        }else{
            holder.timeView.setVisibility(View.VISIBLE);
        }

        // Usage percentage is computed in float and truncated by the int cast, so 30 used of 120
        // total gives 25.
        int process = (int)((packageDetail.flowUsageSize *100.0f)/packageDetail.flowTotalSize);
        holder.progressBar.setProgress(process);

        // Both sizes are truncated to whole numbers, so 10.7 of 100 shows as 10M/100M.
        holder.totalUseView.setText(String.format(Locale.getDefault(),"%dM/%dM",(int)packageDetail.flowUsageSize,(int)packageDetail.flowTotalSize));

    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.device_package_list_item,parent,false);
        return new PackageViewHolder(view);
    }


    public class PackageViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout cardLayout;  //卡片布局

        public TextView titleView; //套餐标题

        public TextView timeView; //套餐时间

        public  TextView periodView; //服务期

        public TextView periodTimeView; //服务期时间

        public ProgressBar progressBar;  //进度条

        public TextView totalUseView;  //已用流量/总流量

        /**
         * Each child view is looked up once per holder, so binding does not search the view tree
         * again.
         */
        public PackageViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_package_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_package_time);
            periodView = (TextView) itemView.findViewById(R.id.tv_period);
            periodTimeView = (TextView) itemView.findViewById(R.id.tv_period_time);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            totalUseView = (TextView) itemView.findViewById(R.id.tv_total_use);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemCard);

        }
    }
}
