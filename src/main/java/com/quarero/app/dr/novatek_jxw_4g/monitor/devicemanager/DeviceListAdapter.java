/*
 * Shows the devices bound to the account as RecyclerView rows, each with its name, serial number,
 * online status and actions to rename, change SIM or unbind. Rows are bound from a list held by
 * reference and from an online-status map keyed by serial number, which the owner replaces through
 * setOnline. Tapping a name opens a rename dialog whose confirm button sends a request through
 * Api, and success asks the owning activity to reload its list. The unbind action and the reload
 * both cast the context to DeviceListActivity, so the adapter must be built with that activity as
 * its context.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager;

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

import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.lib.common.dialog.DrWifiSettingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * @description 单个设备的样式
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts as an empty map so rows can bind before any status arrives. Keys are device serial
     * numbers.
     */
    private HashMap<String, Boolean> onlineStatus = new HashMap<>();
    /**
     * Kept by reference, so getItemCount reads its current size on each call. It must not be null.
     */
    private List<ApiResponse.BindingItem> bindingItems;
    /**
     * One dialog is shared by all rename requests from this adapter.
     */
    private TimaLoadingDialog loadingDialog;

    public DeviceListAdapter(Context context, LayoutInflater inflater, List<ApiResponse.BindingItem> bindingItems) {
        this.context = context;
        this.bindingItems = bindingItems;
        this.inflater = inflater;
        loadingDialog = new TimaLoadingDialog(this.context);
    }

    private boolean isDomesticRegion() {
        // This is a substring test on the literal, not an equality test, so any code that appears
        // inside it counts as domestic.
        return "1089".contains(DRApplication.code());
    }


    /**
     * On success the owning activity reloads the list without the payment and online checks. This
     * needs the adapter's context to be a DeviceListActivity.
     */
    private void sendRenameRequest(String rename, String deviceSeriesNo) {
        ApiRequest.RenameDevice request = new ApiRequest.RenameDevice();
        request.deviceName = rename;
        request.deviceSeriesNo = deviceSeriesNo;

        // The loading dialog is shown in onStart and dismissed in each of the other three
        // callbacks, so it cannot stay open after the request ends.
        Api.getInstance().renameDevice(request, new ApiNewListener<ApiResponse.RenameDevice>() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess(ApiResponse.RenameDevice response) {
                loadingDialog.dismiss();
                ToastUtils.showToast(context, R.string.toast_rename_success);
                //重新拉取设备列表
                ((DeviceListActivity) context).getDeviceList(false);
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                loadingDialog.dismiss();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The current name fills the input, and the serial number is captured for the confirm handler.
     */
    private void showRenameDialog(String name, final String deviceSeriesNo) {
        DrWifiSettingDialog drWifiSettingDialog = new DrWifiSettingDialog(context
                , context.getString(R.string.button_rename), name,
                context.getString(R.string.device), null,
                context.getString(R.string.dialog_cancel), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String content) {
                dialog.dismiss();
            }
        }, context.getString(R.string.dialog_modify), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String content) {
                // An empty name keeps the dialog open, because the return comes before dismiss.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(context, R.string.toast_device_name);
                    return;
                }

                // The dialog closes right after the request is sent. It does not wait for the
                // result, which is reported through the loading dialog and toasts instead.
                sendRenameRequest(content, deviceSeriesNo);
                dialog.dismiss();
            }
        });
        // Device names are limited to 10 characters in the input.
        drWifiSettingDialog.setEditMaxLength(10);
        drWifiSettingDialog.show();
    }

    @Override
    public int getItemCount() {
        // The count tracks the shared list, but changes to that list show only after the owner
        // notifies the adapter.
        return bindingItems.size();
    }

    /**
     * Replaces the whole map, so devices missing from the new map lose their status entry.
     */
    public void setOnline(HashMap<String, Boolean> onlineStatus) {
        // This does not rebind rows, so the caller must notify the adapter afterwards. A null map
        // would make onBindViewHolder throw on isEmpty.
        this.onlineStatus = onlineStatus;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        // Listeners are set again on every bind because holders are recycled. Each closure
        // captures this position's item, so a reused holder never acts on the previous device.
        final ApiResponse.BindingItem bindingItem = bindingItems.get(position);
        holder.nameText.setText(bindingItem.deviceName);
        holder.imeiText.setText(bindingItem.deviceSeriesNo);
        holder.deviceNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(bindingItem.deviceName, bindingItem.deviceSeriesNo);
            }
        });
        holder.changeSimText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No device data is passed, so the launched screen must find its own context.
                Intent intent = new Intent(context, ChangeSimAutoActivity.class);
                context.startActivity(intent);
                MobclickAgent.onEvent(context, "click_change_sim_card");
            }
        });
        holder.unbindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UnBindActivity.class);
                // The serial number goes in the "deviceSeriesNo" extra. Request code 100 lets the
                // activity recognise the result, and the cast throws if the context is not a
                // DeviceListActivity.
                intent.putExtra("deviceSeriesNo", bindingItem.deviceSeriesNo);
                ((DeviceListActivity) context).startActivityForResult(intent, 100);
                MobclickAgent.onEvent(context, "click_unbundle_device");
            }
        });
        // Rows without a status entry show no status text.
        if (onlineStatus.isEmpty() || onlineStatus.get(bindingItem.deviceSeriesNo) == null) {
            // The text and icon are reset here because a recycled holder would otherwise keep the
            // previous row's status.
            holder.onlineText.setText("");
            holder.onlineIcon.setImageResource(R.drawable.status_unkonw);
            return;
        }

        // Unboxing cannot hit null here, because the check above returns first.
        if (onlineStatus.get(bindingItem.deviceSeriesNo)) {
            holder.onlineText.setText(this.context.getString(R.string.device_online));
            holder.onlineIcon.setImageResource(R.drawable.status_online);
        } else {
            holder.onlineText.setText(this.context.getString(R.string.device_offline));
            // Offline rows reuse the unknown-status icon and differ from unknown rows only by
            // their text.
            holder.onlineIcon.setImageResource(R.drawable.status_unkonw);
        }
    }


    @NonNull
    @Override
    public DeviceListAdapter.DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item itself. The parent only
        // supplies layout params.
        View view = inflater.inflate(R.layout.device_content, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * The holder is an inner, non-static class so its constructor can call the adapter's
     * isDomesticRegion.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView imeiText;
        public RelativeLayout changeSimLayout;
        public TextView changeSimText;
        public RelativeLayout unbindLayout;
        public TextView unbindText;
        public TextView onlineText;
        public ImageView onlineIcon;
        public RelativeLayout deviceNameLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_device_name);
            imeiText = itemView.findViewById(R.id.tv_device_imei);
            changeSimLayout = itemView.findViewById(R.id.rl_change_sim);
            changeSimText = itemView.findViewById(R.id.tv_change_sim);
            unbindLayout = itemView.findViewById(R.id.rl_unbind);
            unbindText = itemView.findViewById(R.id.tv_unbind);
            onlineText = itemView.findViewById(R.id.tv_online);
            onlineIcon = itemView.findViewById(R.id.iv_online);
            deviceNameLayout = itemView.findViewById(R.id.rl_device_name);
            // Whether the change-SIM row is shown is decided once per holder when it is created,
            // not on each bind.
            changeSimLayout.setVisibility(isDomesticRegion() ? View.VISIBLE : View.GONE);
        }
    }
}
