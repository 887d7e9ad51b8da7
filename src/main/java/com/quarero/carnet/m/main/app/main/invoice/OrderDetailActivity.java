/*
 * Shows a single order's name, amount, number, creation time, trade time and invoice status from
 * the bundle stored under the InvoiceDetail extra. Without that bundle the activity finishes
 * immediately. Otherwise each value is written to its text view, skipping views the layout lacks
 * and turning null values into empty strings.
 */
package com.quarero.carnet.m.main.app.main.invoice;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

public class OrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("InvoiceDetail");
        if (bundle == null) {
            finish();
        } else {
            fillText(R.id.order_name, bundle.getString("OrderName"));
            fillText(R.id.order_amount, bundle.getString("OrderAmount"));
            fillText(R.id.order_number, bundle.getString("OrderNumber"));
            fillText(R.id.order_create_time, bundle.getString("OrderCreate"));
            fillText(R.id.order_trade_time, bundle.getString("OrderTrade"));
            fillText(R.id.order_invoice_status, bundle.getString("OrderInvoice"));
        }
    }

    /**
     * Handles missing input on both sides: an id with no matching view is skipped, and a missing
     * string becomes empty.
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

    private String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

}
