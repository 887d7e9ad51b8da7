/*
 * Lists the devices bound to the account and, below them, a package panel whose visible section is
 * chosen by the server's payment check. onCreate builds both recycler lists and calls
 * getDeviceList(true). A successful load with non-null data starts checkPayment6 and
 * checkOnlineStatus, and an empty list sends the user to BindGuideActivity and closes this screen.
 * checkPayment6 shows the free-package offer, loads details through loadPackageDetail, or shows
 * the purchase prompt; claiming the free package also ends in loadPackageDetail. The requests
 * share one lazily created loading dialog, and tapping a purchase button sets paymentPending so
 * that onResume re-runs checkPayment6 once.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager;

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
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 设备管理页面
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the "imei" extra of a matching activity result in onActivityResult.
     */
    private String imei;
    private static final String TAG = "DeviceListActivity";
    private RecyclerView deviceRecyclerView;

    private Context context;

    private RecyclerView packageRecyclerView;
    private DeviceListAdapter deviceAdapter;
    /**
     * Passed to deviceAdapter at creation and refreshed in place with clear and addAll followed by
     * notifyDataSetChanged, so this list object is never replaced.
     */
    private List<ApiResponse.BindingItem> deviceList = new ArrayList<>();
    /**
     * Handed to packageAdapter in the same way; loadPackageDetail refills it in place.
     */
    private List<ApiResponse.PackageDetail> packageList = new ArrayList<>();
    /**
     * Null until the first showLoadingDialog call, then reused by every request, which is why
     * dismissLoadingDialog checks for null.
     */
    private TimaLoadingDialog loadingDialog;
    private PackageListAdapter packageAdapter;

    private ScrollView packageScrollView;
    private LinearLayout packageGetLayout;
    private TextView getPackageText;
    private LinearLayout packageDetailLayout;
    private LinearLayout packagePayLayout;
    private TextView toPayText;
    private TextView buyPackageText;
    /**
     * Set when a purchase button opens payment; onResume consumes it to re-check payment exactly
     * once.
     */
    private boolean paymentPending = false;

    /**
     * The request code that onActivityResult must match before it reads the returned extras.
     */
    private int REQUEST_CODE = 100;

    /**
     * Sends an online-status query. On success it records the result in WakeupKit and gives the
     * adapter a map with a single entry, keyed by the cached device serial number. It shows no
     * loading dialog.
     */
    private void checkOnlineStatus() {
        ApiRequest.CheckOnlineStatus checkOnlineStatus = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(checkOnlineStatus, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                // Null or unsuccessful responses are ignored, leaving the adapter's previous
                // online state untouched.
                if (response != null && response.returnSuccess) {
                    LogUtils.d(TAG, "CheckOnlineStatus---" + response.online);
                    WakeupKit.setLastOnline(response.online);
                    HashMap<String, Boolean> onlineStatus = new HashMap<>();
                    onlineStatus.put(ApiCache.getInstance().getDeviceSeriesNo(), response.online);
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

    /**
     * Chooses the package section. Example: isExistFreePackage=true, freePackage=false,
     * vailPackage=true shows the free offer and also loads details. If all three are false, only
     * the purchase prompt appears.
     */
    private void checkPayment6() {
        ApiRequest.CheckPayment request = new ApiRequest.CheckPayment();
        Api.getInstance().checkPayment(request, new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                LogUtils.d(TAG, " checkPackage onSuccess isExistFreePackage: " + response.params.isExistFreePackage + " freePackage: " + response.params.freePackage + " vailPackage: " + response.params.vailPackage);
                // The offer shows only when a free package exists and freePackage is false;
                // exists=true with freePackage=true gives false.
                boolean showFreePackage = response.params.isExistFreePackage && !response.params.freePackage;
                if (showFreePackage) {
                    packageScrollView.setVisibility(View.VISIBLE);
                    packageGetLayout.setVisibility(View.VISIBLE);
                    Utils.notifyMainIcons(DeviceListActivity.this, true);
                    dismissLoadingDialog();
                } else {
                    Utils.notifyMainIcons(DeviceListActivity.this, false);
                }

                // With a valid package the dialog is left open here; loadPackageDetail shows the
                // same dialog again and its callbacks dismiss it.
                if (response.params.vailPackage) {
                    loadPackageDetail();
                }

                // No offer and no valid package leaves only the purchase prompt, and this branch
                // closes the dialog itself.
                if (!showFreePackage && !response.params.vailPackage) {
                    packageScrollView.setVisibility(View.VISIBLE);
                    packagePayLayout.setVisibility(View.VISIBLE);
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                LogUtils.d(TAG, " checkPackage onFailure errorCode: " + errorMsg.returnErrCode + " errorMsg: " + errorMsg.returnErrMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Takes a size in megabytes. Below 1024 it is printed unchanged, for example 512 gives "512M".
     * Otherwise it is divided by 1024 and formatted with two decimals, for example 1536 gives 1.5,
     * which prints as "1.50G".
     */
    private String formatSizeLong(long videoSize) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (videoSize < 1024) {
            return videoSize + "M";
        } else {
            return decimalFormat.format(videoSize / 1024.0) + "G";
        }
    }

    /**
     * Always prints megabytes, with no conversion to gigabytes.
     */
    private String formatSizeInt(int videoSize) {
        return videoSize + "M";
    }
    
    /**
     * Claims the free package. On success it hides the offer, shows a toast, clears the main-icon
     * flag and loads the details that replace the offer. Failures are passed to ApiErrorKit.
     */
    private void getFreePackage4() {
        ApiRequest.GetFreePackage freePackage = new ApiRequest.GetFreePackage();
        Api.getInstance().getFreePackage(freePackage, new ApiNewListener<ApiResponse.GetFreePackage>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse.GetFreePackage response) {
                LogUtils.d(TAG, " getFreePackage onSuccess");
                dismissLoadingDialog();
                packageGetLayout.setVisibility(View.GONE);
                ToastUtils.showToast(context, getString(R.string.get_package_success));

                Utils.notifyMainIcons(DeviceListActivity.this, false);

                loadPackageDetail();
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
     * Fetches package details. The scroll container becomes visible on any success. A non-null
     * response shows the detail list and hides the purchase prompt; a null one shows the prompt.
     */
    private void loadPackageDetail() {
        ApiRequest.getPackageDetail request = new ApiRequest.getPackageDetail();
        Api.getInstance().getPackageDetail(request, new ApiNewListener<ApiResponse.getPackageDetail>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse.getPackageDetail response) {
                LogUtils.d(TAG, " getPackageDetail onSuccess");
                dismissLoadingDialog();
                packageScrollView.setVisibility(View.VISIBLE);
                if (response != null) {
                    packageDetailLayout.setVisibility(View.VISIBLE);
                    packagePayLayout.setVisibility(View.GONE);
                    packageList.clear();
                    packageList.addAll(response.list);
                    packageAdapter.notifyDataSetChanged();
                } else {
                    packagePayLayout.setVisibility(View.VISIBLE);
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
     * Does nothing if no dialog has been created yet.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Binds the package panel views and routes its three buttons to onClick. It needs the layout
     * set by setContentView first.
     */
    private void initPackageViews() {
        //整体的容器
        packageScrollView = findViewById(R.id.svPackageContainer);

        //获取免费套餐布局
        packageGetLayout = findViewById(R.id.packageGetLayout);
        getPackageText = findViewById(R.id.tvGetPackage);
    
        //套餐详情布局
        packageDetailLayout = findViewById(R.id.packageDetailLayout);
        buyPackageText = findViewById(R.id.tv_package_buy);
    
        //购买套餐布局
        packagePayLayout = findViewById(R.id.packagePayLayout);
        toPayText = findViewById(R.id.tvToPay);


        getPackageText.setOnClickListener(this);
        toPayText.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
    }

    /**
     * Both lists use vertical linear layouts. This must run before any request, because the
     * callbacks use the adapters and the package views.
     */
    private void initViews() {
        deviceRecyclerView = findViewById(R.id.rv_list);
        deviceAdapter = new DeviceListAdapter(this, LayoutInflater.from(this), deviceList);
        deviceRecyclerView.setAdapter(deviceAdapter);

        packageRecyclerView = findViewById(R.id.package_list);
        packageAdapter = new PackageListAdapter(this, LayoutInflater.from(this), packageList);
        packageRecyclerView.setAdapter(packageAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        deviceRecyclerView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager packageLayoutManager = new LinearLayoutManager(this);
        packageLayoutManager.setOrientation(RecyclerView.VERTICAL);
        packageRecyclerView.setLayoutManager(packageLayoutManager);
        initPackageViews();
    }

    /**
     * Skipped while the activity is finishing, so late callbacks do not open a dialog over a
     * closing screen. It uses the context field set in onCreate.
     */
    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(context);
        }
        loadingDialog.show();
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * hasDialog decides only whether checkPayment6 and checkOnlineStatus follow a successful load;
     * the loading dialog is shown either way.
     */
    public void getDeviceList(boolean hasDialog) {
        ApiRequest.GetBindList request = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(request, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                dismissLoadingDialog();
                // A null or failed response shows a toast and returns before the list changes, so
                // the existing rows stay and no redirect happens.
                if (response == null || !response.returnSuccess) {
                    ToastUtils.showToast(DeviceListActivity.this, R.string.toast_get_device_list_fail);
                    return;
                }

                // The cache is updated only for a non-empty list, so an empty result keeps the
                // previously cached devices.
                if (response.data != null && response.data.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(response);
                }

                // When data is null the rows and the follow-up checks are skipped, and the
                // emptiness check below then sees whatever rows were already loaded.
                if (response.data != null) {
                    deviceList.clear();
                    deviceList.addAll(response.data);
                    deviceAdapter.notifyDataSetChanged();
                    if (hasDialog) {
                        checkPayment6();
                        checkOnlineStatus();
                    }
                }

                //如果没有设备，则进行引导布网
                if (deviceList.size() == 0) {
                    // An empty list after refresh, or null data with no earlier rows, opens the
                    // bind guide and finishes this screen so the user does not return to an empty
                    // list.
                    Intent intent = new Intent(DeviceListActivity.this, BindGuideActivity.class);
                    startActivity(intent);
                    finish();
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the matching request code with RESULT_OK counts. The list is reloaded with its
        // follow-up checks only when an "imei" extra is present.
        if (REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                imei = extras.getString("imei");
                if (imei != null) {
                    getDeviceList(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two purchase buttons behave the same: they open payment, mark it pending and log the
        // recharge analytics event.
        int id = v.getId();
        if (id == R.id.tvGetPackage) {
            //获取免费套餐
            getFreePackage4();
        } else if (id == R.id.tvToPay) {
            //套餐购买页面
            PaymentKit.openPayment();
            // Marks the purchase so the next onResume refreshes the package state after the
            // payment screen closes.
            paymentPending = true;
            MobclickAgent.onEvent(this, "click_cloud_storage_recharge");
        } else if (id == R.id.tv_package_buy) {
            //购买更多套餐
            PaymentKit.openPayment();
            paymentPending = true;
            MobclickAgent.onEvent(this, "click_cloud_storage_recharge");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set, then context (used by the dialog), then the views, and
        // only then the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        context = this;
        initViews();
        getDeviceList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing when the activity is destroyed.
        dismissLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the asynchronous check starts, so later resumes do not
        // query again until another purchase tap.
        if (paymentPending) {
            checkPayment6();
            paymentPending = false;
        }
    }
}
