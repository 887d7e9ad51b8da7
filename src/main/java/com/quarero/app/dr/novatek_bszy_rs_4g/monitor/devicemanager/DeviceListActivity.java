/*
 * Shows the user's bound devices and the state of their cloud storage package on one screen.
 * onCreate wires both recycler views and the package buttons, then getDeviceList fetches the
 * bindings; a refreshing load chains checkPayment and checkOnlineStatus. checkPayment picks which
 * package panels to show: free-package claim, package details or pay prompt, calling
 * fetchPackageDetail when a valid package exists. Claiming a free package, or coming back from the
 * payment page, re-enters that flow. The requests share one lazily created loading dialog, which
 * onStart callbacks show and result callbacks dismiss.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceListActivity";
    /**
     * Passed by reference to DeviceListAdapter, so it is cleared and refilled in place rather than
     * replaced; a new list would leave the adapter drawing stale rows.
     */
    private List<ApiResponse.BindingItem> bindingItems = new ArrayList<>();
    private RecyclerView deviceRecyclerView;
    /**
     * Shared by reference with PackageListAdapter in the same way as bindingItems.
     */
    private List<ApiResponse.PackageDetail> packageDetails = new ArrayList<>();
    private RecyclerView packageRecyclerView;
    private DeviceListAdapter deviceAdapter;
    private PackageListAdapter packageAdapter;
    private Context context;
    private TimaLoadingDialog loadingDialog;
    private ScrollView packageScrollView;
    private LinearLayout packageGetLayout;
    private TextView getPackageText;
    private LinearLayout packageDetailLayout;
    private LinearLayout packagePayLayout;
    private TextView toPayText;
    private TextView packageBuyText;
    /**
     * Set when the payment page is opened and consumed once by onResume, so only a return from
     * payment triggers a package re-check.
     */
    private boolean paymentOpened = false;
    private String selectedImei;
    private int unbindRequestCode  = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 must match the value DeviceListAdapter passes
        // to startActivityForResult. The device list reloads only when the result carries a
        // non-null "imei" extra.
        if (this.unbindRequestCode == requestCode && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String imei = extras.getString("imei");
                this.selectedImei = imei;
                if (imei != null) {
                    getDeviceList(true);
                }
            }
        }
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_device_list);
        this.context = this;
        // Must run before getDeviceList, because its callbacks touch the adapters and package
        // views created here.
        initRecyclerViews();
        getDeviceList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing from an unfinished request so it does not outlive the
        // activity window.
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-check the package state after returning from the payment page
        if (paymentOpened) {
            checkPayment();
            // Reset after the check so later resumes, for example after screen-off, do not query
            // the package state again.
            paymentOpened = false;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The claim button requests the free package; both pay buttons open the payment page and
        // raise paymentOpened so onResume re-checks the package when the user comes back.
        if (id != R.id.tvGetPackage) {
            if (id == R.id.tvToPay) {
                PaymentKit.openPayment();
                this.paymentOpened = true;
                MobclickAgent.onEvent(this, "click_cloud_storage_recharge");
            } else if (id == R.id.tv_package_buy) {
                PaymentKit.openPayment();
                this.paymentOpened = true;
                MobclickAgent.onEvent(this, "click_cloud_storage_recharge");
            }
        } else {
            getFreePackage();
        }
    }

    private String formatSizeMb(int sizeMb) {
        return sizeMb + "M";
    }

    private String formatSizeGb(long sizeMb) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (sizeMb < 1024) {
            return sizeMb + "M";
        }
        return decimalFormat.format(((double) sizeMb) / 1024.0d) + "G";
    }

    private void getFreePackage() {
        ApiRequest.GetFreePackage getFreePackage = new ApiRequest.GetFreePackage();

        Api.getInstance().getFreePackage(getFreePackage, new ApiNewListener<ApiResponse.GetFreePackage>() {
            @Override
            public void onSuccess(ApiResponse.GetFreePackage response) {
                LogUtils.d(TAG, " getFreePackage onSuccess");
                DeviceListActivity.this.dismissLoading();
                // The claim panel is hidden at once, the main icons are told no free package
                // remains, and the detail list is then loaded to show the new package.
                DeviceListActivity.this.packageGetLayout.setVisibility(View.GONE);
                ToastUtils.showToast(DeviceListActivity.this.context, DeviceListActivity.this.getString(R.string.get_package_success));
                Utils.notifyMainIcons(DeviceListActivity.this, false);
                fetchPackageDetail();
            }

            @Override
            public void onCancel() {
                DeviceListActivity.this.dismissLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse baseResponse) {
                LogUtils.d(TAG, " getFreePackage onFailure errorCode: " + baseResponse.returnErrCode + " errorMsg: " + baseResponse.returnErrMsg);
                DeviceListActivity.this.dismissLoading();
                ApiErrorKit.handleError(baseResponse, null);
            }

            @Override
            public void onStart() {
                DeviceListActivity.this.showLoading();
            }


        });
    }

    /**
     * Runs after a refreshing device-list load and after a return from payment; its three flags
     * choose which panels become visible, and it never hides a panel itself.
     */
    private void checkPayment() {
        Api.getInstance().checkPayment(new ApiRequest.CheckPayment(), new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onSuccess(ApiResponse.CheckPayment checkPayment) {
                LogUtils.d(TAG, " checkPackage onSuccess isExistFreePackage: " + checkPayment.params.isExistFreePackage + " freePackage: " + checkPayment.params.freePackage + " vailPackage: " + checkPayment.params.vailPackage);

                // A free package exists and has not been claimed yet
                boolean canGetFreePackage = checkPayment.params.isExistFreePackage && !checkPayment.params.freePackage;
                if (canGetFreePackage) {
                    packageScrollView.setVisibility(View.VISIBLE);
                    packageGetLayout.setVisibility(View.VISIBLE);
                    // Tells the main screen whether a free package is waiting to be claimed: true
                    // here, false in the else branch.
                    Utils.notifyMainIcons(DeviceListActivity.this, true);
                    dismissLoading();
                } else {
                    Utils.notifyMainIcons(DeviceListActivity.this, false);
                }
                // The loading dialog is left showing on this path; fetchPackageDetail dismisses it
                // when its own request ends.
                if (checkPayment.params.vailPackage) {
                    fetchPackageDetail();
                }
                // Pay prompt case. For example, isExistFreePackage true, freePackage true (already
                // claimed) and vailPackage false gives canGetFreePackage false and no valid
                // package, so only the pay panel shows.
                if (!canGetFreePackage && !checkPayment.params.vailPackage) {
                    packageScrollView.setVisibility(View.VISIBLE);
                    packagePayLayout.setVisibility(View.VISIBLE);
                    dismissLoading();
                }
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " checkPackage onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

        });
    }

    /**
     * The details panel replaces the pay panel when a response arrives; a null response shows the
     * pay panel instead.
     */
    private void fetchPackageDetail() {
        Api.getInstance().getPackageDetail(new ApiRequest.getPackageDetail(), new ApiNewListener<ApiResponse.getPackageDetail>() {
            @Override
            public void onSuccess(ApiResponse.getPackageDetail response) {
                LogUtils.d(TAG, " getPackageDetail onSuccess");
                DeviceListActivity.this.dismissLoading();
                DeviceListActivity.this.packageScrollView.setVisibility(View.VISIBLE);
                if (response != null) {
                    DeviceListActivity.this.packageDetailLayout.setVisibility(View.VISIBLE);
                    DeviceListActivity.this.packagePayLayout.setVisibility(View.GONE);
                    DeviceListActivity.this.packageDetails.clear();
                    // Replaces the old rows rather than appending, so repeated calls after claim
                    // or payment do not duplicate packages.
                    DeviceListActivity.this.packageDetails.addAll(response.list);
                    DeviceListActivity.this.packageAdapter.notifyDataSetChanged();
                } else {
                    DeviceListActivity.this.packagePayLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancel() {
                DeviceListActivity.this.dismissLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse baseResponse) {
                LogUtils.d(TAG, " getPackageDetail onFailure errorCode: " + baseResponse.returnErrCode + " errorMsg: " + baseResponse.returnErrMsg);
                DeviceListActivity.this.dismissLoading();
            }

            @Override
            public void onStart() {
                DeviceListActivity.this.showLoading();
            }

        });
    }


    private void dismissLoading() {
        // The dialog exists only after the first showLoading, so it may still be null when a
        // callback or onDestroy arrives first.
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * All three package buttons route to this activity's onClick, which tells them apart by view
     * id.
     */
    private void bindViews() {
        this.packageScrollView = findViewById(R.id.svPackageContainer);
        this.packageGetLayout =  findViewById(R.id.packageGetLayout);
        this.getPackageText = findViewById(R.id.tvGetPackage);
        this.packageDetailLayout =  findViewById(R.id.packageDetailLayout);
        this.packageBuyText = findViewById(R.id.tv_package_buy);
        this.packagePayLayout =  findViewById(R.id.packagePayLayout);
        this.toPayText = findViewById(R.id.tvToPay);
        this.getPackageText.setOnClickListener(this);
        this.toPayText.setOnClickListener(this);
        this.packageBuyText.setOnClickListener(this);
    }

    private void initRecyclerViews() {
        this.deviceRecyclerView = this.findViewById(R.id.rv_list);
        // Each adapter receives the same list instance this activity later clears and refills.
        this.deviceAdapter = new DeviceListAdapter(this, LayoutInflater.from(this), this.bindingItems);
        this.deviceRecyclerView.setAdapter(this.deviceAdapter);
        this.packageRecyclerView = this.findViewById(R.id.package_list);
        this.packageAdapter = new PackageListAdapter(this, LayoutInflater.from(this), this.packageDetails);
        this.packageRecyclerView.setAdapter(this.packageAdapter);
        LinearLayoutManager deviceManager = new LinearLayoutManager(this);
        deviceManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.deviceRecyclerView.setLayoutManager(deviceManager);
        LinearLayoutManager packageManager = new LinearLayoutManager(this);
        packageManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.packageRecyclerView.setLayoutManager(packageManager);
        // Called last so the package views exist before any request callback can change their
        // visibility.
        bindViews();
    }

    private void showLoading() {
        // Nothing is shown while the activity is finishing; otherwise the single dialog instance
        // is reused, so overlapping requests do not stack dialogs.
        if (!isFinishing()) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new TimaLoadingDialog(this.context);
            }
            this.loadingDialog.show();
        }
    }



    /**
     * refreshStatus true also re-runs the payment and online-status checks; the adapter passes
     * false after a rename so only the rows reload.
     */
    public void getDeviceList(final boolean refreshStatus) {
        ApiRequest.GetBindList getBindList = new ApiRequest.GetBindList();

        Api.getInstance().getBindList(getBindList, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onSuccess(ApiResponse.GetBindList getBindList) {
                dismissLoading();
                // A null body or returnSuccess false counts as failure, and the displayed list is
                // left untouched.
                if (getBindList == null || !getBindList.returnSuccess) {
                    ToastUtils.showToast(DeviceListActivity.this, R.string.toast_get_device_list_fail);
                } else {
                    // The cache is refreshed only for a non-empty list, so unbinding the last
                    // device does not overwrite the cached device data with an empty one.
                    if (getBindList.data != null && getBindList.data.size() > 0) {
                        ApiCache instance = ApiCache.getInstance();

                        instance.updateDeviceCache(getBindList);
                    }
                    if (getBindList.data != null) {
                        DeviceListActivity.this.bindingItems.clear();
                        bindingItems.addAll(getBindList.data);
                        deviceAdapter.notifyDataSetChanged();
                        if (refreshStatus) {
                            DeviceListActivity.this.checkPayment();
                            DeviceListActivity.this.checkOnlineStatus();
                        }
                    }
                    // No bound device left: go to the binding guide
                    if (DeviceListActivity.this.bindingItems.size() == 0) {
                        Intent intent = new Intent(context, BindGuideActivity.class);
                        DeviceListActivity.this.startActivity(intent);
                        DeviceListActivity.this.finish();
                    }
                }
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse baseResponse) {
                LogUtils.d(TAG, " getDeviceList onFailure errorCode: " + baseResponse.returnErrCode + " errorMsg: " + baseResponse.returnErrMsg);
                dismissLoading();
                ApiErrorKit.handleError(baseResponse, null);
            }

            @Override
            public void onStart() {
                showLoading();
            }

        });
    }

    /**
     * Silent check with no loading dialog; cancel and failure leave the adapter's current status
     * display unchanged.
     */
    private void checkOnlineStatus() {
        ApiRequest.CheckOnlineStatus checkOnlineStatus = new ApiRequest.CheckOnlineStatus();

        Api.getInstance().checkOnlineStatus(checkOnlineStatus, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus checkOnlineStatus) {
                if (checkOnlineStatus != null && checkOnlineStatus.returnSuccess) {
                    LogUtils.d(TAG, "CheckOnlineStatus---" + checkOnlineStatus.online);
                    WakeupKit.setLastOnline(checkOnlineStatus.online);
                    // The map holds one entry, keyed by the serial number ApiCache returns; rows
                    // with any other serial number show no status.
                    HashMap<String, Boolean> hashMap = new HashMap<>();
                    hashMap.put(ApiCache.getInstance().getDeviceSeriesNo(), checkOnlineStatus.online);
                    DeviceListActivity.this.deviceAdapter.setOnline(hashMap);
                    DeviceListActivity.this.deviceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse baseResponse) {
                LogUtils.d(TAG, " checkOnlineStatus onFailure errorCode: " + baseResponse.returnErrCode + " errorMsg: " + baseResponse.returnErrMsg);
            }

            @Override
            public void onStart() {
            }
        });
    }
}
