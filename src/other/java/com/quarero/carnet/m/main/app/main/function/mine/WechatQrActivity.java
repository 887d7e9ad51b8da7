/*
 * Screen that offers a WeChat subscription through Sharekit and lets a tap on the code text copy a
 * fixed account name to the clipboard, with a confirmation toast. A single toast field is reused,
 * so repeated taps replace the message instead of queuing several.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.lib.timashare.Sharekit;
import com.umeng.analytics.MobclickAgent;

public class WechatQrActivity extends BaseActivity {

    private Toast toast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_qr);

        findViewById(R.id.tvCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard("LoveCarNet");
            }
        });
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickWXSubscribe(View view) {
        // The analytics event is logged after the subscribe call returns.
        Sharekit.shareSubscribe(this, "100", TimaConfig.keys().WX_TEMPLATE_ID, "WechatQrActivity_clickWXSubscribe");
        MobclickAgent.onEvent(this, "click_subscribe_to_wechat");
    }

    private void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast is shown.
        if (cm != null) {
            // The same string is used as both the clip label and its text.
            ClipData clipData = ClipData.newPlainText(text, text);
            cm.setPrimaryClip(clipData);
            showToast("公众号已复制，请前往微信搜索关注");
        }
    }

    private void showToast(String text) {
        // The previous toast is cancelled first so only the newest message is visible.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
