/*
 * Collects invoice details and submits one apply request. onCreate reads the order bundle,
 * finishing at once if it is missing, and wires the personal/company choice so the tax-number row
 * shows only for company. submit copies the trimmed fields into an InvoiceApplyRequest and stops
 * with a toast at the first empty required field. Otherwise it shows a loading dialog until the
 * API call ends. A failed call leaves the form filled, ready for another try.
 */
package com.quarero.carnet.m.main.app.main.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.request.InvoiceApplyRequest;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.rename.ErrorHandler;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import java.util.Locale;

/**
 * The invoice form for the orders picked in InvoiceActivity (bundle "InvoiceDetail": the total
 * and the package and VIP order ids): personal or company invoice (1, with a tax number), title
 * and where to post it. Submitting applies for the invoice and, once the server accepts it,
 * opens InvoiceCompleteActivity.
 */
public class InvoiceDetailActivity extends BaseActivity {

    private RadioGroup typeGroup;
    private View taxItem;
    private EditText titleView;
    private EditText taxView;
    private EditText postNameView;
    private EditText postMobileView;
    private EditText postAddrView;

    private float totalAmount;
    private long[] orderIds;
    private long[] vipOrderIds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        Bundle detail = getIntent().getBundleExtra("InvoiceDetail");
        if (detail == null) {
            finish();
            return;
        }
        // A missing key gives 0 for the amount and null for either id array, and both arrays go
        // into the request unchanged.
        totalAmount = detail.getFloat("InvoiceDetailTotalAmount");
        orderIds = detail.getLongArray("InvoiceDetailOrderId");
        vipOrderIds = detail.getLongArray("InvoiceVIPDetailOrderId");

        typeGroup = findViewById(R.id.radiogroup_invoice_type);
        taxItem = findViewById(R.id.tax_item_layout);
        titleView = findViewById(R.id.invoice_detail_title);
        taxView = findViewById(R.id.invoice_detail_tax);
        postNameView = findViewById(R.id.invoice_detail_post_name);
        postMobileView = findViewById(R.id.invoice_detail_post_mobile);
        postAddrView = findViewById(R.id.invoice_detail_post_addr);
        ((TextView) findViewById(R.id.invoice_detail_amount)).setText(String.format(Locale.CHINA, "￥%.2f", totalAmount));

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                taxItem.setVisibility(checkedId == R.id.radiobutton_enterprise ? View.VISIBLE : View.GONE);
            }
        });
        // The listener is attached before check(), so the default selection also passes through it
        // whenever check() changes the checked button.
        typeGroup.check(R.id.radiobutton_personal);
        findViewById(R.id.invoice_detail_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        boolean company = typeGroup.getCheckedRadioButtonId() == R.id.radiobutton_enterprise;
        InvoiceApplyRequest request = new InvoiceApplyRequest();
        // invoiceType is 1 for company and 0 for personal. taxNo is sent as null for personal, so
        // a number typed before switching types is not sent.
        request.invoiceType = company ? 1 : 0;
        request.invoiceTitle = text(titleView);
        request.taxNo = company ? text(taxView) : null;
        request.postName = text(postNameView);
        request.postMobile = text(postMobileView);
        request.postAddress = text(postAddrView);
        request.invoiceAmount = totalAmount;
        request.orderIdList = orderIds;
        request.vipOrderIdList = vipOrderIds;

        // Fields are checked in form order and only the first missing one is reported: title, tax
        // number (company only), recipient, phone, then address. A field holding only spaces
        // counts as empty because text() trims it.
        String missing = TextUtils.isEmpty(request.invoiceTitle) ? "请填写发票抬头"
                : company && TextUtils.isEmpty(request.taxNo) ? "请填写税号"
                : TextUtils.isEmpty(request.postName) ? "请填写收件人"
                : TextUtils.isEmpty(request.postMobile) ? "请填写联系电话"
                : TextUtils.isEmpty(request.postAddress) ? "请填写邮寄地址" : null;
        if (missing != null) {
            Toast.makeText(this, missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is hidden again only in the callback's onStop.
        showLoadingDialog();
        ApiManager.getInstance().invoiceApply(request, new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response response, boolean reload) {
                // Finishing here removes the form from the back stack, so going back from the
                // completion screen skips it.
                startActivity(new Intent(InvoiceDetailActivity.this, InvoiceCompleteActivity.class));
                finish();
            }

            @Override
            public void onFailed(Response response) {
                // ErrorHandler gets the server's message; the form keeps what the user typed.
                ErrorHandler.handleError(InvoiceDetailActivity.this, response, response.returnErrMsg);
            }

            @Override
            public void onStop() {
                hideLoadingDialog();
            }
        });
    }

    private static String text(EditText view) {
        return view.getText().toString().trim();
    }

    public void clickBack(View view) {
        finish();
    }
}
