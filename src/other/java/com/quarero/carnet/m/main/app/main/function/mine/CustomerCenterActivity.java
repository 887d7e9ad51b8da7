/*
 * Shows the customer-center screen with three contact rows, and one onClick dispatches their taps
 * by view id. The customer-service row opens a hosted chat page through the h5 route, but only
 * when checkVIP passes. The QQ row copies the shown number to the clipboard and the WeChat row
 * opens WechatQrActivity. Each tap also sends an analytics event, and a single toast field keeps
 * only the newest message on screen.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.wequick.small.Small;

public class CustomerCenterActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout qqLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout customerServiceLayout;
    private TextView qqNumText;

    private Toast toast;

    private final String customerServiceUrl = "https://chat10.dorvedor.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&s=1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_center);

        qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
        wechatLayout = (RelativeLayout) findViewById(R.id.rl_look_wechat);
        customerServiceLayout = (RelativeLayout) findViewById(R.id.rl_customer_service);
        qqNumText = (TextView) findViewById(R.id.tvQQNum);

        // All three rows share this activity as their listener, so onClick must have a case for
        // each id registered here.
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
    }

    public void clickOrder(View v) {
        MobclickAgent.onEvent(this, "click_my_order");
        // Orders need a signed-in user. Otherwise the login route opens instead of main/invoice.
        if (UserManage.getInstance().isLogin()) {
            Small.openUri("main/invoice", this);
        } else {
            Small.openUri("login", this);
        }
    }

    /**
     * Only closes the screen, with no result set.
     */
    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through and do nothing.
        switch (v.getId()) {
            case R.id.rl_customer_service:
                MobclickAgent.onEvent(this, "click_vip_call_service");
                // 跳转到客服中心
                if (UserManage.getInstance().checkVIP(this, "vip_line")) {
                    try {
                        // The chat URL is percent-encoded so its own ? and & characters stay
                        // inside the url parameter and do not split the h5 route's query.
                        Small.openUri("h5/main?url=" + URLEncoder.encode(customerServiceUrl, "utf-8"), this);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.rl_qq:
                // Copies whatever the QQ number view currently shows, so the number comes from the
                // layout text, not from code here.
                String qqNum = qqNumText.getText().toString();
                copyToClipboard(qqNum);
                MobclickAgent.onEvent(this, "click_qq_group");
                break;
            case R.id.rl_look_wechat:
                startActivity(new Intent(this, WechatQrActivity.class));
                MobclickAgent.onEvent(this, "click_attention_official_accounts");
                break;
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // getSystemService may return null. In that case only the failure toast is shown and
        // nothing is copied.
        if (clipboardManager != null) {
            // The copied text doubles as the clip label.
            ClipData clipData = ClipData.newPlainText(text, text);
            clipboardManager.setPrimaryClip(clipData);
            showToast("号码已复制，您可前往QQ加入我们");
        } else {
            showToast("复制失败");
        }
    }

    /**
     * Cancelling the earlier toast first makes quick repeated taps replace the message instead of
     * queuing several.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
