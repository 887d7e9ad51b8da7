/*
 * Displays one invoice history record from the bundle that InvoiceHistoryActivity nests under the
 * InvoiceHistoryDetail extra, and links to the orders on that invoice and to a help screen. If the
 * bundle is absent, the activity finishes at once. Otherwise each string is written into its text
 * view, and the id is kept so clickHistoryOrder can send it as queryId.
 */
package com.quarero.carnet.m.main.app.main.invoice;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

public class InvoiceHistoryDetailActivity extends BaseActivity {

    /**
     * Read with Bundle.getLong, so it is 0 when the key is missing; it is forwarded as queryId to
     * InvoiceHistoryOrderActivity, which treats a missing extra as -1 instead.
     */
    private long invoiceHistoryId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_history_detail);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("InvoiceHistoryDetail");
        if (bundle == null) {
            finish();
        } else {
            invoiceHistoryId = bundle.getLong("InvoiceHistoryId");
            fillText(R.id.invoice_history_type, bundle.getString("InvoiceHistoryType"));
            fillText(R.id.invoice_history_title, bundle.getString("InvoiceHistoryTitle"));
            fillText(R.id.invoice_history_tax, bundle.getString("InvoiceHistoryTax"));
            fillText(R.id.invoice_history_content, bundle.getString("InvoiceHistoryContent"));
            fillText(R.id.invoice_history_amount, bundle.getString("InvoiceHistoryAmount"));
            fillText(R.id.invoice_history_time, bundle.getString("InvoiceHistoryTime"));
            fillText(R.id.invoice_history_post_name, bundle.getString("InvoiceHistoryPostName"));
            fillText(R.id.invoice_history_post_mobile, bundle.getString("InvoiceHistoryPostMobile"));
            fillText(R.id.invoice_history_post_addr, bundle.getString("InvoiceHistoryAddr"));
        }
    }

    /**
     * Skips ids that the layout does not contain, and passes a missing value through nullToEmpty
     * so the view gets an empty string.
     */
    private void fillText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(nullToEmpty(text));
        }
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickHistoryOrder(View view) {
        Intent intent = new Intent();
        intent.putExtra("queryId", invoiceHistoryId);
        intent.setClass(InvoiceHistoryDetailActivity.this, InvoiceHistoryOrderActivity.class);
        startActivity(intent);
    }

    public void clickInvoiceHelp(View view) {
        Intent intent = new Intent(InvoiceHistoryDetailActivity.this, InvoiceHelpActivity.class);
        startActivity(intent);
    }

    private String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
