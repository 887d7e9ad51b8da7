/*
 * Runs the whole invoicing path for user 501, who has two orders worth 128.0 and 30.0. The path
 * goes through the customer centre, the purchase list, the invoice picker and the details form,
 * and ends in the backend's invoices table. The second test starts the details form directly from
 * a hand-built bundle. It checks the empty-title check and the case where the sign-in token is
 * gone. Both orders are seeded with invoiceStatus 0, and the picker is expected to list both.
 */
package com.quarero.carnet.m.main.app.main.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.function.mine.CustomerCenterActivity;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Purchases and invoices (route main/invoice) from the customer centre's "my orders". */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
        MainKit.signIn(backend, 501, "13800000501");
        backend.table("orders").add(Backend.map("orderId", 11, "userId", 501, "orderNo", "VIP11", "packageName", "年卡会员",
                "packageAmount", 128.0, "invoiceStatus", 0, "createTime", 1700000000000L, "tradeTime", 1700000060000L, "orderType", "VIP"));
        backend.table("orders").add(Backend.map("orderId", 12, "userId", 501, "orderNo", "PKG12", "packageName", "流量包",
                "packageAmount", 30.0, "invoiceStatus", 0, "createTime", 1700100000000L, "tradeTime", 1700100060000L, "orderType", "PACKAGE"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Unlike the helper in InvoiceRecordsTest, this one does not check the class of the
        // started intent.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theUsersPurchasesAreInvoicedAndListedInTheHistory() throws Exception {
        Activity center = Robolectric.buildActivity(CustomerCenterActivity.class).setup().get();
        MainKit.tap(center, "我的订单");
        Activity purchases = next(center, PurchaseHistoryActivity.class);
        ListView orders = purchases.findViewById(R.id.order_list);
        assertTrue(StartApp.idleUntil(() -> orders.getAdapter().getCount() == 2, 5000));

        MainKit.tap(purchases, "开发票");
        Activity invoice = next(purchases, InvoiceActivity.class);
        assertTrue(StartApp.idleUntil(() -> ((ListView) invoice.findViewById(R.id.invoice_list)).getAdapter().getCount() == 2, 5000));
        MainKit.tap(invoice, "全选");
        // The next button is expected to turn enabled only after the selection, so it is polled
        // for up to 3000 ms.
        assertTrue(StartApp.idleUntil(() -> invoice.findViewById(R.id.invoice_next_btn).isEnabled(), 3000));
        MainKit.tap(invoice, "下一步");

        Activity detail = next(invoice, InvoiceDetailActivity.class);
        // Tapping the company option chooses the type that is later stored as invoiceType 1.
        MainKit.tap(detail, "企业");
        fill(detail, R.id.invoice_detail_title, "示例科技有限公司");
        fill(detail, R.id.invoice_detail_tax, "91110000000000000X");
        fill(detail, R.id.invoice_detail_post_name, "张三");
        fill(detail, R.id.invoice_detail_post_mobile, "13800000501");
        fill(detail, R.id.invoice_detail_post_addr, "北京市海淀区1号");
        MainKit.tap(detail, "提交");
        // peekNextStartedActivity leaves the intent in the queue, so the following
        // getNextStartedActivity still returns it.
        assertTrue(StartApp.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        assertEquals(InvoiceCompleteActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        Map<String, Object> issued = backend.table("invoices").get(0);
        // assertEquals compares objects here, so the stored type must be the Long 1L and not an
        // Integer.
        assertEquals(1L, issued.get("invoiceType"));
        assertEquals("91110000000000000X", issued.get("taxNo"));
        // The string form fixes both ids and their order: 12 comes before 11.
        assertEquals("[12, 11]", String.valueOf(issued.get("orderIds")));
        // Selecting all gives 128.0 + 30.0 = 158.0, checked within 0.001.
        assertEquals(158.0, ((Number) issued.get("invoiceAmount")).doubleValue(), 0.001);

        // The invoice picker was never destroyed, so its history link still opens the history,
        // which must now list the one new invoice.
        MainKit.tap(invoice, "开票历史");
        Activity history = next(invoice, InvoiceHistoryActivity.class);
        ListView invoices = history.findViewById(R.id.invoice_history_list);
        assertTrue(StartApp.idleUntil(() -> invoices.getAdapter().getCount() == 1, 5000));
    }

    @Test
    public void aMissingTitleIsAskedForAndAnExpiredSignInAsksToSignInAgain() throws Exception {
        // This bundle holds the same keys the form reads: a total of 30, the one order id 12 and
        // an empty VIP id array.
        Bundle picked = new Bundle();
        picked.putFloat("InvoiceDetailTotalAmount", 30f);
        picked.putLongArray("InvoiceDetailOrderId", new long[]{12});
        picked.putLongArray("InvoiceVIPDetailOrderId", new long[0]);
        Activity detail = Robolectric.buildActivity(InvoiceDetailActivity.class, new Intent().putExtra("InvoiceDetail", picked)).setup().get();
        MainKit.tap(detail, "提交");
        // Submitting with no title must show the toast asking for the invoice title.
        assertTrue(MainKit.toasted("请填写发票抬头"));

        // Clearing user_tokens invalidates the signed-in token. The next submit must show the
        // expired-sign-in dialog and store no invoice.
        backend.table("user_tokens").clear();
        fill(detail, R.id.invoice_detail_title, "张三");
        fill(detail, R.id.invoice_detail_post_name, "张三");
        fill(detail, R.id.invoice_detail_post_mobile, "13800000501");
        fill(detail, R.id.invoice_detail_post_addr, "北京市海淀区1号");
        MainKit.tap(detail, "提交");
        assertTrue(StartApp.idleUntil(() -> MainKit.dialogShows("登录已失效，请重新登录"), 5000));
        assertTrue(backend.table("invoices").isEmpty());
    }
}
