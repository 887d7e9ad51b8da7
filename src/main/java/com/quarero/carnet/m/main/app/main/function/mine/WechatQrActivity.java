/*
 * Screen for following the app's WeChat account. Tapping the code text copies a fixed account
 * string to the clipboard and confirms it with a toast. The subscribe action hands a template id
 * from TimaConfig to Sharekit and records an analytics event. Back simply finishes the activity.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.lib.timashare.Sharekit;
import com.umeng.analytics.MobclickAgent;

public class WechatQrActivity extends BaseActivity{

    private Toast toast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_qr);

        ((TextView)findViewById(R.id.tvCode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static helper only forwards to the instance's private copyToClipboard.
                copyCode(WechatQrActivity.this,"LoveCarNet");
            }
        });
   }

   public void clickBack(View view){
        finish();
   }

    /**
     * 点击订阅事件
     */
    public void clickWXSubscribe(View view) {
        // The template id comes from TimaConfig's key set; the tag string passed last names the
        // screen and method.
        Sharekit.shareSubscribe(this, "100",
                TimaConfig.keys().WX_TEMPLATE_ID, "WechatQrActivity_clickWXSubscribe");
        // Logged after the subscribe call, whatever that call did.
        MobclickAgent.onEvent(this, "click_subscribe_to_wechat");
    }

    public static void copyCode(final WechatQrActivity activity, String code) {
        activity.copyToClipboard(code);
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(
                CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // The copied text is also used as the clip's label.
            ClipData clipData = ClipData.newPlainText(text, text);
            clipboardManager.setPrimaryClip(clipData);
            // Shown only after a successful set; if the clipboard service is null, nothing is
            // copied and no toast appears.
            toast("公众号已复制，请前往微信搜索关注");
        }
    }

    private void toast(String text) {
        // Cancelling the previous toast first means repeated taps replace the message instead of
        // queueing copies.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, text, android.widget.Toast.LENGTH_SHORT);
        toast.show();
    }

}
