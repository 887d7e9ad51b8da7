/*
 * Shows the signed-in user's invoice history as a pull-to-refresh list and opens a detail screen
 * for a tapped entry. onCreate wires up the list, the adapter and the swipe listener, then starts
 * the first load. Both the first load and each swipe go through loadInvoices, which uses the
 * loading flag to refuse a second request while one is in flight. The ApiCallback turns each
 * server record into an InvoiceHistoryItem, fills the adapter and switches between the list and a
 * message view; success and failure both clear loading and stop the spinner. Tapping a row copies
 * that item's formatted fields into a bundle for InvoiceHistoryDetailActivity.
 */
package com.quarero.carnet.m.main.app.main.invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.request.UserTokenRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetInvoiceHistoryListResponse;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.rename.ErrorHandler;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InvoiceHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * True from the moment a request is built until its success or failure callback runs;
     * loadInvoices reads it to turn a repeated swipe or call into a toast instead of a duplicate
     * request.
     */
    private boolean loading = false;
    private TextView messageView;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private InvoiceHistoryAdapter adapter;
    /**
     * Tracks whether the activity is between onResume and onPause; showMessage only pops a toast
     * while this is true, so a response that arrives in the background just updates the message
     * view.
     */
    private boolean resumed;
    /**
     * The last toast shown, kept so showToast can cancel it before showing the next one and
     * messages do not stack up.
     */
    private Toast toast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_history);
        context = this;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.invoice_history_swipe);
        messageView = (TextView) findViewById(R.id.invoice_history_msg);
        listView = (ListView) findViewById(R.id.invoice_history_list);
        listView.setOnItemClickListener(this);
        adapter = new InvoiceHistoryAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadInvoices();
            }
        });
        // Starts the first load directly; the swipe listener above only fires when the user pulls,
        // so without this call the screen would open empty.
        loadInvoices();
    }

    public void clickBack(View view) {
        this.finish();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Posted through the view's message queue so the spinner change is applied on the UI thread
     * even when this is called from elsewhere; hideRefresh below works the same way.
     */
    private void showRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    private void hideRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Entry point for both the initial load and pull-to-refresh. While a request is pending it
     * shows a toast meaning "loading, please wait" and returns without fetching.
     */
    private void loadInvoices() {
        if (loading) {
            showToast("加载中，请稍等...");
            return;
        }
        fetchInvoices();
    }

    /**
     * Builds a request carrying the current user's token and sends it through ApiManager. The flag
     * is raised before sending, so any refresh triggered during the round trip is turned away by
     * loadInvoices.
     */
    private void fetchInvoices() {
        loading = true;
        UserTokenRequest request = new UserTokenRequest();
        request.userToken = UserManage.getInstance().getUser().userToken;
        ApiCallback callback = new ApiCallback() {

            @Override
            public void onSuccess(Response response, boolean reload) {
                GetInvoiceHistoryListResponse listResponse = (GetInvoiceHistoryListResponse) response;
                handleInvoices(listResponse, reload);
            }

            @Override
            public void onStart() {
                super.onStart();
                showRefresh();
            }

            // Handles three outcomes. A null list counts as a server error: only a toast is shown
            // and the adapter keeps its old rows. An empty list clears the adapter and shows the
            // "no invoicing records" message. A non-empty list replaces all rows and reveals the
            // list. In every case loading is cleared afterwards, so the next pull is accepted.
            public void handleInvoices(GetInvoiceHistoryListResponse listResponse, boolean reload) {
                if (listResponse.list != null) {
                    // Clearing before the size check means an empty reply also wipes rows left
                    // over from an earlier load.
                    adapter.clear();
                    if (listResponse.list.size() > 0) {
                        List<InvoiceHistoryItem> items = new ArrayList<>();
                        for (GetInvoiceHistoryListResponse.InvoiceHistoryInfo vo : listResponse.list) {
                            items.add(new InvoiceHistoryItem(vo));
                        }
                        adapter.addAll(items);
                        showList();
                    } else {
                        showMessage("没有开票记录");
                    }
                } else {
                    showToast("Server ERROR!!!");
                }
                loading = false;
                hideRefresh();
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                // The flag is reset here too; without this, a failed request would leave every
                // later refresh stuck on the "please wait" toast.
                loading = false;
                hideRefresh();
                ErrorHandler.handleError(context, response, response.returnErrMsg);
            }
        };
        ApiManager.getInstance().getInvoiceHistoryList(request, callback);
    }


    private void showMessage(final String text) {
        showMessage(text, true);
    }

    /**
     * Switches the screen to message mode by hiding the swipe layout and showing the text view in
     * its place. The toast is skipped when the caller passes false or the activity is not in the
     * foreground.
     */
    private void showMessage(final String text, boolean toast) {
        hideRefresh();
        if (resumed && toast) {
            showToast(text);
        }
        refreshLayout.setVisibility(View.GONE);
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showMessage; it is called only after rows have been added.
     */
    private void showList() {
        messageView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wrapped in runOnUiThread so callers on other threads can use it; cancelling the previous
     * toast makes a new message replace the old one at once.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        InvoiceHistoryItem vo = adapter.getItem(position);
        if (vo != null) {
            Intent intent = buildDetailIntent(vo);
            startActivity(intent);
        }
    }

    /**
     * Packs the item's display-ready values into a bundle nested under the InvoiceHistoryDetail
     * extra. Amount and time are stored already formatted, and each key must match what
     * InvoiceHistoryDetailActivity reads. The id goes in as a long so the detail screen can
     * forward it to the order list.
     */
    private Intent buildDetailIntent(InvoiceHistoryItem item) {
        Bundle bundle = new Bundle();
        bundle.putLong("InvoiceHistoryId", item.getId());
        bundle.putString("InvoiceHistoryType", item.getTypeLabel());
        bundle.putString("InvoiceHistoryTitle", item.getInvoiceTitle());
        bundle.putString("InvoiceHistoryTax", item.getTaxNo());
        bundle.putString("InvoiceHistoryContent", item.getInvoiceContent());
        bundle.putString("InvoiceHistoryAmount", item.formatAmount());
        bundle.putString("InvoiceHistoryTime", item.formatTime());
        bundle.putString("InvoiceHistoryPostName", item.getPostName());
        bundle.putString("InvoiceHistoryPostMobile", item.getPostMobile());
        bundle.putString("InvoiceHistoryAddr", item.getPostAddress());

        Intent intent = new Intent();
        intent.setClass(context, InvoiceHistoryDetailActivity.class);
        intent.putExtra("InvoiceHistoryDetail", bundle);
        return intent;
    }

    class InvoiceHistoryAdapter extends ArrayAdapter<InvoiceHistoryItem> {

        private LayoutInflater inflater;

        public InvoiceHistoryAdapter(Context context) {
            // Passes 0 as the layout resource because getView inflates order_item itself rather
            // than using the adapter's default text view binding.
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // A row view is inflated only when the list has none to recycle. Its three text views
            // are looked up once and cached in a holder stored as the tag, so recycled rows skip
            // findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.order_item, parent, false);
                InvoiceHistoryViewHolder holder = new InvoiceHistoryViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.order_name);
                holder.createTimeView = (TextView) view.findViewById(R.id.order_create_time);
                holder.amountView = (TextView) view.findViewById(R.id.order_amount);
                view.setTag(holder);
            }
            InvoiceHistoryViewHolder holder = (InvoiceHistoryViewHolder) view.getTag();
            final InvoiceHistoryItem item = getItem(position);
            holder.nameView.setText(item.getTypeLabel());
            holder.createTimeView.setText(item.formatTime());
            holder.amountView.setText(item.formatAmount());
            return view;
        }

        class InvoiceHistoryViewHolder {
            TextView nameView;
            TextView createTimeView;
            TextView amountView;
        }
    }

    /**
     * Snapshot of one server invoice record, plus the formatting shared by the list rows and the
     * detail bundle.
     */
    class InvoiceHistoryItem {
        private long id;
        private int invoiceType;
        private long invoiceTime;
        private float invoiceAmount;
        private String invoiceTitle;
        private String taxNo;
        private String invoiceContent;
        private String postName;
        private String postMobile;
        private String postAddress;


        public InvoiceHistoryItem(GetInvoiceHistoryListResponse.InvoiceHistoryInfo vo) {
            this.id = vo.id;
            this.invoiceType = vo.invoiceType;
            this.invoiceTime = vo.invoiceTime;
            this.invoiceAmount = vo.invoiceAmount;
            this.invoiceTitle = vo.invoiceTitle;
            this.taxNo = vo.taxNo;
            this.invoiceContent = vo.invoiceContent;
            this.postName = vo.postName;
            this.postMobile = vo.postMobile;
            this.postAddress = vo.postAddress;
        }

        public String getPostAddress() {
            return postAddress;
        }

        public String getPostMobile() {
            return postMobile;
        }

        public String getPostName() {
            return postName;
        }

        public long getId() {
            return id;
        }

        /**
         * Treats invoiceTime as milliseconds since the epoch and renders it in the device time
         * zone as year.month.day hour:minute:second.
         */
        public String formatTime() {
            SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            return f.format(new Date(invoiceTime));
        }

        public String formatAmount() {
            // Puts two decimals between the yuan sign and the yuan character; for example, an
            // amount of 12.5 becomes ￥12.50元.
            return String.format(Locale.getDefault(), "￥%.2f元", invoiceAmount);
        }

        public String getTypeLabel() {
            // Type 1 is labelled as an enterprise invoice; every other value, including 0, falls
            // through to the personal invoice label.
            return invoiceType == 1 ? "企业发票" : "个人发票";
        }

        public String getInvoiceTitle() {
            return invoiceTitle;
        }

        public String getTaxNo() {
            return taxNo;
        }

        public String getInvoiceContent() {
            return invoiceContent;
        }
    }
}
