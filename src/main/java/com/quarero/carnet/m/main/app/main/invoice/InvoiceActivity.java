/*
 * Lists the user's orders that have not been invoiced yet, lets the user tick any subset, and
 * passes the ticked order ids and total to the invoice detail screen. Each load fetches the list
 * with the user's token, replaces the adapter contents and rebuilds checkedStates with one false
 * entry per row position. A row tap, the row checkbox and the check-all box all write into
 * checkedStates and then call updateSelection. updateSelection rebuilds the selected list and
 * refreshes the next button, the total text, the check-all box and the fields that
 * buildDetailIntent reads.
 */
package com.quarero.carnet.m.main.app.main.invoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.request.UserTokenRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetNotInvoicedOrderListResponse;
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

public class InvoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private TextView tipView;

    private OrderAdapter adapter;
    private ListView orderList;
    private TextView totalView;
    private CheckBox checkAllBox;

    /**
     * True between onResume and onPause; showMessageWithToast shows its toast only while this is
     * set.
     */
    private boolean resumed;
    private Toast toast;
    private Context context;
    /**
     * Set when a request starts and cleared on both success and failure, so a refresh during a
     * running request only shows a toast instead of sending another request.
     */
    private boolean loading = false;


    /**
     * Maps each row position to its ticked state. Keys are inserted in order 0..n-1 on each load,
     * so a key equals its index, which the row checkbox listener relies on when it calls
     * setValueAt with a position. Null until the first successful load.
     */
    private SparseArray<Boolean> checkedStates;
    /**
     * This sum and the two id lists below are rebuilt by updateSummary on every selection change
     * and are read by buildDetailIntent.
     */
    private float totalAmount;
    private List<Long> packageOrderIds = new ArrayList<>();
    private List<Long> vipOrderIds = new ArrayList<>();

    private Button nextButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        context = this;

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.invoice_swipe);
        tipView = (TextView) findViewById(R.id.invoice_msg);
        totalView = (TextView) findViewById(R.id.invoice_total);

        checkAllBox = (CheckBox) findViewById(R.id.invoice_check_all);
        checkAllBox.setOnCheckedChangeListener(checkAllListener);

        nextButton = (Button) findViewById(R.id.invoice_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built at click time, so it carries the selection as last computed
                // by updateSummary.
                startActivity(buildDetailIntent());
            }
        });

        orderList = (ListView) findViewById(R.id.invoice_list);
        orderList.setOnItemClickListener(this);


        adapter = new OrderAdapter(this);
        orderList.setAdapter(adapter);


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the same loading guard as the first load.
                loadOrders();
            }
        });

        loadOrders();
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickHistory(View view) {
        startActivity(new Intent(context, InvoiceHistoryActivity.class));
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

    private void showRefreshing() {
        // Posting to the view queues the change on the UI thread, so this can be called from the
        // API callbacks.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    private void hideRefreshing() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }


    private void loadOrders() {
        // No second request is queued; the running one refreshes the list when it finishes.
        if (loading) showToast("加载中，请稍等...");
        else requestOrders();
    }

    private void requestOrders() {
        loading = true;

        UserTokenRequest request = new UserTokenRequest();
        // Precondition: UserManage must hold a user, since its token is read without a null check.
        request.userToken = UserManage.getInstance().getUser().userToken;
        ApiManager.getInstance().getNotInvoicedOrderList(request, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // The spinner shown here is hidden again in every completion path below.
                showRefreshing();
            }

            @Override
            public void onSuccess(Response response, boolean tokenValid) {
                GetNotInvoicedOrderListResponse r = (GetNotInvoicedOrderListResponse) response;
                handleOrders(r, tokenValid);
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                // The flag is cleared before the error is reported, so the user can retry right
                // away.
                loading = false;
                hideRefreshing();
                ErrorHandler.handleError(context, response, response.returnErrMsg);
            }

            private void handleOrders(GetNotInvoicedOrderListResponse response, boolean tokenValid) {

                // A missing list is treated as a server error; the old rows and states stay as
                // they were, and only the loading state is reset below.
                if (response.list == null) {
                    showToast("Server ERROR!!!");
                } else {
                    // Old rows and states are dropped before the new ones are added, so the keys
                    // in checkedStates line up with adapter positions again. For example, 3 orders
                    // give keys 0, 1 and 2, all false.
                    adapter.clear();
                    if(checkedStates != null) checkedStates.clear();
                    checkedStates = new SparseArray<>();
                    if (response.list.size() > 0) {

                        List<OrderItem> items = new ArrayList<>();

                        for (int i = 0; i < response.list.size(); i++) {
                            items.add(new OrderItem(response.list.get(i)));
                            checkedStates.put(i, false);
                        }
                        adapter.addAll(items);
                        showOrderList();
                    } else {
                        // An empty result replaces the list with this message, plus a toast if the
                        // screen is in front.
                        showMessage("没有未开票订单");
                    }
                    // Runs for both outcomes, so the button, total and check-all box reflect the
                    // new all-unticked state.
                    updateSelection();
                }

                // Reached after every branch, including the null-list case.
                loading = false;
                hideRefreshing();
            }

        });
    }


    private void showMessage(String msg) {
        showMessageWithToast(msg, true);
    }

    private void showMessageWithToast(String msg, boolean withToast) {
        hideRefreshing();

        if (resumed && withToast) {
            showToast(msg);
        }

        // Hides the list container and shows the text view in its place.
        swipeRefresh.setVisibility(View.GONE);
        tipView.setText(msg);
        tipView.setVisibility(View.VISIBLE);
    }

    private void showOrderList() {
        tipView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }


    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast keeps rapid messages from queuing up one after
                // another.
                if (toast != null)
                    toast.cancel();

                toast = Toast.makeText(context,
                        msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }


    /**
     * Display model for one order; it keeps orderId and orderType for the detail intent and
     * packageAmount for the totals.
     */
    class OrderItem {
        private String packageName;
        private long createTime;
        private float packageAmount;
        private long orderId;

        private String orderType;

        public String getPackageName() {
            return packageName;
        }

        public String getCreateTimeText() {
            // createTime is treated as epoch milliseconds, as Date(long) expects.
            return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(createTime));
        }

        public String getAmountText() {
            // For example, packageAmount 12.5 gives "￥12.50元"; the decimal separator follows the
            // device locale.
            return String.format(Locale.getDefault(), "￥%.2f元", packageAmount);
        }

        public OrderItem(GetNotInvoicedOrderListResponse.Order responseOrder) {
            // A null name becomes an empty string, so the row's text view never gets null.
            packageName = nullToEmpty(responseOrder.packageName);
            createTime = responseOrder.createTime;
            packageAmount = responseOrder.packageAmount;
            orderId = responseOrder.orderId;
            orderType = responseOrder.orderType;
        }
    }

    class OrderAdapter extends ArrayAdapter<OrderItem> {

        private LayoutInflater inflater;

        public OrderAdapter(Context c) {
            // Resource id 0 is passed because getView inflates its own layout and never uses
            // ArrayAdapter's default view creation.
            super(c, 0);
            inflater = LayoutInflater.from(c);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.invoice_item, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.invoice_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.invoice_create_time);
                holder.amountView = (TextView) convertView.findViewById(R.id.invoice_amount);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.invoice_checkbox);

                // Created once per inflated row. The position is read from the checkbox tag at
                // call time because the view is recycled across positions.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int position = (int) buttonView.getTag();
                        // setValueAt takes an index, which matches the position because keys are
                        // 0..n-1 in order.
                        checkedStates.setValueAt(position, isChecked);
                        updateSelection();
                    }
                });

                convertView.setTag(holder);
                // The checkbox is also stored under its own id, so onItemClick can reach it
                // without knowing ViewHolder.
                convertView.setTag(R.id.invoice_checkbox, holder.checkBox);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The tag must be set before setChecked below. If setChecked changes a recycled box,
            // its listener fires and writes to the position in the tag. Setting the tag first
            // means that position is the row being bound, so the listener only stores that row's
            // own value.
            holder.checkBox.setTag(position);

            OrderItem item = getItem(position);
            holder.nameView.setText(item.getPackageName());
            holder.timeView.setText(item.getCreateTimeText());
            holder.amountView.setText(item.getAmountText());

            // The checked state comes from checkedStates, not from the recycled view, so scrolled
            // rows show their stored selection.
            holder.checkBox.setChecked(checkedStates.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView amountView;
            CheckBox checkBox;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping anywhere on the row toggles its checkbox, whose listener then updates the stored
        // state and the totals.
        CheckBox checkBox = (CheckBox) view.getTag(R.id.invoice_checkbox);
        checkBox.toggle();
    }


    /**
     * Walks checkedStates in position order, collects the matching adapter items and passes the
     * same list to the three refresh steps. For example, states false, true, true give two
     * selected items and hasSelection true.
     */
    private void updateSelection() {
        List<OrderItem> selectedOrders = new ArrayList<>();

        boolean hasSelection = false;
        for (int i = 0, size = checkedStates.size(); i < size; i++) {
            if (checkedStates.get(i)) {
                hasSelection = true;
                selectedOrders.add(adapter.getItem(i));
            }
        }

        updateNextButton(hasSelection);
        updateTotal(hasSelection, selectedOrders);
        updateSummary(selectedOrders);
    }

    private void updateSummary(final List<OrderItem> selectedOrders) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // sync the check-all box without firing its listener
                checkAllBox.setOnCheckedChangeListener(null);
                // The box shows ticked only when the list is non-empty and every row is selected,
                // e.g. 3 of 3; with 0 rows it stays unticked. Reattaching the listener afterwards
                // keeps user taps on the box working.
                checkAllBox.setChecked(adapter.getCount() > 0 && selectedOrders.size() == adapter.getCount());
                checkAllBox.setOnCheckedChangeListener(checkAllListener);

                totalAmount = 0;
                packageOrderIds.clear();
                vipOrderIds.clear();
                for (OrderItem item : selectedOrders) {
                    totalAmount += item.packageAmount;

                    // Only "VIP" goes to the VIP id list; "PACKAGE" and any other type go to the
                    // package list.
                    switch (item.orderType) {
                        case "VIP":
                            vipOrderIds.add(item.orderId);
                            break;
                        case "PACKAGE":
                        default:
                            packageOrderIds.add(item.orderId);
                            break;
                    }
                }
            }
        });
    }

    private void updateTotal(final boolean hasSelection, final List<OrderItem> selectedOrders) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE rather than GONE keeps the total text's space in the layout when
                // nothing is selected.
                totalView.setVisibility(hasSelection ? View.VISIBLE : View.INVISIBLE);

                // Recomputed here for display; the field of the same name is filled separately by
                // updateSummary.
                float totalAmount = 0;
                for (OrderItem item : selectedOrders) {
                    totalAmount += item.packageAmount;
                }

                // For example, two orders of 30 and 25.5 give "2单共" followed by "55.50元" in
                // orange, then the fixed shipping note.
                String summary = String.format(Locale.getDefault(), "%d单共", selectedOrders.size());
                String amount = String.format(Locale.getDefault(), "%.2f元", totalAmount);
                SpannableStringBuilder sp = new SpannableStringBuilder(amount);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#F08300")), 0, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                totalView.setText(summary);
                totalView.append(sp);
                totalView.append(" (满50元包邮，不满50元邮费到付)");
            }
        });
    }

    private void updateNextButton(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nextButton.setEnabled(enabled);
                // The background switches with the enabled state: orange when at least one order
                // is ticked, grey otherwise.
                nextButton.setBackgroundColor(enabled ? Color.parseColor("#F08300") : Color.parseColor("#C7C7C7"));
            }
        });
    }


    private CompoundButton.OnCheckedChangeListener checkAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Before the first successful load there are no rows to change.
            if (checkedStates == null) return;
            // The stored states change here, visible rows are rebound by notifyDataSetChanged,
            // and the totals are then recomputed from the stored states.
            for (int i = 0, size = checkedStates.size(); i < size; i++) {
                // put on an existing key replaces its value, so the size and key order stay the
                // same.
                checkedStates.put(i, isChecked);
            }
            adapter.notifyDataSetChanged();
            updateSelection();
        }
    };


    private Intent buildDetailIntent() {
        Bundle detail = new Bundle();
        // The detail screen receives one Bundle under "InvoiceDetail" holding the total and
        // separate package and VIP id arrays; either array may be empty.
        detail.putFloat("InvoiceDetailTotalAmount", totalAmount);
        detail.putLongArray("InvoiceDetailOrderId", toLongArray(packageOrderIds));
        detail.putLongArray("InvoiceVIPDetailOrderId", toLongArray(vipOrderIds));

        Intent intent = new Intent();
        intent.setClass(context, InvoiceDetailActivity.class);
        intent.putExtra("InvoiceDetail", detail);

        return intent;
    }

    private long[] toLongArray(List<Long> list) {
        // Each Long is unboxed into a primitive array, as Bundle.putLongArray needs.
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i).longValue();
        }

        return array;
    }


    //工具
    private String nullToEmpty(String in) {
        return in == null ? "" : in;
    }
}
