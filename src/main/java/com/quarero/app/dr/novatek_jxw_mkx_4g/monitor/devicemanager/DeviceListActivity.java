/*
 * Lists the devices bound to the account and, below them, a package area showing one of three
 * panels inside a scroll container: claim a free package, package details, or buy a package. On
 * create, getDeviceList loads the bound devices and, when asked, starts the package check and the
 * online-status check, which run as separate asynchronous requests. The package check picks which
 * panels to show and may chain into loading package details. Tapping a buy or pay view opens
 * payment and sets a flag, so onResume re-runs the package check once the user comes back.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager;

import android.app.Activity;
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
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.WakeupKit;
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
    private Context context;
    private TimaLoadingDialog loadingDialog;

    private RecyclerView deviceRecyclerView;
    private RecyclerView packageRecyclerView;

    /**
     * Handed to DeviceListAdapter at construction and refilled in place with clear and addAll
     * rather than reassigned, followed by notifyDataSetChanged.
     */
    private List<ApiResponse.BindingItem> bindingItems = new ArrayList<>();
    /**
     * Kept the same way as bindingItems: refilled in place for PackageListAdapter when package
     * details load.
     */
    private List<ApiResponse.PackageDetail> packageDetails = new ArrayList<>();

    private DeviceListAdapter deviceAdapter;
    private PackageListAdapter packageAdapter;
    /**
     * Set from the unbind result extras; its value is only tested for null before the list is
     * reloaded.
     */
    private String imei;
    /**
     * Set true by the buy and pay clicks; onResume reads it once and clears it, so each payment
     * attempt triggers at most one recheck.
     */
    private boolean paymentPending = false;
    /**
     * Request code 100, matched against requestCode in onActivityResult.
     */
    private int REQUEST_UNBIND = 100;
    // Package area UI components
    private ScrollView packageContainer;
    private LinearLayout packageGetLayout;
    private TextView getPackageText;
    private LinearLayout packageDetailLayout;
    private LinearLayout packagePayLayout;  // 购买区域布局
    private TextView payText;
    private TextView buyPackageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        context = this;
        initRecyclerViews();
        // Passing true makes a successful load also start the package check and the online-status
        // check.
        getDeviceList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing from an unfinished request so it does not outlive this
        // activity's window.
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paymentPending) {
            // checkPaymentStatus only starts an asynchronous request, so the flag is cleared right
            // away, before any result arrives.
            checkPaymentStatus();
            paymentPending = false;
        }
    }

    private void showLoading() {
        // Skips showing the dialog while the activity is finishing, since its window is being torn
        // down.
        if (isFinishing()) {
            return;
        }
        // Created lazily on first use and reused by every later request.
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(context);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Its View parameter matches the signature required for an XML onClick handler.
     */
    public void clickBack(View v) {
        finish();
    }

    private void initRecyclerViews() {
        // 初始化设备列表RecyclerView
        deviceRecyclerView = findViewById(R.id.rv_list);
        deviceAdapter = new DeviceListAdapter(this, LayoutInflater.from(this), bindingItems);
        deviceRecyclerView.setAdapter(deviceAdapter);

        // 初始化套餐列表RecyclerView
        packageRecyclerView = findViewById(R.id.package_list);
        packageAdapter = new PackageListAdapter(this, LayoutInflater.from(this), packageDetails);
        packageRecyclerView.setAdapter(packageAdapter);

        // Each RecyclerView gets its own LinearLayoutManager because one LayoutManager instance
        // cannot be attached to two RecyclerViews.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        deviceRecyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager packageLayoutManager = new LinearLayoutManager(this);
        packageLayoutManager.setOrientation(RecyclerView.VERTICAL);
        packageRecyclerView.setLayoutManager(packageLayoutManager);

        // 初始化套餐区域UI组件
        bindPackageViews();
    }

    /**
     * All three clickable views use this activity as their listener, so onClick tells them apart
     * by view id.
     */
    private void bindPackageViews() {
        packageContainer = findViewById(R.id.svPackageContainer);
        packageGetLayout = findViewById(R.id.packageGetLayout);
        getPackageText = findViewById(R.id.tvGetPackage);
        packageDetailLayout = findViewById(R.id.packageDetailLayout);
        buyPackageText = findViewById(R.id.tv_package_buy);
        packagePayLayout = findViewById(R.id.packagePayLayout);
        payText = findViewById(R.id.tvToPay);
        getPackageText.setOnClickListener(this);
        payText.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
    }

    /**
     * 获取设备列表
     */
    public void getDeviceList(final boolean isDeviceListActive) {
        // isDeviceListActive controls whether the package and online checks follow a successful
        // load.
        ApiRequest.GetBindList request = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(request, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                dismissLoading();
                // Requires both a non-null response and returnSuccess; anything else only shows
                // the failure toast.
                if (response != null && response.returnSuccess) {
                    if (response.data != null && response.data.size() > 0) {
                        // The cache is updated only for a non-empty list, so an empty result
                        // leaves the previously cached devices unchanged.
                        ApiCache.getInstance().updateDeviceCache(response);
                    }
                    if (response.data != null) {
                        bindingItems.clear();
                        bindingItems.addAll(response.data);
                        deviceAdapter.notifyDataSetChanged();
                        if (isDeviceListActive) {
                            checkPaymentStatus();  // 检查套餐状态
                            checkOnlineStatus();  // 检查在线状态
                        }
                    }
                    // Checked after the refill; if data was null the list keeps its old contents,
                    // so on a first load with null or empty data it is still empty and the user is
                    // sent to the bind guide and this screen closes.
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
                // Reads fields of errorMsg directly, so the failure callback expects a non-null
                // error object.
                LogUtils.d(TAG, " getDeviceList onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoading();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }
        });
    }

    /**
     * 检查套餐状态
     */
    private void checkPaymentStatus() {
        Api.getInstance().checkPayment(new ApiRequest.CheckPayment(), new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                LogUtils.d(TAG, " checkPackage onSuccess isExistFreePackage: " + response.params.isExistFreePackage + " freePackage: " + response.params.freePackage + " vailPackage: " + response.params.vailPackage);
                // 免费套餐逻辑：有免费套餐且未领取，显示领取区域
                boolean showFreePackage = response.params.isExistFreePackage && !response.params.freePackage;
                if (showFreePackage) {
                    packageContainer.setVisibility(View.VISIBLE);
                    packageGetLayout.setVisibility(View.VISIBLE);
                    // The boolean passed to notifyMainIcons follows whether an unclaimed free
                    // package exists.
                    Utils.notifyMainIcons(DeviceListActivity.this,true);
                    // Loading is dismissed here and in the buy branch; when hasPackage is true,
                    // loadPackageDetail's callbacks dismiss it instead.
                    dismissLoading();
                } else {
                    Utils.notifyMainIcons(DeviceListActivity.this,false);
                }

                // 是否有套餐
                boolean hasPackage = response.params.vailPackage;
                // 有套餐：显示套餐详情
                if (hasPackage) {
                    // Runs even when the claim area is shown, so an unclaimed free package and
                    // current package details can both be visible.
                    loadPackageDetail();
                }
                // 无套餐：显示购买区域
                if (!showFreePackage && !hasPackage) {
                    // Reached only when there is neither an unclaimed free package nor a valid
                    // package; any other combination never shows the buy area from this callback.
                    packageContainer.setVisibility(View.VISIBLE);
                    packagePayLayout.setVisibility(View.VISIBLE);
                    dismissLoading();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " checkPackage onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                // On failure the package panels keep whatever visibility they already had.
                dismissLoading();
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }
        });
    }

    /**
     * Example: 512 gives "512M"; 1536 gives 1.5, formatted with "#.00" as "1.50G"; 2048 gives
     * "2.00G".
     */
    private String formatSize(long sizeInMB) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (sizeInMB < 1024) {
            // 小于1024MB时，直接返回MB单位
            return sizeInMB + "M";
        } else {
            // 大于等于1024MB时，转换为GB单位
            double sizeInGB = sizeInMB / 1024.0;
            return decimalFormat.format(sizeInGB) + "G";
        }
    }

    /**
     * Java overload resolution picks this version for an int argument, which never converts units:
     * 2048 gives "2048M".
     */
    private String formatSize(int packageSize) {
        return packageSize + "M";
    }

    /**
     * 获取免费套餐
     */
    private void getFreePackage() {
        ApiRequest.GetFreePackage request = new ApiRequest.GetFreePackage();
        Api.getInstance().getFreePackage(request, new ApiNewListener<ApiResponse.GetFreePackage>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiResponse.GetFreePackage response) {
                LogUtils.d(TAG, " getFreePackage onSuccess");
                // After a successful claim the claim area is hidden, the main icon flag is
                // cleared, and details are loaded so the new package appears.
                dismissLoading();
                // 领取成功后隐藏领取区域
                packageGetLayout.setVisibility(View.GONE);
                ToastUtils.showToast(context, getString(R.string.get_package_success));
                Utils.notifyMainIcons(DeviceListActivity.this,false);
                // 加载套餐详情
                loadPackageDetail();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " getFreePackage onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoading();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }
        });
    }

    /**
     * 加载套餐详情
     */
    private void loadPackageDetail() {
        Api.getInstance().getPackageDetail(new ApiRequest.getPackageDetail(), new ApiNewListener<ApiResponse.getPackageDetail>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiResponse.getPackageDetail response) {
                LogUtils.d(TAG, " getPackageDetail onSuccess");
                dismissLoading();
                // The container is made visible in both branches, so either details or the buy
                // area can be seen.
                packageContainer.setVisibility(View.VISIBLE);
                if (response != null) {
                    packageDetailLayout.setVisibility(View.VISIBLE);
                    packagePayLayout.setVisibility(View.GONE);
                    packageDetails.clear();
                    packageDetails.addAll(response.list);
                    packageAdapter.notifyDataSetChanged();
                } else {
                    // A null response shows the buy area without hiding the detail layout.
                    packagePayLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " getPackageDetail onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoading();
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }
        });
    }

    private void checkOnlineStatus() {
        // onStart shows no loading dialog, so this check runs silently next to the package check
        // started just before it.
        Api.getInstance().checkOnlineStatus(new ApiRequest.CheckOnlineStatus(), new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                if (response != null&&response.returnSuccess) {
                        boolean isOnline = response.online;
                        LogUtils.d(TAG, "CheckOnlineStatus---" + isOnline);
                        // Records the latest online state through WakeupKit before updating the
                        // list.
                        WakeupKit.setLastOnline(isOnline);
                        HashMap<String, Boolean> onlineStatus=new HashMap<>();
                        // The map holds one entry keyed by the cached device series number, so
                        // only that device's status reaches the adapter.
                        onlineStatus.put(ApiCache.getInstance().getDeviceSeriesNo(),isOnline);
                        deviceAdapter.setOnline(onlineStatus);
                        deviceAdapter.notifyDataSetChanged();
                }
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when requestCode equals REQUEST_UNBIND and the result is RESULT_OK; data is
        // read without a null check.
        if (REQUEST_UNBIND == requestCode && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                imei = bundle.getString("imei");
                if (imei != null) {
                    // Reloads the list with both checks, and redirects to the bind guide if no
                    // devices remain.
                    getDeviceList(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The buy view and the pay view run identical steps: open payment, set paymentPending, log
        // the same analytics event.
        if (viewId == R.id.tvGetPackage) {
            // 领取免费套餐
            getFreePackage();
        } else if (viewId == R.id.tv_package_buy) {
            PaymentKit.openPayment();
            // Set after openPayment so the recheck in onResume happens when the user returns from
            // payment.
            paymentPending = true;
            MobclickAgent.onEvent(this, "click_cloud_storage_recharge");
        } else if (viewId == R.id.tvToPay) {
            PaymentKit.openPayment();
            paymentPending = true;
            MobclickAgent.onEvent(this, "click_cloud_storage_recharge");
        }
    }
}
