/*
 * Shows customer-contact options and routes each tapped row to its action, logging a MobclickAgent
 * event for each. The qqNumText row copies the shown number to the clipboard, the wechat row opens
 * WechatQrActivity, and the service row opens a Live800Lib chat. Non-VIP users reach the chat only
 * by finishing a rewarded video ad. The other choice in the same dialog hands off to
 * UserManage.checkVIP.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.dorvedor.h5.Live800Lib;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.CommonAdUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 客服联系方式
 */
public class CustomerCenterActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout qqLayout, wechatLayout, customerServiceLayout;
	private TextView qqNumText;
	private Toast currentToast;
	private final String serviceUrl = "https://chat10.dorvedor.com/live800/chatClient/chatbox.jsp?companyID=COMPANY_ID_PLACEHOLDER&configID=CONFIG_ID_PLACEHOLDER&jid=JID_PLACEHOLDER&s=1";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_center);
		qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
		wechatLayout = (RelativeLayout) findViewById(R.id.rl_look_wechat);
		customerServiceLayout = (RelativeLayout) findViewById(R.id.rl_customer_service);

		qqNumText = (TextView) findViewById(R.id.tvQQNum);

		qqLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		customerServiceLayout.setOnClickListener(this);
	}

	/**
	 * Stores msg as both the clip label and its text. The success toast appears only when the
	 * clipboard service was obtained.
	 */
	private void copyToClipboard(String msg){
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (cmb != null){
			ClipData clip = ClipData.newPlainText(msg, msg);
			cmb.setPrimaryClip(clip);
			toast("号码已复制，您可前往QQ加入我们");
		} else {
			toast("复制失败");
		}
	}

	private void openLive800Chat(){
		// Builds the chat session from serviceUrl with portrait orientation and a fixed status bar
		// colour, then starts it from this activity.
		Live800Lib.url(serviceUrl).
				statusBarColor("#463B30"). //设置状态栏颜色
				screenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT). //设置屏幕方向
				ready().startService(this);
	}

	/**
	 * Cancels the previous toast first, so repeated taps show only the newest message.
	 */
	private void toast(String msg) {
	    if (currentToast != null) {
	    	currentToast.cancel();
	    }
	    currentToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
	    currentToast.show();
	}

	public void clickBack(View v) {
		finish();
	}

	public void clickOrder(View v) {
		MobclickAgent.onEvent(this, "click_my_order");
		// Logged-in users go to the main/invoice route; everyone else is sent to login/main
		// instead.
		if (UserManage.getInstance().isLogin()) {
			Small.openUri("main/invoice", this);
		} else {
			Small.openUri("login/main", this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_qq:
				copyToClipboard(qqNumText.getText().toString());
				MobclickAgent.onEvent(this,"click_qq_group");
				break;
			case R.id.rl_look_wechat:
				startActivity(new Intent(CustomerCenterActivity.this, WechatQrActivity.class));
				MobclickAgent.onEvent(this,"click_attention_official_accounts");
				break;
			case R.id.rl_customer_service:
				MobclickAgent.onEvent(this,"click_vip_call_service");
				// VIP users open the chat at once. Everyone else gets a two-button dialog: the
				// first button passes vip_line to checkVIP, the second offers a rewarded video.
				if(UserManage.getInstance().isVIP()){
					openLive800Chat();
				}else {
					CommonAdUtils.dialog(this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserManage.getInstance().checkVIP(CustomerCenterActivity.this, "vip_line");
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A one-element array serves as a mutable local, since the anonymous
							// listener can only capture effectively final variables. onRewarded
							// sets it and onRewardedVideoAdClosed reads it, so closing the ad
							// before a reward opens nothing.
							final boolean[] result = {false};
							CommonAdUtils.showRewardedVideoAd(CustomerCenterActivity.this, new CommonAdUtils.CommonRewardedVideoAdListener() {
								@Override
								public void onRewardedVideoAdLoaded() {
								}
								@Override
								public void onRewardedVideoAdShown() {
								}
								@Override
								public void onRewarded() {
									result[0] = true;
								}
								@Override
								public void onRewardedVideoAdClosed() {
									if (result[0]) {
										openLive800Chat();
									}
								}

								@Override
								public void onRewardedVideoAdFailedToLoad(int errorCode) {
									// A load failure only shows a network-check toast, and the
									// chat stays closed.
									ToastUtils.showShort(R.string.try_fail_check_net);
								}

								@Override
								public void onRewardedVideoClick() {
								}
							});
						}
					});
				}
				break;
		}
	}
}
