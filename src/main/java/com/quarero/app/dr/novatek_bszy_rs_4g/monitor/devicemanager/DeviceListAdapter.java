/*
 * RecyclerView adapter that renders one row per bound device from a list owned by
 * DeviceListActivity, with controls to rename, change the SIM and unbind. Renaming opens an edit
 * dialog, sends the new name and then asks the activity to reload its list without refreshing
 * status. Unbinding starts UnBindActivity for a result through the activity, which reloads when
 * that result comes back. Online status comes from a map supplied through setOnline. The context
 * is cast to DeviceListActivity in the rename and unbind paths, so those actions need the adapter
 * to be built with that activity.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager;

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

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.lib.common.dialog.DrWifiSettingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    /**
     * Holds the activity's list itself, so changes the activity makes appear here after
     * notifyDataSetChanged.
     */
    private List<ApiResponse.BindingItem> bindingItems;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so every row shows a blank status until setOnline supplies entries.
     */
    private HashMap<String, Boolean> onlineStatus = new HashMap<>();
    /**
     * Used only by the rename request; it is separate from the activity's own loading dialog.
     */
    private TimaLoadingDialog loadingDialog;

    // SIM change is only offered for the matching application code
    private boolean isSimChangeRegion() {
        // Uses contains, so it passes when the application code equals that literal or is any
        // substring of it.
        return "1081".contains(DRApplication.code());
    }

    public DeviceListAdapter(Context context, LayoutInflater layoutInflater, List<ApiResponse.BindingItem> bindingItems) {
        this.context = context;
        this.bindingItems = bindingItems;
        this.inflater = layoutInflater;
        loadingDialog = new TimaLoadingDialog(context);
    }

    /**
     * Replaces the whole map; callers must follow with notifyDataSetChanged for rows to redraw, as
     * checkOnlineStatus does.
     */
    public void setOnline(HashMap<String, Boolean> hashMap) {
        this.onlineStatus = hashMap;
    }

    private void renameDevice(final String deviceName, String deviceSeriesNo) {
        ApiRequest.RenameDevice renameDevice = new ApiRequest.RenameDevice();
        renameDevice.deviceName = deviceName;
        renameDevice.deviceSeriesNo = deviceSeriesNo;
        Api.getInstance().renameDevice(renameDevice, new ApiNewListener<ApiResponse.RenameDevice>() {
            @Override
            public void onSuccess(ApiResponse.RenameDevice response) {
                // After the rename succeeds, the list is reloaded with refreshStatus false so the
                // payment and online checks are not repeated.
                loadingDialog.dismiss();
                ToastUtils.showToast(context, R.string.toast_rename_success);
                ((DeviceListActivity) context).getDeviceList(false);
            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse baseResponse) {
                loadingDialog.dismiss();
                ApiErrorKit.handleError(baseResponse, null);
            }

            @Override
            public void onStart() {
                loadingDialog.show();
            }
        });

    }

    private void showRenameDialog(String oldName, final String deviceSeriesNo) {


        // The argument order gives title, current name as the initial text, a hint, the cancel
        // button and its listener, then the modify button and its listener.
        DrWifiSettingDialog drWifiSettingDialog = new DrWifiSettingDialog(this.context, this.context.getString(R.string.button_rename), oldName, this.context.getString(R.string.device), null, this.context.getString(R.string.dialog_cancel), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, String text) {
                dialogInterface.dismiss();
            }
        }, this.context.getString(R.string.dialog_modify), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, String text) {
                // An empty name returns before dismiss, so the dialog stays open for another try.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(context, R.string.toast_device_name);
                    return;
                }

                DeviceListAdapter.this.renameDevice(text, deviceSeriesNo);


                dialogInterface.dismiss();
            }
        });
        // Names longer than 10 characters cannot be entered in the dialog.
        drWifiSettingDialog.setEditMaxLength(10);
        drWifiSettingDialog.show();
    }

    @Override
    public int getItemCount() {
        return bindingItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        // Captured by the click listeners below; they are set again on every bind because recycled
        // holders would otherwise act on a previous row's device.
        final ApiResponse.BindingItem bindingItem = this.bindingItems.get(position);
        holder.deviceNameText.setText(bindingItem.deviceName);
        holder.imeiText.setText(bindingItem.deviceSeriesNo);
        holder.deviceNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceListAdapter.this.showRenameDialog(bindingItem.deviceName, bindingItem.deviceSeriesNo);
            }
        });
        holder.changeSimText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(DeviceListAdapter.this.context, ChangeSim1Activity.class);
                context.startActivity(intent);
                MobclickAgent.onEvent(DeviceListAdapter.this.context, "click_change_sim_card");
            }
        });
        holder.unbindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceListAdapter.this.context, UnBindActivity.class);
                // The serial number travels to UnBindActivity; the result comes back through
                // DeviceListActivity.onActivityResult under request code 100.
                intent.putExtra("deviceSeriesNo", bindingItem.deviceSeriesNo);
                ((DeviceListActivity) context).startActivityForResult(intent, 100);
                MobclickAgent.onEvent(DeviceListAdapter.this.context, "click_unbundle_device");
            }
        });
        // Rows whose serial number has no entry in the map show no status text.
        if (!onlineStatus.isEmpty() && onlineStatus.get(bindingItem.deviceSeriesNo) != null) {
            if (onlineStatus.get(bindingItem.deviceSeriesNo).booleanValue()) {
                holder.onlineText.setText(this.context.getString(R.string.device_online));
                holder.onlineIcon.setImageResource(R.drawable.status_online);
            } else {
                holder.onlineText.setText(this.context.getString(R.string.device_offline));
                holder.onlineIcon.setImageResource(R.drawable.status_unkonw);
            }
        } else {
            // Clearing the text matters because a recycled holder may still show a previous row's
            // status.
            holder.onlineText.setText("");
            holder.onlineIcon.setImageResource(R.drawable.status_unkonw);
        }
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself while the parent still supplies
        // layout parameters.
        View inflate = this.inflater.inflate(R.layout.device_content, parent, false);

        return new DeviceViewHolder(inflate);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceNameText;
        public TextView imeiText;
        public RelativeLayout simChangeLayout;
        public TextView changeSimText;
        public RelativeLayout unbindLayout;
        public TextView unbindText;
        public TextView onlineText;
        public ImageView onlineIcon;
        public RelativeLayout deviceNameLayout;

        public DeviceViewHolder(View view) {
            super(view);
            this.deviceNameText = (TextView) view.findViewById(R.id.tv_device_name);
            this.imeiText = (TextView) view.findViewById(R.id.tv_device_imei);
            this.simChangeLayout = (RelativeLayout)view.findViewById(R.id.rl_change_sim);
            this.changeSimText = (TextView) view.findViewById(R.id.tv_change_sim);
            this.unbindLayout = (RelativeLayout)view.findViewById(R.id.rl_unbind);
            this.unbindText = (TextView) view.findViewById(R.id.tv_unbind);
            this.onlineText = (TextView) view.findViewById(R.id.tv_online);
            this.onlineIcon = (ImageView) view.findViewById(R.id.iv_online);
            this.deviceNameLayout = (RelativeLayout)view.findViewById(R.id.rl_device_name);

            // Visibility is decided once, when the holder is created, and is not changed again
            // during binding.
            simChangeLayout.setVisibility(isSimChangeRegion() ? View.VISIBLE : View.GONE);


        }
    }
}
