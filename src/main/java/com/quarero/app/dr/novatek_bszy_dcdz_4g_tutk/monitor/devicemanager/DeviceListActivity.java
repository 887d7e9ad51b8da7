/*
 * Shows the user's bound devices and, beneath them, the state of the device's data package, all
 * driven by asynchronous Api callbacks. onCreate wires both lists, then getDeviceList(true)
 * fetches the bindings. On a first-time success it starts the payment check and the online check,
 * and the payment check picks which of three package panels to reveal: claim a free package,
 * package details, or pay. Every request shares one loading dialog: each listener's onStart shows
 * it and its outcomes dismiss it.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "DeviceListActivity";
    private Context context;
    private TimaLoadingDialog loadingDialog;
    private RecyclerView deviceRecyclerView;        //设备列表
    private DeviceListAdapter deviceAdapter;
    private RecyclerView packageRecyclerView;       //套餐列表
    private PackageListAdapter packageAdapter;
    private ScrollView packageScrollView;                   //套餐列表
    private LinearLayout packageGetLayout;      //获取免费套餐
    private TextView packageGetText;            //获取免费套餐文本
    private LinearLayout packageDetailLayout;   //套餐详情
    private LinearLayout packagePayLayout;      //套餐付费
    private TextView toPayText;
    private TextView buyPackageText;
    /**
     * Backing lists owned here and handed by reference to the two adapters, so each refresh clears
     * and refills them in place and then notifies the adapter instead of replacing the list.
     */
    private List<ApiResponse.BindingItem> devices = new ArrayList<>();
    private List<ApiResponse.PackageDetail> packages = new ArrayList<>();
    /**
     * Set when a payment page is opened from onClick; onResume consumes it to recheck payment
     * status once the user comes back, then clears it so later resumes don't repeat the request.
     */
    private boolean needRefreshPayment = false;
    private String imei;
    /**
     * Must match the request code the device adapter passes to startActivityForResult when opening
     * the unbind screen (100), or onActivityResult will ignore the result.
     */
    private int unbindRequestCode = 100;

    /**
     * Asks the server whether the device is online; the answer is a single boolean, recorded in
     * WakeupKit and mapped onto the cached device serial number only.
     */
    private void requestOnlineStatus() {
        ApiRequest.CheckOnlineStatus request = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(request, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                if (response != null && response.returnSuccess) {
                    LogUtils.d(TAG, "CheckOnlineStatus---" + response.online);
                    WakeupKit.setLastOnline(response.online);
                    // The map has one entry, keyed by the serial number from ApiCache; rows whose
                    // serial differs get no entry and the adapter shows them with empty status
                    // text.
                    HashMap<String, Boolean> onlineMap = new HashMap<>();
                    onlineMap.put(ApiCache.getInstance().getDeviceSeriesNo(), response.online);
                    deviceAdapter.setOnline(onlineMap);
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

            @Override
            public void onStart() {

            }
        });
    }

    //支付状态
    private void requestPaymentStatus() {
        // Decides which package panel to show. Example: isExistFreePackage=true and
        // freePackage=false give needGetFreePackage=true, so the claim panel appears; if
        // vailPackage is also true the detail request runs as well. With needGetFreePackage=false
        // and vailPackage=false the pay panel appears instead.
        ApiRequest.CheckPayment request = new ApiRequest.CheckPayment();
        Api.getInstance().checkPayment(request, new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                LogUtils.d(TAG, " checkPackage onSuccess isExistFreePackage: " + response.params.isExistFreePackage
                        + " freePackage: " + response.params.freePackage + " vailPackage: " + response.params.vailPackage);
                //是否需要领取免费套餐
                boolean needGetFreePackage = response.params.isExistFreePackage && !response.params.freePackage;
                // The flag is also pushed to the main screen icons through Utils.notifyMainIcons,
                // true only while a free package is waiting to be claimed.
                if (needGetFreePackage) {
                    packageScrollView.setVisibility(View.VISIBLE);
                    packageGetLayout.setVisibility(View.VISIBLE);
                    Utils.notifyMainIcons(DeviceListActivity.this, true);
                    dismissLoadingDialog();
                } else {
                    Utils.notifyMainIcons(DeviceListActivity.this, false);
                }


                //当前是否是套餐有效期内
                if (response.params.vailPackage) {
                    // No dismiss on this path: the detail request's onStart shows the same dialog,
                    // and its success, failure or cancel callbacks dismiss it.
                    requestPackageDetail();
                }
                //免费套餐和付费套餐以外的情况
                if (!needGetFreePackage && !response.params.vailPackage) {
                    packageScrollView.setVisibility(View.VISIBLE);
                    packagePayLayout.setVisibility(View.VISIBLE);
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " checkPackage onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }
        });
    }

    //格式化获取套餐流量大小，不足1024M时单位为“M”，否则转成“G”
    private String formatSizeGb(long sizePrice) {
        // Values under 1024 stay in megabytes unformatted; larger ones are divided by 1024 and
        // printed with two decimals, e.g. 500 gives "500M", 1536 gives "1.50G" and 2048 gives
        // "2.00G".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return sizePrice < 1024 ? sizePrice + "M" : decimalFormat.format((double) sizePrice / 1024) + "G";
    }

    //格式化获取套餐流量大小，以M为单位
    private String formatSizeMb(int sizePrice) {
        return sizePrice + "M";
    }

    //获取免费套餐
    private void requestFreePackage() {
        ApiRequest.GetFreePackage request = new ApiRequest.GetFreePackage();
        Api.getInstance().getFreePackage(request, new ApiNewListener<ApiResponse.GetFreePackage>() {
            @Override
            public void onSuccess(ApiResponse.GetFreePackage response) {
                // After a claim the claim panel is hidden, the main icons flag is cleared and the
                // detail request fills in the newly granted package, running its own show/dismiss
                // cycle on the shared dialog.
                LogUtils.d(TAG, " getFreePackage onSuccess");
                dismissLoadingDialog();
                packageGetLayout.setVisibility(View.GONE);
                ToastUtils.showToast(context, getString(R.string.get_package_success));
                Utils.notifyMainIcons(DeviceListActivity.this, false);
                requestPackageDetail();
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " getFreePackage onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoadingDialog();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }
        });
    }

    //获取套餐详情
    private void requestPackageDetail() {
        ApiRequest.getPackageDetail request = new ApiRequest.getPackageDetail();
        Api.getInstance().getPackageDetail(request, new ApiNewListener<ApiResponse.getPackageDetail>() {
            @Override
            public void onSuccess(ApiResponse.getPackageDetail response) {
                LogUtils.d(TAG, " getPackageDetail onSuccess");
                dismissLoadingDialog();
                packageScrollView.setVisibility(View.VISIBLE);
                // A null response falls back to the pay panel; otherwise the detail panel replaces
                // it and the package list is refilled in place for the adapter.
                if (response != null) {
                    packageDetailLayout.setVisibility(View.VISIBLE);
                    packagePayLayout.setVisibility(View.GONE);
                    packages.clear();
                    packages.addAll(response.list);
                    packageAdapter.notifyDataSetChanged();

                } else {
                    packagePayLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " getPackageDetail onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }
        });
    }

    /**
     * Null-checked because showLoadingDialog creates the dialog lazily, so it may not exist yet,
     * for example when onDestroy runs before any request started.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    //初始化套餐相关控件
    private void bindPackageViews() {
        packageScrollView = findViewById(R.id.svPackageContainer);

        packageGetLayout = findViewById(R.id.packageGetLayout);
        packageGetText = findViewById(R.id.tvGetPackage);

        packageDetailLayout = findViewById(R.id.packageDetailLayout);
        buyPackageText = findViewById(R.id.tv_package_buy);

        packagePayLayout = findViewById(R.id.packagePayLayout);
        toPayText = findViewById(R.id.tvToPay);

        packageGetText.setOnClickListener(this);
        toPayText.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
    }

    /**
     * Must run before any request is sent, because the callbacks of getDeviceList and
     * requestOnlineStatus touch deviceAdapter and the package views bound at the end here.
     */
    private void initRecyclerViews() {
        deviceRecyclerView = findViewById(R.id.rv_list);
        deviceAdapter = new DeviceListAdapter(this, LayoutInflater.from(this), devices);
        deviceRecyclerView.setAdapter(deviceAdapter);

        packageRecyclerView = findViewById(R.id.package_list);
        packageAdapter = new PackageListAdapter(this, LayoutInflater.from(this), packages);
        packageRecyclerView.setAdapter(packageAdapter);

        LinearLayoutManager deviceManager = new LinearLayoutManager(this);
        deviceManager.setOrientation(RecyclerView.VERTICAL);

        deviceRecyclerView.setLayoutManager(deviceManager);

        LinearLayoutManager packageManager = new LinearLayoutManager(this);
        packageManager.setOrientation(RecyclerView.VERTICAL);

        packageRecyclerView.setLayoutManager(packageManager);
        bindPackageViews();
    }

    /**
     * The dialog is created once, on first use, from the context field, so context must be
     * assigned before the first request; showing is skipped while the activity is finishing.
     */
    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this.context);
        }
        loadingDialog.show();
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * Fetches the bindings and refreshes the list. first=true also starts the payment and online
     * checks, as at creation and after an unbind; the adapter's rename path passes false so only
     * the names are reloaded.
     */
    public void getDeviceList(final boolean first) {
        ApiRequest.GetBindList request = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(request, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                dismissLoadingDialog();
                if (response != null && response.returnSuccess) {
                    // The shared device cache is updated only for a non-empty list, so an empty
                    // reply leaves the cache untouched.
                    if (response.data != null && response.data.size() > 0) {
                        ApiCache.getInstance().updateDeviceCache(response);
                    }
                    if (response.data != null) {
                        devices.clear();
                        devices.addAll(response.data);
                        deviceAdapter.notifyDataSetChanged();
                        if (first) {
                            requestPaymentStatus();
                            requestOnlineStatus();
                        }
                    }
                    // An empty list, including the case where data is null and no earlier rows
                    // remain, sends the user to the bind guide and closes this screen.
                    if (devices.size() == 0) {
                        Intent intent = new Intent(DeviceListActivity.this, BindGuideActivity.class);
                        DeviceListActivity.this.startActivity(intent);
                        DeviceListActivity.this.finish();
                    }

                } else {
                    ToastUtils.showToast(DeviceListActivity.this, R.string.toast_get_device_list_fail);
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " getDeviceList onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoadingDialog();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the unbind screen counts; the device list is reloaded,
        // with the payment and online checks, only when the returned extras carry an imei.
        if (unbindRequestCode == requestCode && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            imei = bundle.getString("imei");
            if (imei != null) {
                getDeviceList(true);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The pay link and the buy link both open the same payment page and flag a payment recheck
        // for the next onResume; the claim link requests the free package directly.
        int id = v.getId();
        if (id == R.id.tvGetPackage) {
            requestFreePackage();
        } else if (id == R.id.tvToPay) {
            PaymentKit.openPayment();
            needRefreshPayment = true;
            MobclickAgent.onEvent(this, "click_cloud_storage_recharge");
        } else if (id == R.id.tv_package_buy) {
            PaymentKit.openPayment();
            needRefreshPayment = true;
            MobclickAgent.onEvent(this, "click_cloud_storage_recharge");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Assigned before initRecyclerViews and getDeviceList because showLoadingDialog and the
        // toast in requestFreePackage read this field.
        context = this;
        initRecyclerViews();
        getDeviceList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared dialog in case a request's callbacks had not dismissed it yet.
        dismissLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the request is sent, so only the first resume after opening
        // the payment page rechecks.
        if (needRefreshPayment) {
            requestPaymentStatus();
            needRefreshPayment = false;
        }
    }

}
