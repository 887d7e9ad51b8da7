/*
 * Lets the user pick a VIP package and pay for it through the WeChat SDK. onCreate loads the
 * package list into VipAdapter, and clickPay needs the agreement box ticked and one item checked.
 * It then asks the server for signed payment parameters and hands them to launchWeChatPay. That
 * method stores orderNo and registers the local receiver, whose handlePayResult asks the server
 * about orderNo on success and then, through loadUserVipInfo, saves the VIP info and closes the
 * page. One loading dialog is shared by all these requests, and each callback path hides it once
 * its step ends.
 */
package com.quarero.carnet.m.main.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.request.WxAppPayVipRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetUserVipInfoResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.api.response.VipListResponse;
import com.quarero.carnet.m.main.app.main.api.response.WeiXinAppPayResponse;
import com.quarero.carnet.m.main.app.main.api.response.WeiXinOrderQueryResponse;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.UserManage;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.quarero.carnet.m.main.fake.Small;

public class VIPPayActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set just before the payment request is sent; queryPayResult and every retry from the retry
     * dialog read it.
     */
    private String orderNo;

    /**
     * Created once in onCreate but registered only after a request is sent and unregistered on the
     * first result, so each payment attempt handles one result.
     */
    private BroadcastReceiver receiver;

    private CheckBox agreeCheckBox;

    private ListView vipList;

    private VipAdapter adapter;

    /**
     * Created on first use and reused for every request.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Feature key from the "right" extra; it only selects the analytics event in reportPageEvent
     * and stays null when the extra is missing.
     */
    private String right;

    /**
     * Nothing is shown once the activity is finishing, and the dialog is kept for later calls.
     */
    protected void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this,null);
            }

            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vip_pay);
        agreeCheckBox = ((CheckBox)findViewById(R.id.vip_checkbox));
        vipList = ((ListView)findViewById(R.id.vip_list));
        adapter = new VipAdapter(this);
        vipList.setAdapter(adapter);
        vipList.setOnItemClickListener(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handlePayResult(intent);
            }
        };
        Intent intent = getIntent();
        if (intent != null){
            right = intent.getStringExtra("right");
        }
        // Runs after the adapter is attached to the list, because its callback fills that adapter.
        loadVipList();
    }

    /**
     * 按进入支付页的特权上报点击支付统计
     */
    private void reportPageEvent(){
        // Empty, null or unknown keys send no page event; clickPay still sends its general event.
        if (!TextUtils.isEmpty(right)){
            switch (right){
                case "skin":{
                    MobclickAgent.onEvent(this,"setting_theme_click_pay");
                }break;
                case "vip_line":{
                    MobclickAgent.onEvent(this,"vip_call_service_click_pay");
                }break;
                case "sns_video_30s":{
                    MobclickAgent.onEvent(this,"edit_page_click_pay");
                }break;
                case "frame_play":{
                    MobclickAgent.onEvent(this,"step_forward_page_click_pay");
                }break;
                case "video_to_gif":{
                    MobclickAgent.onEvent(this,"video_to_gif_page_click_pay");
                }break;
                case "car_track":{
                    MobclickAgent.onEvent(this,"play_local_video_footprint_page_click_pay");
                }break;
                case "multiple_playback":{
                    MobclickAgent.onEvent(this,"multiple_play_page_click_pay");
                }break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the loading dialog until the server answers; an empty list or a failed request shows a
     * message and closes the page.
     */
    private void loadVipList() {
        showLoading();
        ApiManager.getInstance().getVipList(UserManage.getInstance().getUserToken(),
                new ApiCallback() {
            @Override
            public void onSuccess(Response response, boolean b) {
                handleVipList((VipListResponse) response, b);
            }

            public void handleVipList(VipListResponse response, boolean b) {
                hideLoading();
                // With one package it is pre-checked so the user can pay without tapping; with
                // three, none is checked and clickPay asks for a selection until a row is tapped.
                if (response.list.size() > 0) {
                    if (response.list.size() == 1) {
                        response.list.get(0).checked = true;
                    }
                    adapter.addAll(response.list);
                } else {
                    showMessage("没有VIP套餐，请稍后再试！");
                    finish();
                }
            }

            @Override
            public void onFailed(Response response) {
                hideLoading();
                showMessage("无法获取VIP套餐，请稍后再试：" + response.returnErrMsg);
                finish();
            }
        });
    }

    public void clickLicense(View view) {
        try {
            // The asset address is URL-encoded and passed as the url query value of the h5/main
            // route; the catch exists because encode declares a checked exception.
            Small.openUri("h5/main?url=" + URLEncoder.encode("file:///android_asset/vip_license.htm", "utf-8"),this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Agreement is checked before selection, and both analytics events are sent as soon as the
     * request starts, whatever its later outcome.
     */
    public void clickPay(View view) {
        if (!this.agreeCheckBox.isChecked()) {
            Toast.makeText(this, "请先阅读并同意《示例会员服务购买协议》", Toast.LENGTH_SHORT)
                    .show();
        } else {
            VipListResponse.VIPDto item = adapter.getCheckedItem();
            if (item == null) {
                Toast.makeText(this, "请先选择套餐", Toast.LENGTH_SHORT)
                        .show();
            } else {
                requestPay(item.id);
                MobclickAgent.onEvent(this,"vip_privilege_click_pay");
                reportPageEvent();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // checkItem clears every other item, so at most one package is checked at a time.
        VipListResponse.VIPDto vip = adapter.getItem(position);
        adapter.checkItem(vip.id);
    }

    /**
     * The server returns a signed payment order for the chosen package; on success its data goes
     * to launchWeChatPay, on failure the error text is shown and the page stays open.
     */
    private void requestPay(long vipInfoId) {
        showLoading();
        WxAppPayVipRequest request = new WxAppPayVipRequest();
        request.userToken = UserManage.getInstance().getUserToken();
        request.vipInfoId = vipInfoId;
        ApiManager.getInstance().vipPay(request, new ApiCallback() {
            @Override
            public void onSuccess(Response response, boolean b) {
                handleWeiXinPayResponse((WeiXinAppPayResponse) response, b);
            }

            public void handleWeiXinPayResponse(WeiXinAppPayResponse response, boolean b) {
                hideLoading();
                Toast.makeText(VIPPayActivity.this, "正在使用微信支付", Toast.LENGTH_SHORT).show();
                Log.d("VIPPayActivity", "vipPay:" + response);
                launchWeChatPay(response.data);
            }

            @Override
            public void onFailed(Response response) {
                hideLoading();
                showMessage("发起支付失败，请稍后再试：" + response.returnErrMsg);
            }
        });
    }

    private void showMessage(String message) {
        new TimaMsgDialog.Builder(this).setMsg(message).setPositiveButton("确定", null).show();
    }

    private void launchWeChatPay(WeiXinAppPayResponse.WeiXinAppPayDto dto) {
        // There are three outcomes: WeChat not installed, a WeChat version without payment
        // support, or the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, dto.appid,true);
        if (api.isWXAppInstalled()) {
            // 570425345: 支持支付功能的最低微信SDK版本
            if (api.getWXAppSupportAPI() >= 570425345) {
                // Stored before sendReq so the order number is already set when the result
                // broadcast arrives.
                orderNo = dto.merchantTradeNo;
                PayReq req = new PayReq();
                req.packageValue = "Sign=WXPay";
                req.appId = TimaConfig.keys().WX_APP_ID;
                req.partnerId = dto.partnerid;
                req.prepayId = dto.prepayid;
                req.nonceStr = dto.noncestr;
                req.timeStamp = dto.timestamp;
                req.sign = dto.sign;
                boolean tag = api.sendReq(req);
                Log.d("VIPPayActivity", "调起微信支付情况：" + tag);
                if (tag) {
                    // Registered only when sendReq returned true; the result has to arrive as a
                    // local broadcast with this action, sent from inside this app.
                    LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                            new IntentFilter("com.ban54.lib.ACTION_WX_PAY_RETURN"));

                } else {
                    showMessage("启动微信支付失败！");
                }
            } else {
                showMessage("当前微信版本不支持支付功能");
            }
        } else {
            showMessage("微信未安装");
        }
    }

    private void handlePayResult(Intent data) {
        // Unregistered on the first result; the next payment registers again in launchWeChatPay.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // A missing code defaults to -3 and falls to the error branch, showing "支付遇到错误：-3".
        int code = data.getIntExtra("EXTRA_RESULT_CODE",-3);
        data.getStringExtra("EXTRA_RESULT_DESC");
        // 0 leads to the server check and -2 is shown as cancelled; every other code is shown as
        // an error with its value.
        switch (code) {
            case 0: {
                Toast.makeText(this,"正在查询支付结果...",Toast.LENGTH_SHORT).show();
                queryPayResult();
            }break;
            case -2: {
                showMessage("支付取消");
            }break;
            default: {
                showMessage("支付遇到错误："+code);
            }break;
        }
    }

    /**
     * Called after a successful payment result and again from the retry dialog; an empty order
     * number shows an error instead of sending a request.
     */
    private void queryPayResult() {
        if (TextUtils.isEmpty(orderNo)) {
            showMessage("订单号异常！");
        } else {
            showLoading();
            ApiManager.getInstance().checkPay(orderNo, new ApiCallback() {
                @Override
                public void onSuccess(Response response, boolean b) {
                    handleOrderQuery((WeiXinOrderQueryResponse) response, b);
                }


                public void handleOrderQuery(WeiXinOrderQueryResponse response, boolean b) {
                    // On success the loading dialog stays up while loadUserVipInfo runs, and that
                    // method's callbacks hide it.
                    if (response.succeed()) {
                        loadUserVipInfo();
                    } else {
                        hideLoading();
                        showRetryDialog("服务器返回失败！");
                    }
                }

                @Override
                public void onFailed(Response response) {
                    hideLoading();
                    showRetryDialog("查询结果失败！");
                }
            });
        }
    }

    /**
     * Runs while the loading dialog from queryPayResult is still showing; on success it saves the
     * VIP info and closes the page.
     */
    private void loadUserVipInfo() {
        Toast.makeText(this, "支付成功，正在获取VIP信息", Toast.LENGTH_SHORT).show();
        String userToken = UserManage.getInstance().getUserToken();
        ApiManager.getInstance().getUserVipInfo(userToken, new ApiCallback() {
            @Override
            public void onSuccess(Response response, boolean b) {
                handleUserVipInfo((GetUserVipInfoResponse) response, b);
            }

            @Override
            public void onFailed(Response response) {
                hideLoading();
                showMessage("获取用户VIP信息失败，请稍后再试!");
                Log.d("VIPPayActivity","loadVipInfo Failed:"+response);
            }

            public void handleUserVipInfo(GetUserVipInfoResponse response, boolean b) {
                hideLoading();
                // A null response keeps the page open and shows an error; the log line below runs
                // in both cases.
                if (response != null) {
                    UserManage.getInstance().saveUserVipInfo(response.userVipInfo);
                    finish();
                } else {
                    showMessage("获取用户VIP信息失败，请稍后再试!");
                }
                Log.d("VIPPayActivity", "loadVipInfo OK:" + response);
            }
        });
    }

    /**
     * The positive button only closes the dialog; "再次查询" closes it and queries the same orderNo
     * again.
     */
    private void showRetryDialog(String msg) {
        new TimaMsgDialog.Builder(this).setMsg(msg).setPositiveButton("确定", null)
                .setNegativeButton("再次查询", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            queryPayResult();
                        }
                    }
                ).show();
    }

    /**
     * The checked flag lives on the VIPDto items themselves, so the selection survives row
     * recycling and is read back by getCheckedItem.
     */
    class VipAdapter extends ArrayAdapter<VipListResponse.VIPDto> {

        LayoutInflater inflater;

        public VipAdapter(@NonNull Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Sets checked only on the item with this id, clears all others and redraws; with ids 1,
         * 2, 3, checkItem(2) leaves only 2 checked and returns true, while checkItem(9) clears all
         * and returns false.
         */
        public boolean checkItem(long id) {
            int size = getCount();
            boolean ok = false;
            for (int i = 0; i < size; i ++) {
                VipListResponse.VIPDto item = getItem(i);
                if (item.id == id) {
                    item.checked = true;
                    ok = true;
                } else {
                    item.checked = false;
                }
            }

            notifyDataSetChanged();

            return ok;
        }

        /**
         * Returns the first checked item in list order, or null when nothing is checked or the
         * list is empty.
         */
        public VipListResponse.VIPDto getCheckedItem() {
            int size = getCount();
            for (int i = 0; i < size; i ++) {
                VipListResponse.VIPDto item = getItem(i);
                if (item.checked) {
                    return item;
                }
            }

            return null;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view;
            // A holder is built only for newly inflated rows; recycled rows reuse the holder from
            // their tag, so every field below is set again on each call.
            if (convertView == null) {
                view = inflater.inflate(R.layout.vip_item,parent,false);
                ViewHolder holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.vip_name);
                holder.priceNameView = (TextView) view.findViewById(R.id.vip_name_in_price);
                holder.descView = (TextView) view.findViewById(R.id.vip_desc);
                holder.daysView = (TextView) view.findViewById(R.id.vip_days);
                holder.priceView = (TextView) view.findViewById(R.id.vip_price);
                holder.background = (LinearLayout) view.findViewById(R.id.price_item_bg);
                view.setTag(holder);
            } else {
                view = convertView;
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            VipListResponse.VIPDto item = getItem(position);
            holder.nameView.setText(item.name);
            holder.priceNameView.setText(item.name);
            // Visibility is set in both branches because a recycled row may still hide or show the
            // description from its last item.
            if (TextUtils.isEmpty(item.description)) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setText(item.description);
                holder.descView.setVisibility(View.VISIBLE);
            }
            // validDays and price are filled into formatted string resources.
            holder.daysView.setText(getString(R.string.vip_goods_timeout,item.validDays));
            holder.priceView.setText(getString(R.string.vip_goods_price,item.price));
            // The background reflects the item's checked flag, so the checked package is drawn
            // differently after notifyDataSetChanged.
            if (item.checked) {
                holder.background.setBackgroundResource(R.drawable.vip_goods_item_bg_checked);
            } else {
                holder.background.setBackgroundResource(R.drawable.vip_goods_item_bg_normal);
            }
            return view;
        }
    }

    /**
     * Caches the row's child views so getView does not search for them again on recycled rows.
     */
    class ViewHolder {
        TextView nameView;
        TextView priceNameView;
        TextView descView;
        TextView daysView;
        TextView priceView;
        LinearLayout background;
    }

    public void clickBack(View view) {
        onBackPressed();
    }
}
