/*
 * Binds each device binding to a row that shows its name, serial number and online state, and
 * turns the row's controls into actions: rename through a dialog and a server request, open the
 * SIM change screen, or open the unbind screen for a result. The item list is the activity's own
 * list, shared by reference. setOnline replaces the online map wholesale. Both are read at bind
 * time, so callers refresh by calling notifyDataSetChanged. The adapter assumes its context is the
 * DeviceListActivity and casts it to start the unbind screen and to reload the list after a
 * rename.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.lib.common.dialog.DrWifiSettingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private Context context;
    private List<ApiResponse.BindingItem> bindingItems;
    private LayoutInflater inflater;
    /**
     * A separate dialog from the activity's, created eagerly in the constructor and used only by
     * the rename request.
     */
    private TimaLoadingDialog loadingDialog;
    /**
     * Serial number to online flag; starts empty so rows show no status until setOnline supplies a
     * map.
     */
    private HashMap<String, Boolean> onlineStatus = new HashMap<>();

    public DeviceListAdapter(Context context, LayoutInflater inflater, List<ApiResponse.BindingItem> bindingItems) {
        this.context = context;
        this.bindingItems = bindingItems;
        this.inflater = inflater;
        loadingDialog = new TimaLoadingDialog(this.context);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.device_content, parent, false);
        return new DeviceViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return bindingItems.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDeviceName;
        public TextView tvDeviceImei;
        public RelativeLayout rlChangeSim;
        public TextView tvChangeSim;
        public RelativeLayout rlUnbind;
        public TextView tvUnbind;
        public TextView tvOnline;
        public ImageView ivOnline;
        public RelativeLayout rlDeviceName;


        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            tvDeviceImei = itemView.findViewById(R.id.tv_device_imei);
            rlChangeSim = itemView.findViewById(R.id.rl_change_sim);
            tvChangeSim = itemView.findViewById(R.id.tv_change_sim);
            rlUnbind = itemView.findViewById(R.id.rl_unbind);
            tvUnbind = itemView.findViewById(R.id.tv_unbind);
            tvOnline = itemView.findViewById(R.id.tv_online);
            ivOnline = itemView.findViewById(R.id.iv_online);
            rlDeviceName = itemView.findViewById(R.id.rl_device_name);
            // Decided once per holder, since it depends only on the app's code and not on the
            // bound item.
            rlChangeSim.setVisibility(isSimSupported()? View.VISIBLE : View.GONE);
        }
    }

    //是否支持电话卡更换
    private boolean isSimSupported() {
        // Matches by substring, not equality: the check passes whenever the app code appears
        // anywhere inside this product string.
        String product = "1098";
        String code = DRApplication.code();
        if (product.contains(code)) {
            return true;
        } else {
            return false;
        }
    }

    //重命名后台请求
    private void sendRenameRequest(final String name, String mImei) {
        // On success the activity reloads the list with first=false, which refreshes the names
        // without repeating the payment and online checks; failures are handed to ApiErrorKit.
        ApiRequest.RenameDevice request = new ApiRequest.RenameDevice();
        request.deviceName = name;
        request.deviceSeriesNo = mImei;
        Api.getInstance().renameDevice(request, new ApiNewListener<ApiResponse.RenameDevice>() {
            @Override
            public void onSuccess(ApiResponse.RenameDevice response) {
                loadingDialog.dismiss();
                ToastUtils.showToast(context, R.string.toast_rename_success);
                ((DeviceListActivity) context).getDeviceList(false);


            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                loadingDialog.dismiss();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
                loadingDialog.show();
            }
        });
    }

    //设备重命名
    private void showRenameDialog(String oldName, final String mImei) {
        // The cancel button just closes the dialog; the modify button keeps it open with a toast
        // on empty input, and otherwise sends the rename and closes it. Input is capped at 10
        // characters.
        DrWifiSettingDialog renameDialog = new DrWifiSettingDialog(context, context.getString(R.string.button_rename), oldName, context.getString(R.string.device), null,
                context.getString(R.string.dialog_cancel), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, String value) {
                dialogInterface.dismiss();
            }
        }, context.getString(R.string.dialog_modify), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, String value) {
                if (TextUtils.isEmpty(value)) {
                    ToastUtils.showToast(context,R.string.toast_device_name);
                    return;
                }
                sendRenameRequest(value,mImei);
                dialogInterface.dismiss();
            }
        });
        renameDialog.setEditMaxLength(10);
        renameDialog.show();
    }

    /**
     * Replaces rather than merges the map, so only serials in the latest map show a status;
     * callers must notify the adapter afterwards.
     */
    public void setOnline(HashMap<String,Boolean> map){
        this.onlineStatus = map;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        final ApiResponse.BindingItem bindingItem = bindingItems.get(position);
        holder.tvDeviceName.setText(bindingItem.deviceName);
        holder.tvDeviceImei.setText(bindingItem.deviceSeriesNo);
        // Listeners are re-created on every bind so each one captures the item currently shown in
        // this recycled row.
        holder.rlDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(bindingItem.deviceName,bindingItem.deviceSeriesNo);
            }
        });
        holder.tvChangeSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the SIM change flow without asking for a result, so returning from it
                // does not refresh the list.
                Intent intent = new Intent(context, ChangeSim1Activity.class);
                context.startActivity(intent);
                MobclickAgent.onEvent(context, "click_change_sim_card");
            }
        });

        holder.tvUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 100 used below must equal the activity's unbindRequestCode so
                // that the result triggers a list reload.
                Intent intent = new Intent(context, UnBindActivity.class);
                intent.putExtra("deviceSeriesNo",bindingItem.deviceSeriesNo);
                ((DeviceListActivity)context).startActivityForResult(intent, 100);
                MobclickAgent.onEvent(context, "click_unbundle_device");
            }
        });
        boolean isOnline;       //是否在线
        // The null check guards the unboxing below: a serial number missing from the map would
        // throw when assigned to a boolean. Rows without an entry show no status text.
        if (!onlineStatus.isEmpty() && onlineStatus.get(bindingItem.deviceSeriesNo) != null) {
            isOnline = onlineStatus.get(bindingItem.deviceSeriesNo);

            if (isOnline) {
                holder.tvOnline.setText(context.getString(R.string.device_online));
                holder.ivOnline.setImageResource(R.drawable.status_online);
            } else {
                holder.tvOnline.setText(context.getString(R.string.device_offline));
                // Offline shares the unknown-status icon; only the text tells offline apart from
                // unknown.
                holder.ivOnline.setImageResource(R.drawable.status_unkonw);
            }
        } else {
            holder.tvOnline.setText("");
            holder.ivOnline.setImageResource(R.drawable.status_unkonw);
        }

    }

}
