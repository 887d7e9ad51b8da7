/*
 * Shows the user's bound devices and a cloud-storage package panel, loading both from the server
 * through asynchronous Api callbacks. onCreate builds both lists and the package views, then
 * fetches the bound list; on the first load and after an unbind result it also checks the package
 * state and the device online status. The package check reveals claim-free-package, usage-detail
 * or pay-prompt layouts, and the buttons in them start the claim request or the payment flow. A
 * pending-payment flag makes onResume repeat the check, and one shared loading dialog is shown and
 * dismissed by most requests.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so the three package buttons registered in initPackageViews all route
 * to onClick.
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceListActivity";
    private RecyclerView deviceRecyclerView;
    private DeviceListAdapter deviceAdapter;
    private Context context;
    /**
     * Created lazily on the first show and reused afterwards, so every request shares one dialog
     * and any request's dismiss hides it even while another is still running.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * 1.设备列表 2.套餐列表
     */
    private RecyclerView packageRecyclerView;
    private PackageListAdapter packageAdapter;
    /**
     * Handed to DeviceListAdapter by reference in initViews, so it is cleared and refilled in
     * place instead of reassigned, or the adapter would keep showing the old list.
     */
    private List<ApiResponse.BindingItem> bindingItems = new ArrayList<>(); //设备列表
    /**
     * onActivityResult only reacts when the result carries this code together with RESULT_OK.
     */
    private int unbindRequestCode = 100;
    /**
     * Filled from the result extras; it is only checked for null before reloading the list.
     */
    private String imei;

    /**
     * 1.获取套餐布局 2.套餐详情列表 3.支付布局
     */
    private List<ApiResponse.PackageDetail> packageDetails = new ArrayList<>(); //套餐列表
    private ScrollView packageScrollView;
    private LinearLayout packageGetLayout, packageDetailLayout, packagePayLayout; //布局
    private TextView tvGetPackage, tvToPay, tvPackageBuy; //立即领取,去充值,购买
    /**
     * Set when the payment screen is opened and consumed once in onResume.
     */
    private boolean paymentPending = false;  //跳转充值后,返回时需重新检查套餐

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views, or every findViewById
        // returns null.
        setContentView(R.layout.activity_device_list);
        this.context = this;
        initViews();
        // Passing true makes the first load also fetch package and online status.
        getDeviceList(true);
    }

    public void clickBack(View v) {
        finish();
    }

    private void initViews() {
        deviceRecyclerView = findViewById(R.id.rv_list);
        deviceAdapter = new DeviceListAdapter(this, LayoutInflater.from(this), bindingItems);
        deviceRecyclerView.setAdapter(deviceAdapter);
        packageRecyclerView = findViewById(R.id.package_list);
        packageAdapter = new PackageListAdapter(this, LayoutInflater.from(this), packageDetails);
        packageRecyclerView.setAdapter(packageAdapter);
        // Each RecyclerView gets its own LinearLayoutManager because one manager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager deviceManager = new LinearLayoutManager(this);
        deviceManager.setOrientation(RecyclerView.VERTICAL);
        deviceRecyclerView.setLayoutManager(deviceManager);
        LinearLayoutManager packageManager = new LinearLayoutManager(this);
        packageManager.setOrientation(RecyclerView.VERTICAL);
        packageRecyclerView.setLayoutManager(packageManager);
        initPackageViews();
    }

    private void initPackageViews() {
        packageScrollView = findViewById(R.id.svPackageContainer);     //包含所有布局
        packageGetLayout = findViewById(R.id.packageGetLayout);        //1.获取套餐
        tvGetPackage = findViewById(R.id.tvGetPackage);                //立即领取
        packageDetailLayout = findViewById(R.id.packageDetailLayout);  //2.套餐使用情况
        tvPackageBuy = findViewById(R.id.tv_package_buy);              //购买
        packagePayLayout = findViewById(R.id.packagePayLayout);        //3.套餐支付
        tvToPay = findViewById(R.id.tvToPay);                          //去充值
        tvGetPackage.setOnClickListener(this);
        tvToPay.setOnClickListener(this);
        tvPackageBuy.setOnClickListener(this);
    }

    public void showLoadingDialog() {
        // Skips showing a dialog on a finishing activity, whose window is going away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(context);
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // The dialog exists only after the first show, so callers such as onDestroy may reach here
        // before it is created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 获取设备列表
     * showLoading:是否同时刷新套餐信息和在线状态——刚进入该界面时刷新,修改命名后不刷新
     */
    public void getDeviceList(final boolean showLoading) {
        ApiRequest.GetBindList requestData = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(requestData, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList result) {
                dismissLoadingDialog();
                if (result != null && result.returnSuccess) {
                    List<ApiResponse.BindingItem> data = result.data;
                    // The cache is updated only for a non-empty list, so an empty response leaves
                    // the previously cached devices in ApiCache.
                    if (data != null && data.size() > 0) {
                        ApiCache.getInstance().updateDeviceCache(result);
                    }
                    // A successful response with null data keeps the old list, and the size check
                    // below then uses that old list.
                    if (result.data != null) {
                        bindingItems.clear();
                        bindingItems.addAll(result.data);
                        deviceAdapter.notifyDataSetChanged();
                        // Follow-up requests run only when the caller asks for them, so a rename
                        // refresh does not recheck packages or status.
                        if (showLoading) {
                            checkPayment2(); //获取并设置套餐信息
                            checkOnlineStatus3(); //获取并设置设备在线状态
                        }
                    }
                    // An empty list sends the user to the bind guide and closes this screen; for
                    // example, unbinding the last device reloads with zero items and redirects.
                    if (bindingItems.size() == 0) {
                        Intent intent = new Intent(DeviceListActivity.this, BindGuideActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtils.showToast(DeviceListActivity.this, R.string.toast_get_device_list_fail);
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " getDeviceList onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoadingDialog();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 解绑成功之后的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Getting extras from data assumes the returning screen set a result intent along with
        // RESULT_OK.
        if (unbindRequestCode == requestCode && resultCode == RESULT_OK) {
            //获取数据，并刷新设备列表
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                imei = bundle.getString("imei");
                if (imei != null) {
                    // Reloads with true so packages and online status are refreshed for the
                    // remaining devices.
                    getDeviceList(true);
                }
            }
        }
    }

    //套餐相关 START
    private void checkPayment2() {
        ApiRequest.CheckPayment requestData = new ApiRequest.CheckPayment();
        Api.getInstance().checkPayment(requestData, new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment result) {
                LogUtils.d(TAG, " checkPackage onSuccess isExistFreePackage: " + result.params.isExistFreePackage + " freePackage: " + result.params.freePackage + " vailPackage: " + result.params.vailPackage);
                //显示领取按钮
                boolean isGetPackage = result.params.isExistFreePackage && !result.params.freePackage;
                if (isGetPackage) {
                    packageScrollView.setVisibility(View.VISIBLE);
                    packageGetLayout.setVisibility(View.VISIBLE);
                    // The main-screen icon flag stays on while a free package is waiting to be
                    // claimed.
                    Utils.notifyMainIcons(DeviceListActivity.this, true);
                    // The dialog is dismissed here only in the claim case; when vailPackage is
                    // true, getPackageDetail2 shows and dismisses it itself.
                    dismissLoadingDialog();
                } else {
                    Utils.notifyMainIcons(DeviceListActivity.this, false);
                }
                //请求套餐使用情况
                if (result.params.vailPackage) {
                    // A valid package loads usage details, which can happen together with the
                    // claim layout when both flags are true.
                    getPackageDetail2();
                }
                //显示去充值套餐布局
                if (!isGetPackage && !result.params.vailPackage) {
                    packageScrollView.setVisibility(View.VISIBLE);
                    packagePayLayout.setVisibility(View.VISIBLE);
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " checkPackage onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                // A failed check leaves every package layout in its current visibility.
                dismissLoadingDialog(); //失败也不进行其他操作,直接消失。
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }
        });
    }

    //获取套餐
    private void getFreePackage2() {
        ApiRequest.GetFreePackage requestData = new ApiRequest.GetFreePackage();
        Api.getInstance().getFreePackage(requestData, new ApiNewListener<ApiResponse.GetFreePackage>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse.GetFreePackage result) {
                LogUtils.d(TAG, " getFreePackage onSuccess");
                dismissLoadingDialog();
                // Hides the claim layout and clears the main icon flag, then the detail request
                // reveals the usage layout.
                packageGetLayout.setVisibility(View.GONE);
                ToastUtils.showToast(context, getString(R.string.get_package_success));
                Utils.notifyMainIcons(DeviceListActivity.this, false);
                getPackageDetail2(); //获取套餐成功之后,立即调用套餐详情
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " getFreePackage onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoadingDialog();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 获取套餐详情
     */
    private void getPackageDetail2() {
        ApiRequest.getPackageDetail requestData = new ApiRequest.getPackageDetail();
        Api.getInstance().getPackageDetail(requestData, new ApiNewListener<ApiResponse.getPackageDetail>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse.getPackageDetail result) {
                LogUtils.d(TAG, " getPackageDetail onSuccess");
                dismissLoadingDialog();
                // 展示所有包含布局 背景和提示文字布局
                packageScrollView.setVisibility(View.VISIBLE);
                // A non-null result replaces the shared list in place because packageAdapter holds
                // it, and it also hides the pay prompt.
                if (result != null) {
                    packageDetailLayout.setVisibility(View.VISIBLE);  //套餐使用情况
                    packagePayLayout.setVisibility(View.GONE); //不再提示支付
                    packageDetails.clear();
                    packageDetails.addAll(result.list);
                    packageAdapter.notifyDataSetChanged();
                } else {
                    // A null result falls back to the pay prompt.
                    packagePayLayout.setVisibility(View.VISIBLE); //如果未请求到数据,提示支付
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " getPackageDetail onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Appends the unit to the megabyte count, e.g. 500 becomes "500M".
     */
    private String formatSizeMb(int sizeMb) {
        return sizeMb + "M";
    }

    /**
     * Values under 1024 stay in megabytes; larger ones are divided by 1024 and printed with two
     * decimals, e.g. 1536 gives 1.5, shown as "1.50G", and 2000 gives 1.953125, shown as "1.95G".
     */
    private String formatSize(long size) {
        if (size < 1024) {
            return size + "M";
        } else {
            double sizeGb = (double) size / 1024;
            DecimalFormat format = new DecimalFormat("#.00");
            return format.format(sizeGb) + "G";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGetPackage:
                getFreePackage2();
                break;
            case R.id.tv_package_buy:
            // Buy and pay share the same branch, so both open the payment flow.
            case R.id.tvToPay:
                //去充值
                PaymentKit.openPayment();
                // Marks the trip so returning to this screen rechecks the package state.
                paymentPending = true;
                MobclickAgent.onEvent(this, "click_cloud_storage_recharge");
                break;
        }
    }
    //套餐相关 END

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on first start, but the flag is false then; clearing it after the
        // call limits each payment trip to one recheck.
        if (paymentPending) {
            checkPayment2();
            paymentPending = false;
        }
    }

    /**
     * 获取设备在线状态
     */
    private void checkOnlineStatus3() {
        // This request shows no loading dialog, so it runs silently beside the package requests.
        Api.getInstance().checkOnlineStatus(new ApiRequest.CheckOnlineStatus(), new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus result) {
                if (result == null || !result.returnSuccess) {
                    return;
                }
                LogUtils.d(TAG, "CheckOnlineStatus---" + result.online);
                WakeupKit.setLastOnline(result.online);
                HashMap<String, Boolean> onlineStatusMap = new HashMap<>();
                // The map holds one entry keyed by the cached device series number, so only that
                // device's status is set even when the list has several devices.
                onlineStatusMap.put(ApiCache.getInstance().getDeviceSeriesNo(), result.online);
                deviceAdapter.setOnline(onlineStatusMap);
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " checkOnlineStatus onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the destroyed activity window.
        dismissLoadingDialog();
    }
}
