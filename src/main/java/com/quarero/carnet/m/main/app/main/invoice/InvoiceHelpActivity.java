/*
 * Shows the invoicing rules as text and ends them with a service phone number styled as an orange,
 * underlined link. Tapping the number opens the phone dialer with it filled in.
 */
package com.quarero.carnet.m.main.app.main.invoice;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

public class InvoiceHelpActivity extends BaseActivity {

    private TextView rulesView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_help);

        SpannableStringBuilder serviceCall =
                new SpannableStringBuilder("12345678901");
        serviceCall.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // ACTION_DIAL only fills the number into the dialer and needs no call permission;
                // the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:12345678901"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Color and underline are set after super, so they override the default link
                // styling.
                ds.setColor(Color.parseColor("#F08300"));
                ds.setUnderlineText(true);
            }
        }, 0, serviceCall.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        rulesView = (TextView) findViewById(R.id.invoice_rules);
        rulesView.setText("1.示例公司可为所提供服务开具纸质发票，提交申请经审批成功后将邮寄至用户填写的收件地址，用户所提供的发票相关信息须真实有效，开票金额以实付金额为准。");
        rulesView.append("\n");
        rulesView.append("2.纸质发票开具需15个工作日，发票金额满50元邮寄费用由示例公司承担，不足50元邮寄费用到付由用户承担，如有相关疑问可咨询客服电话：");
        rulesView.append(serviceCall);
        // Without a LinkMovementMethod, the TextView does not pass taps to the ClickableSpan, so
        // the number would not react.
        rulesView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void clickBack(View view) {
        finish();
    }
}
