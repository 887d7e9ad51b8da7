/*
 * Lists the signed-in user's orders in a pull-to-refresh list and opens a detail screen for a
 * tapped order. onCreate wires the list, adapter and refresh listener, then fetches once; every
 * fetch, whether at start or from a pull, goes through loadOrders, which refuses a second request
 * while isLoading is set. The API callback rebuilds the adapter from the response, switches
 * between the list and a message text, and then clears isLoading and the spinner; the failure path
 * clears them too and hands the response to ErrorHandler. Each row wraps a response order in
 * OrderItem, whose formatted strings feed both the row view and the detail Intent.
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
import com.quarero.carnet.m.main.app.main.api.response.GetAllOrderListResponse;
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

/**
 * 查询订单
 */
public class PurchaseHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context context;
    private Toast toast;
    /**
     * Set in onResume and cleared in onPause; showMsgView reads it so it only toasts while this
     * screen is visible.
     */
    private boolean isForeground;
    /**
     * Set true just before a request and reset to false on success and on failure; while it is
     * true, a refresh only shows a wait toast.
     */
    private boolean isLoading = false;

    private SwipeRefreshLayout swipe;
    private TextView msgTv;
    private ListView dataList;
    private OrderAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        context = this;
        swipe = findViewById(R.id.order_swipe);
        msgTv = findViewById(R.id.order_msg);
        dataList = findViewById(R.id.order_list);
        dataList.setOnItemClickListener(this);
        adapter = new OrderAdapter(this);
        dataList.setAdapter(adapter);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });

        loadOrders();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    private void showRefresh() {
        // Posting queues the change on the view's UI thread, so callers in API callbacks don't
        // touch the view from another thread.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
            }
        });
    }

    private void hideRefresh() {
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(false);
            }
        });
    }

    public void clickInvoice(View view) {
        //申请发票
        startActivity(new Intent(context, InvoiceActivity.class));
    }

    public void clickBack(View view) {
        finish();
    }

    private void loadOrders() {
        // A second pull while a request is in flight is refused here instead of starting a
        // parallel request.
        if (isLoading) {
            toast("加载中，请稍等...");
            return;
        }
        doLoadOrders();
    }

    private void doLoadOrders() {
        isLoading = true;
        UserTokenRequest request = new UserTokenRequest();
        // The token is read from the UserManage singleton at request time, so each refresh uses
        // the current user's token.
        request.userToken = UserManage.getInstance().getUser().userToken;
        ApiManager.getInstance().getAllOrderList(request, new ApiCallback() {

            @Override
            public void onSuccess(Response response, boolean isback) {
                GetAllOrderListResponse orderList = (GetAllOrderListResponse) response;
                handleOrderList(orderList, isback);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Starting the spinner here covers the first load from onCreate, where no pull
                // gesture has turned it on.
                showRefresh();
            }

            void handleOrderList(GetAllOrderListResponse orderList, boolean isback) {
                // A null list is treated as a server error: the adapter is not cleared, so rows
                // from an earlier load stay on screen.
                if (orderList.list != null) {
                    //成功
                    adapter.clear();
                    // An empty list, for example 0 orders, hides the list and shows the no-records
                    // text in msgTv, plus a toast if the screen is in the foreground.
                    if (orderList.list.size() > 0) {
                        List<OrderItem> orders = new ArrayList<>();
                        for (GetAllOrderListResponse.Order order : orderList.list) {
                            OrderItem item = new OrderItem(order);
                            orders.add(item);
                        }
                        // The rows are collected first and added in one call, so the adapter gets
                        // a single batch.
                        adapter.addAll(orders);
                        hideMsgView();
                    } else {
                        showMsgView("没有购买记录");
                    }
                } else {
                    //返回null
                    toast("Server ERROR!!!");
                }
                // Reached by all three branches above, so the next refresh is accepted whatever
                // the response held.
                isLoading = false;
                hideRefresh();
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                isLoading = false;
                hideRefresh();
                // ErrorHandler gets both the response and its returnErrMsg to decide what to show.
                ErrorHandler.handleError(context, response, response.returnErrMsg);
            }
        });
    }

    private void showMsgView(String content) {
        showMsgView(content, true);
    }

    /**
     * Because the SwipeRefreshLayout itself is set to GONE, no pull-to-refresh can start from this
     * state until hideMsgView makes it visible again.
     */
    private void showMsgView(final String content, boolean showToast) {
        hideRefresh();
        if (isForeground && showToast) {
            toast(content);
        }
        swipe.setVisibility(View.GONE);
        msgTv.setText(content);
        msgTv.setVisibility(View.VISIBLE);
    }

    private void hideMsgView() {
        msgTv.setVisibility(View.GONE);
        swipe.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelling the previous toast makes a new message replace it instead of queueing behind it;
     * runOnUiThread lets API callbacks call this.
     */
    private void toast(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem can return null, so the detail screen is only opened for a real row.
        OrderItem item = adapter.getItem(position);
        if (item != null) {
            startActivity(createOrderDetailIntent(item));
        }
    }

    /**
     * Turns null into an empty string so the row views and the detail Bundle never get null text.
     */
    private String noneNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Passes 0 as the layout resource because getView inflates order_item itself.
     */
    class OrderAdapter extends ArrayAdapter<OrderItem> {
        private LayoutInflater inflater;

        public OrderAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when none is recycled; its three TextViews are
            // looked up once and kept in the tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.order_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.order_name);
                holder.createTimeView = convertView.findViewById(R.id.order_create_time);
                holder.amountView = convertView.findViewById(R.id.order_amount);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            OrderItem item = getItem(position);
            holder.nameView.setText(item.getPackageName());
            //订单时间
            holder.createTimeView.setText(item.formatCreateTime());
            //订单金额
            holder.amountView.setText(item.formatAmount());
            return convertView;
        }

        class ViewHolder {
            TextView amountView;
            TextView nameView;
            TextView createTimeView;
        }
    }

    /**
     * A snapshot of one response order, copied field by field so the list no longer depends on the
     * response object.
     */
    class OrderItem {
        private String packageName;
        private long createTime;
        private long tradeTime;
        private float packageAmount;
        private String orderNo;
        private int invoiceStatus;              //0 未开具 1 已开具

        public OrderItem(GetAllOrderListResponse.Order order) {
            packageName = noneNull(order.packageName);
            createTime = order.createTime;       //订单发起时间
            tradeTime = order.tradeTime;         //订单支付时间
            packageAmount = order.packageAmount; //产品金额
            orderNo = noneNull(order.orderNo);
            invoiceStatus = order.invoiceStatus;
        }

        public String getPackageName() {
            return packageName;
        }

        public String formatCreateTime() {
            // createTime is taken as epoch milliseconds in the default time zone; for example, 0
            // formats as 1970.01.01 08:00:00 on a device set to UTC+8.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            return sdf.format(new Date(createTime));
        }

        public String formatTradeTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            return sdf.format(new Date(tradeTime));
        }

        public String formatAmount() {
            // Two decimals inside the currency text, for example 12.5 formats as ￥12.50元.
            return String.format(Locale.getDefault(), "￥%.2f元", packageAmount);
        }

        public String getInvoiceStatusText() {
            // Any status other than 1, including unknown codes, is shown as not issued.
            return invoiceStatus == 1 ? "已开具" : "未开具";
        }

        public String getOrderNo() {
            return orderNo;
        }
    }

    /**
     * Puts only display-ready strings into a Bundle under the "InvoiceDetail" extra;
     * OrderDetailActivity has to read these exact keys.
     */
    private Intent createOrderDetailIntent(OrderItem item) {
        Bundle savedInstanceState = new Bundle();
        savedInstanceState.putString("OrderName", item.getPackageName());
        savedInstanceState.putString("OrderAmount", item.formatAmount());
        savedInstanceState.putString("OrderNumber", item.getOrderNo());
        savedInstanceState.putString("OrderCreate", item.formatCreateTime());
        savedInstanceState.putString("OrderTrade", item.formatTradeTime());
        savedInstanceState.putString("OrderInvoice", item.getInvoiceStatusText());

        Intent intent = new Intent();
        intent.setClass(context, OrderDetailActivity.class);
        intent.putExtra("InvoiceDetail", savedInstanceState);
        return intent;
    }
}
