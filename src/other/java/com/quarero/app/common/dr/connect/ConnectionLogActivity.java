/*
 * Shows DrHelper's connection and result logs, with fallback texts when they are empty, a fixed
 * list of common connection problems, and a switch for WiFiUtils' force-bind WiFi mode. The copy
 * action puts the two shown log texts on the clipboard, and the chat action opens the customer
 * center route through Small.
 */
package com.quarero.app.common.dr.connect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.common.dr.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.utils.DrHelper;

import net.wequick.small.Small;

public class ConnectionLogActivity extends BaseActivity {

    private SwitchCompat bindWifiSwitch;
    /**
     * Connection text followed directly by result text with no separator; empty logs contribute
     * their placeholder texts instead.
     */
    private String logText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection_log);

        TextView connect = (TextView) findViewById(R.id.tv_connect_msg);
        TextView result = (TextView) findViewById(R.id.tv_result_msg);
        TextView common = (TextView) findViewById(R.id.tv_common_msg);
        bindWifiSwitch = ((SwitchCompat) findViewById(R.id.btn_toggle_bind_wifi));
        // The switch starts from WiFiUtils' stored mode, not from any saved view state.
        bindWifiSwitch.setChecked(WiFiUtils.isForceBindWiFiMode());

        String connectMsg = DrHelper.getConnectLog();
        if (TextUtils.isEmpty(connectMsg)) {
            connectMsg = "无连接日志";
        }
        connect.setText(connectMsg);
        String resultMsg = DrHelper.getResultLog();
        if (TextUtils.isEmpty(resultMsg)) {
            resultMsg = "请参考 常见连接问题处理方法";
        }
        result.setText(resultMsg);
        logText = connectMsg + resultMsg;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("1.当前连接的WiFi可能不是记录仪WiFi热点，请检查手机WiFi连接\n");
        stringBuilder.append("2.记录仪返回错误数据，请尝试重启记录仪\n");
        stringBuilder.append("3.连接记录仪时，尝试暂时关闭移动网络（关闭4G/5G网络）或尝试开启“WiFi连接兼容模式”\n");
        stringBuilder.append("4.记录仪存储卡损坏，请更换存储卡\n");
        stringBuilder.append("5.错误的记录仪插件编码（插件IP与记录仪IP不匹配），请查看说明书或联系经销商获取正确的插件\n");
        stringBuilder.append("6.找不到记录仪WiFi，请查看说明书如何开启或联系经销商检查\n");
        stringBuilder.append("7.其它连接问题，请复制连接日志，发送给客服\n");

        common.setText(stringBuilder.toString());
    }

    public void clickBack(View v) {
        finish();
    }

    private void copyToClipboard(String info) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // The copied text is used as both the clip label and its content.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(info, info));
            Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void clickBindWiFi(View v) {
        // Toggles from WiFiUtils' current mode rather than the switch's checked state, then sets
        // the switch to the new value so it matches the stored mode.
        boolean enable = !WiFiUtils.isForceBindWiFiMode();
        WiFiUtils.setForceBindWiFiMode(enable);
        bindWifiSwitch.setChecked(enable);
    }

    public void clickChat(View view) {
        Small.openUri("main/customer_center", this);
    }

    public void clickCopy(View view) {
        copyToClipboard(logText);
    }
}
