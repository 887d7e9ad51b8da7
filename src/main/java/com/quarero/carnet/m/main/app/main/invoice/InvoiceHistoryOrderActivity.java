/*
 * Lists the orders belonging to one invoice, identified by the queryId extra, with pull-to-refresh
 * and no row click handling. loadOrders refuses to start while loading is set. fetchOrders sends
 * the user token and the id through ApiManager. The callback then rebuilds the adapter from the
 * response or shows a message, and clears loading and the spinner on both success and failure.
 */
package com.quarero.carnet.m.main.app.main.invoice;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.request.InvoiceHistoryOrderListRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetInvoiceHistoryOrderListResponse;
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

public class InvoiceHistoryOrderActivity extends BaseActivity {
    private Context context;
    private boolean loading = false;
    private TextView messageView;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private InvoiceOrderAdapter adapter;
    private boolean resumed;
    private Toast toast;
    /**
     * Invoice id from the caller, or -1 when the queryId extra is absent; it is sent unchanged as
     * the request id.
     */
    private long queryId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_history_order);
        queryId = getIntent().getLongExtra("queryId", -1);
        context = this;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.invoice_history_order_swipe);
        messageView = (TextView) findViewById(R.id.invoice_history_order_msg);
        listView = (ListView) findViewById(R.id.invoice_history_order_list);
        adapter = new InvoiceOrderAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
        // Triggers the first load; the swipe listener only covers later pulls.
        loadOrders();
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
     * Shared by the first load and each pull; if a request is already in flight, it shows the
     * "loading, please wait" toast and returns.
     */
    private void loadOrders() {
        if (loading) {
            showToast("加载中，请稍等...");
            return;
        }
        fetchOrders();
    }

    /**
     * Raises loading before building the request, so a pull during the round trip is turned away
     * by loadOrders.
     */
    private void fetchOrders() {
        loading = true;
        InvoiceHistoryOrderListRequest request = new InvoiceHistoryOrderListRequest();
        request.userToken = UserManage.getInstance().getUser().userToken;
        request.id = queryId;
        ApiCallback callback = new ApiCallback() {

            @Override
            public void onSuccess(Response response, boolean reload) {
                GetInvoiceHistoryOrderListResponse listResponse = (GetInvoiceHistoryOrderListResponse) response;
                handleOrders(listResponse, reload);
            }

            @Override
            public void onStart() {
                super.onStart();
                showRefresh();
            }

            // A null list only toasts a server error and keeps the existing rows. An empty list
            // clears the rows and shows the "no records" message. Otherwise every row is replaced
            // and the list is shown. loading is reset afterwards in all three cases.
            public void handleOrders(GetInvoiceHistoryOrderListResponse listResponse, boolean reload) {
                if (listResponse.list != null) {
                    adapter.clear();
                    if (listResponse.list.size() > 0) {
                        List<InvoiceOrderItem> items = new ArrayList<>();
                        for (GetInvoiceHistoryOrderListResponse.InvoiceHistoryOrderInfo vo : listResponse.list) {
                            items.add(new InvoiceOrderItem(vo));
                        }
                        adapter.addAll(items);
                        showList();
                    } else {
                        showMessage("没有记录");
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
                // Cleared on failure as well; otherwise every later refresh would be refused.
                loading = false;
                hideRefresh();
                ErrorHandler.handleError(context, response, response.returnErrMsg);
            }
        };
        ApiManager.getInstance().getInvoiceHistoryOrderList(request, callback);
    }

    public void clickBack(View view) {
        finish();
    }


    private void showMessage(final String text) {
        showMessage(text, true);
    }

    /**
     * Hides the swipe layout and shows the message text instead; the toast appears only while the
     * activity is resumed and the caller asks for it.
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

    private void showList() {
        messageView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread and cancels the previous toast first, so the newest message replaces
     * the old one.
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

    /**
     * Reuses the order_item row layout, filled here with package name, creation time and amount.
     */
    class InvoiceOrderAdapter extends ArrayAdapter<InvoiceOrderItem> {
        private LayoutInflater inflater;

        public InvoiceOrderAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.order_item, parent, false);
                InvoiceOrderViewHolder holder = new InvoiceOrderViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.order_name);
                holder.createTimeView = (TextView) view.findViewById(R.id.order_create_time);
                holder.amountView = (TextView) view.findViewById(R.id.order_amount);
                // Clears any compound drawables that the shared row layout puts on the amount
                // view, so order rows show only the amount text; recycled rows keep this setting,
                // so it is done once per inflated view.
                holder.amountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                view.setTag(holder);
            }
            InvoiceOrderViewHolder holder = (InvoiceOrderViewHolder) view.getTag();
            final InvoiceOrderItem item = getItem(position);
            holder.nameView.setText(item.getPackageName());
            holder.createTimeView.setText(item.formatCreateTime());
            holder.amountView.setText(item.formatAmount());
            return view;
        }

        class InvoiceOrderViewHolder {
            TextView nameView;
            TextView createTimeView;
            TextView amountView;
        }
    }

    /**
     * Keeps only the three fields the rows display; packageAmount from the response is stored as
     * amount.
     */
    class InvoiceOrderItem {
        private String packageName;
        private long createTime;
        private float amount;

        public InvoiceOrderItem(GetInvoiceHistoryOrderListResponse.InvoiceHistoryOrderInfo vo) {
            this.packageName = vo.packageName;
            this.createTime = vo.createTime;
            this.amount = vo.packageAmount;
        }

        /**
         * Treats createTime as epoch milliseconds, shown in the device time zone in the same
         * pattern as the invoice list.
         */
        public String formatCreateTime() {
            SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            return f.format(new Date(createTime));
        }

        public String formatAmount() {
            // Two decimals with the yuan sign and character, e.g. an amount of 8 becomes ￥8.00元.
            return String.format(Locale.getDefault(), "￥%.2f元", amount);
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
