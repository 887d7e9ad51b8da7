/*
 * Shows one row per device binding, with its name, serial number, online state and links to
 * rename, change the SIM card or unbind. Clicks on a row either start another activity or open a
 * rename dialog whose confirmed name goes to Api.renameDevice, after which the owning activity
 * reloads the list. Online state comes from a separate map keyed by serial number, supplied
 * through setOnline and read on each bind. Rows without a map entry show a blank label and the
 * unknown icon.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager;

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

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.lib.common.dialog.DrWifiSettingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * Rows point to the list owned by DeviceListActivity. The context must be a DeviceListActivity,
 * because rename and unbind cast to it.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<ApiResponse.BindingItem> bindingItems;
    private TimaLoadingDialog loadingDialog;
    /**
     * Keyed by deviceSeriesNo. Rows without an entry leave their status views untouched.
     */
    private HashMap<String,Boolean> onlineStatus=new HashMap<>();

    /**
     * The inflater passed in here creates every row view, and the list is kept as given, so later
     * changes to it show only after a notify call.
     */
    public DeviceListAdapter(Context context, LayoutInflater inflater, List<ApiResponse.BindingItem> bindingItems) {
        this.context = context;
        this.bindingItems = bindingItems;
        this.inflater = inflater;
        // A separate dialog used only for renames, independent of the activity's dialog.
        loadingDialog = new TimaLoadingDialog(this.context);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.device_content, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * Listeners are set again on every bind and capture this position's item, so a recycled holder
     * always acts on the device it currently shows.
     */
    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        ApiResponse.BindingItem bindingItem = bindingItems.get(position);
        holder.deviceNameText.setText(bindingItem.deviceName);
        holder.deviceImeiText.setText(bindingItem.deviceSeriesNo);
        holder.deviceNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current name is handed to the dialog together with the serial number, which
                // the confirm button uses to address the rename.
                showRenameDialog(bindingItem.deviceName, bindingItem.deviceSeriesNo);
            }
        });

        holder.changeSimText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are added, so the SIM change screen is not tied to this row's device
                // and asks for a phone number itself.
                Intent intent = new Intent(context, ChangeSimAutoActivity.class);
                context.startActivity(intent);
                MobclickAgent.onEvent(context,"click_change_sim_card");
            }
        });

        holder.unbindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UnBindActivity.class);
                // The serial number travels under the key "deviceSeriesNo", and request code 100
                // lets the activity tell this result apart from others.
                intent.putExtra("deviceSeriesNo", bindingItem.deviceSeriesNo);
                ((DeviceListActivity) context).startActivityForResult(intent, 100);
                MobclickAgent.onEvent(context,"click_unbundle_device");
            }
        });

        // get returns null for a missing key, so the null check prevents an unboxing
        // NullPointerException on the next line.
        if(!onlineStatus.isEmpty()&&onlineStatus.get(bindingItem.deviceSeriesNo)!= null){
           // A true entry gives the online text and icon. A false entry gives the offline text but
           // reuses the unknown icon.
           if(onlineStatus.get(bindingItem.deviceSeriesNo)) {
               holder.onlineText.setText(context.getString(R.string.device_online));
               holder.onlineIcon.setImageResource(R.drawable.status_online);
           }else {
               holder.onlineText.setText(context.getString(R.string.device_offline));
               holder.onlineIcon.setImageResource(R.drawable.status_unkonw);
           }
        } else {
            // Both views are reset here so that a recycled holder never keeps the status of the
            // row it showed before.
            holder.onlineText.setText("");
            holder.onlineIcon.setImageResource(R.drawable.status_unkonw);
        }
    }

    /**
     * Replaces the map by reference and does not refresh rows. The caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setOnline(HashMap<String,Boolean> online){
        // A null map would make the isEmpty check in onBindViewHolder throw, so callers must pass
        // a map, even an empty one.
        this.onlineStatus=online;
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so it stays in step with whatever the owning
        // activity has put in the list.
        return bindingItems.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceNameText;
        public TextView deviceImeiText;
        public RelativeLayout changeSimLayout;
        public TextView changeSimText;
        public RelativeLayout unbindLayout;
        public TextView unbindText;
        public TextView onlineText;
        public ImageView onlineIcon;
        public RelativeLayout deviceNameLayout;

        /**
         * Views are looked up once per holder and then reused on every bind, which keeps
         * findViewById out of the scrolling path.
         */
        public DeviceViewHolder(View itemView) {
            super(itemView);
            deviceNameText = itemView.findViewById(R.id.tv_device_name);
            deviceImeiText = itemView.findViewById(R.id.tv_device_imei);
            changeSimLayout = itemView.findViewById(R.id.rl_change_sim);
            changeSimText = itemView.findViewById(R.id.tv_change_sim);
            unbindLayout = itemView.findViewById(R.id.rl_unbind);
            unbindText = itemView.findViewById(R.id.tv_unbind);
            onlineText = itemView.findViewById(R.id.tv_online);
            onlineIcon = itemView.findViewById(R.id.iv_online);
            deviceNameLayout = itemView.findViewById(R.id.rl_device_name);
            // Decided once when the holder is created, not per bind.
            changeSimLayout.setVisibility(isAllowedCode() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This is a substring test, not equality, so codes such as "110" or "01" also pass.
     */
    private boolean isAllowedCode() {
        // For example, a code of "1101" or "11" passes and "2" fails. A null code would make
        // contains throw.
        String appCode = "1101";
        return appCode.contains(DRApplication.code());
    }

    private void showRenameDialog(String deviceName, final String deviceSn) {
        DrWifiSettingDialog dialog = new DrWifiSettingDialog(context,
                context.getString(R.string.button_rename),
                deviceName,
                context.getString(R.string.device),
                null,
                context.getString(R.string.dialog_cancel),
                new DrWifiSettingDialog.DialogClickListener() {
                    // Cancel only closes the dialog and sends nothing.
                    @Override
                    public void onClick(DialogInterface dialog, String editText) {
                        dialog.dismiss();
                    }
                },
                context.getString(R.string.dialog_modify),
                new DrWifiSettingDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String editText) {
                        // An empty name shows a toast and keeps the dialog open. Only a non-empty
                        // name is sent.
                        if (TextUtils.isEmpty(editText)) {
                            ToastUtils.showToast(context, R.string.toast_device_name);
                        } else {
                            // The request is sent before the dialog closes, and its outcome
                            // arrives later through the listener callbacks.
                            renameDevice(editText, deviceSn);
                            dialog.dismiss();
                        }
                    }
                }
        );
        // Names are limited to 10 characters in the input field.
        dialog.setEditMaxLength(10);
        dialog.show();
    }

    private void renameDevice(final String newName, String deviceSn) {
        ApiRequest.RenameDevice request = new ApiRequest.RenameDevice();
        request.deviceName = newName;
        request.deviceSeriesNo = deviceSn;
        // The rename dialog is shown in onStart and closed in each of the three ending callbacks,
        // so it never stays up after the call ends.
        Api.getInstance().renameDevice(request, new ApiNewListener<ApiResponse.RenameDevice>() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess(ApiResponse.RenameDevice response) {
                loadingDialog.dismiss();
                // The list is fetched again from the server rather than editing the local item, so
                // the row shows the name the server stored.
                ToastUtils.showToast(context, R.string.toast_rename_success);
                ((DeviceListActivity) context).getDeviceList(false);
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                loadingDialog.dismiss();
                // Failures are passed to ApiErrorKit with no second argument, and no local state
                // changes, so the old name remains in the row.
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
            }
        });
    }
}
