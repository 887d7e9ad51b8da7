/*
 * Shows a completion screen whose button closes it and starts the intent that Small.getIntentOfUri
 * returns for "main/invoice".
 */
package com.quarero.carnet.m.main.app.main.invoice;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import com.quarero.carnet.m.main.fake.Small;

public class InvoiceCompleteActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_complete);
    }

    public void clickComplete(View view) {
        finish();
        Intent intent = Small.getIntentOfUri("main/invoice", this);
        // With FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the task, the activities
        // above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
