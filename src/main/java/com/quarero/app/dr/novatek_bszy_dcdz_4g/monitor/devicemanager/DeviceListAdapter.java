/*
 * Shows each bound device from the activity's list as a row with its name, serial number and
 * online status, and turns row taps into rename, SIM-change and unbind flows. Rename opens an edit
 * dialog, sends a rename request keyed by the row's serial number, and on success asks
 * DeviceListActivity to reload through getDeviceList(false). Unbind starts UnBindActivity for
 * result with request code 100. Both paths cast the stored context to DeviceListActivity, so the
 * adapter must be built with that activity as its context.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager;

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

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.lib.common.dialog.DrWifiSettingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * Rows for bound devices. The list belongs to DeviceListActivity, which mutates it in place. The
 * online map is replaced whole through setOnline.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    /**
     * Shared with the activity, not copied, so in-place changes there show up after a notify call
     * without resetting the adapter.
     */
    private List<ApiResponse.BindingItem> items;
    private LayoutInflater inflater;
    /**
     * Used to launch activities, build dialogs and read strings, and cast to DeviceListActivity in
     * the unbind and rename-success paths.
     */
    private Context context;
    private TimaLoadingDialog loadingDialog;
    /**
     * Keyed by deviceSeriesNo. It starts empty, so rows bound before the first setOnline call show
     * blank status text.
     */
    private HashMap<String, Boolean> onlineStatusMap = new HashMap<>();

    public DeviceListAdapter(Context context, LayoutInflater inflater, List<ApiResponse.BindingItem> listItem) {
        this.context = context;
        this.items = listItem;
        this.inflater = inflater;
        // Created eagerly from the activity context and used only by renameDevice.
        this.loadingDialog = new TimaLoadingDialog(this.context);
    }

    @Override
    @NonNull
    public DeviceListAdapter.DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but attachToRoot false, because RecyclerView
        // attaches the row itself.
        View viewItem = inflater.inflate(R.layout.device_content, parent, false);
        return new DeviceListAdapter.DeviceViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceListAdapter.DeviceViewHolder holder, final int position) {
        // Listeners capture this item, so they are set again on every bind to match the item a
        // recycled holder now shows.
        final ApiResponse.BindingItem bindingItem = items.get(position);
        // Both texts are set on every bind, so a recycled holder never keeps the previous device's
        // name or serial number.
        holder.nameText.setText(bindingItem.deviceName);
        holder.imeiText.setText(bindingItem.deviceSeriesNo);
        //修改昵称
        holder.deviceNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog(bindingItem.deviceName, bindingItem.deviceSeriesNo);
            }
        });
        //更换SIM1卡
        holder.changeSimText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // No extras are added, so the SIM screen is not told which row was tapped.
                    Intent intent = new Intent(context, ChangeSim1Activity.class);
                    context.startActivity(intent);
                    MobclickAgent.onEvent(context, "click_change_sim_card");
                }
            }
        });
        //解绑
        holder.unbindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "deviceSeriesNo" extra key matches what UnBindActivity.bindData reads back.
                Intent intent = new Intent(context, UnBindActivity.class);
                intent.putExtra("deviceSeriesNo", bindingItem.deviceSeriesNo);
                ((DeviceListActivity) context).startActivityForResult(intent, 100);
                MobclickAgent.onEvent(context, "click_unbundle_device");
            }
        });
        //显示在线状态
        if (!onlineStatusMap.isEmpty() && onlineStatusMap.get(bindingItem.deviceSeriesNo) != null) {
            // Unboxing here cannot fail because the outer test already excluded a null value; only
            // an explicit true or false reaches this branch.
            if (onlineStatusMap.get(bindingItem.deviceSeriesNo)) {
                holder.onlineText.setText(context.getString(R.string.device_online));
                holder.onlineIcon.setImageResource(R.drawable.status_online);
            } else {
                holder.onlineText.setText(context.getString(R.string.device_offline));
                // Offline reuses the unknown-status icon and differs from the no-data case only by
                // its text.
                holder.onlineIcon.setImageResource(R.drawable.status_unkonw);
            }
        } else {
            // Cleared rather than left alone so a recycled row does not show another device's
            // status.
            holder.onlineText.setText("");
            holder.onlineIcon.setImageResource(R.drawable.status_unkonw);
        }
    }

    @Override
    public int getItemCount() {
        // Read live on each call, so the count follows whatever the activity has added or removed.
        return items.size();
    }

    /**
     * Non-static inner class so its constructor can call the adapter's isCodeSupported.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView imeiText;
        /**
         * Kept only to toggle visibility; the click listener goes on changeSimText.
         */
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
            // Visibility is decided once per holder at creation from the app's channel code, not
            // on each bind.
            changeSimLayout.setVisibility(isCodeSupported() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return 当前渠道是否显示"更换SIM1"卡功能
     */
    private boolean isCodeSupported() {
        String code = DRApplication.code();
        // Tests whether the code is a substring of "1012", so "1012" passes, a shorter piece such
        // as "10" also passes, and "1022" fails.
        return "1012".contains(code);
    }

    /**
     * @param onlineMap 设置在线map集合
     */
    public void setOnline(HashMap<String, Boolean> onlineMap) {
        // Swaps the map by reference and does not redraw. Callers must call notifyDataSetChanged
        // afterwards, as DeviceListActivity does.
        onlineStatusMap = onlineMap;
    }

    /*
    显示重命名视图
     */
    private void showRenameDialog(String name, final String deviceSeriesNo) {
        // The current name goes into the dialog and the cancel listener only dismisses. The modify
        // listener receives the entered text.
        DrWifiSettingDialog dialog = new DrWifiSettingDialog(context, context.getString(R.string.button_rename),
                name, context.getString(R.string.device), null,
                context.getString(R.string.dialog_cancel), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, String text) {
                dialogInterface.dismiss();
            }
        }, context.getString(R.string.dialog_modify), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, String text) {
                // An empty name shows a toast and keeps the dialog open. Input is capped at 10
                // characters below.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(context, R.string.toast_device_name);
                    return;
                }
                renameDevice(text, deviceSeriesNo);
                dialogInterface.dismiss();
            }
        });
        dialog.setEditMaxLength(10);
        dialog.show();
    }

    /**
     * 修改设备昵称
     *
     * @param name           新的名称
     * @param deviceSeriesNo 设备标识
     */
    private void renameDevice(final String name, final String deviceSeriesNo) {
        // Built from the entered name and the serial number captured from the tapped row.
        ApiRequest.RenameDevice requestData = new ApiRequest.RenameDevice();
        requestData.deviceName = name;
        requestData.deviceSeriesNo = deviceSeriesNo;
        Api.getInstance().renameDevice(requestData, new ApiNewListener<ApiResponse.RenameDevice>() {
            @Override
            public void onStart() {
                // One loading dialog, created in the constructor, is shown here and dismissed in
                // every terminal callback below.
                loadingDialog.show();
            }

            @Override
            public void onSuccess(ApiResponse.RenameDevice result) {
                // Success shows a toast and then has the activity refetch the list, so the row
                // shows the new name only after that reload.
                loadingDialog.dismiss();
                ToastUtils.showToast(context, R.string.toast_rename_success);
                ((DeviceListActivity) context).getDeviceList(false);
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                loadingDialog.dismiss();
                // Errors are delegated with a null second argument, and no rename-specific message
                // is shown.
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
                // A cancelled request only closes the spinner, with no toast and no refresh.
                loadingDialog.dismiss();
            }
        });
    }
}
