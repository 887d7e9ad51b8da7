/*
 * Shows DrHelper's latest connect and result logs, with placeholder text when either is empty, and
 * a fixed list of common causes. It also offers a switch for WiFiUtils' force-bind WiFi mode, a
 * copy action for the combined log text, and a link to customer service.
 */
package com.quarero.app.common.dr.connect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.quarero.app.common.dr.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.utils.DrHelper;

public class ConnectionLogActivity extends BaseActivity {
  private SwitchCompat bindWifiSwitch;
  private String logText;

  private void copyToClipboard(String text) {
    ClipboardManager clipboard =
        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    // If the clipboard service is unavailable, only a failure toast is shown.
    if (clipboard != null) {
      // The log text serves as both the clip label and its content.
      ClipData clip = ClipData.newPlainText(text, text);
      clipboard.setPrimaryClip(clip);
      Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show();
    }
  }

  public void clickBack(View v) {
    finish();
  }

  public void clickBindWiFi(View v) {
    // The new value comes from the stored WiFiUtils mode, not the switch, and the switch is then
    // set to match it.
    boolean forceBind = !WiFiUtils.isForceBindWiFiMode();
    WiFiUtils.setForceBindWiFiMode(forceBind);
    bindWifiSwitch.setChecked(forceBind);
  }

  public void clickChat(View v) {
    Small.openUri("main/customer_center", this);
  }

  public void clickCopy(View v) {
    copyToClipboard(logText);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_connection_log);

    TextView connect = (TextView) findViewById(R.id.tv_connect_msg);
    TextView result = (TextView) findViewById(R.id.tv_result_msg);
    TextView common = (TextView) findViewById(R.id.tv_common_msg);
    bindWifiSwitch = (SwitchCompat) findViewById(R.id.btn_toggle_bind_wifi);
    // The switch starts from the stored mode, so it reflects the choice across visits.
    bindWifiSwitch.setChecked(WiFiUtils.isForceBindWiFiMode());

    String connectText = DrHelper.getConnectLog();
    if (TextUtils.isEmpty(connectText)) {
      connectText = "无连接日志";
    }
    connect.setText(connectText);
    String resultText = DrHelper.getResultLog();
    if (TextUtils.isEmpty(resultText)) {
      resultText = "请参考 常见连接问题处理方法";
    }
    result.setText(resultText);

    // Built after the placeholder swap and joined without a separator. With both logs empty,
    // copying yields the two placeholder texts run together.
    logText = connectText + resultText;
    // A fixed list of common causes, shown whatever the logs contain.
    String commonText = ""
                         + "1.当前连接的WiFi可能不是记录仪WiFi热点，请检查手机WiFi连接\n"
                         + "2.记录仪返回错误数据，请尝试重启记录仪\n"
                         + "3.连接记录仪时，尝试暂时关闭移动网络（关闭4G/5G网络）或尝试开启“WiFi连接兼容模式”\n"
                         + "4.记录仪存储卡损坏，请更换存储卡\n"
                         + "5.错误的记录仪插件编码（插件IP与记录仪IP不匹配），请查看说明书或联系经销商获取正确的插件\n"
                         + "6.找不到记录仪WiFi，请查看说明书如何开启或联系经销商检查\n"
                         + "7.其它连接问题，请复制连接日志，发送给客服\n"
                         ;
    common.setText(commonText);
  }
}
