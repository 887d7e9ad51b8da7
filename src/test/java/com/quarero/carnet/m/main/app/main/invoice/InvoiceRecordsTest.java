/*
 * Checks the read-only invoice screens against seeded backend data. Signed-in user 501 has one
 * order and one issued invoice that lists it. The history list opens the invoice's detail, and the
 * detail opens both its order list and the rules page. The purchase list opens an order's own
 * page. next() asserts that the started intent names the expected class before building it, so a
 * wrong screen fails at that step and not at a later lookup.
 */
package com.quarero.carnet.m.main.app.main.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An issued invoice's record, its orders and the invoicing rules; a purchase's own page. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceRecordsTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
        MainKit.signIn(backend, 501, "13800000501");
        // The order is seeded with invoiceStatus 1, and the invoice's orderIds holds its id 11, so
        // the invoice and the order point at each other.
        backend.table("orders").add(Backend.map("orderId", 11, "userId", 501, "orderNo", "VIP11", "packageName", "年卡会员",
                "packageAmount", 128.0, "invoiceStatus", 1, "createTime", 1700000000000L, "tradeTime", 1700000060000L, "orderType", "VIP"));
        backend.table("invoices").add(Backend.map("id", 1L, "userId", 501, "invoiceType", 1, "invoiceTitle", "示例科技有限公司",
                "taxNo", "91110000000000000X", "invoiceAmount", 128.0, "postName", "张三", "postMobile", "13800000501",
                "postAddress", "北京市海淀区1号", "invoiceTime", 1700200000000L, "invoiceContent", "信息服务费",
                "orderIds", new ArrayList<>(List.of(11L))));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only the class name is compared, and the same intent then builds the activity so its
        // extras carry over.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void anInvoiceRecordShowsItsOrdersAndTheRules() throws Exception {
        Activity history = Robolectric.buildActivity(InvoiceHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvoiceHistoryActivity.class)).setup().get();
        ListView invoices = history.findViewById(R.id.invoice_history_list);
        // getChildCount counts only the rows laid out so far, so this waits for the one invoice
        // row to appear before clicking it.
        assertTrue(StartApp.idleUntil(() -> invoices.getChildCount() == 1, 5000));
        invoices.performItemClick(invoices.getChildAt(0), 0, 0);

        Activity detail = next(history, InvoiceHistoryDetailActivity.class);
        assertNotNull(MainKit.find(detail.getWindow().getDecorView(), "示例科技有限公司"));
        MainKit.tap(detail, "查看开票订单 >");
        Activity orders = next(detail, InvoiceHistoryOrderActivity.class);
        // The order list loads later, so it is polled for the seeded package name.
        assertTrue(StartApp.idleUntil(() -> MainKit.find(orders.getWindow().getDecorView(), "年卡会员") != null, 5000));

        // The detail activity is still alive, so a second tap on it works. Each next() call takes
        // the next started intent in order.
        MainKit.tap(detail, "开票说明");
        Activity help = next(detail, InvoiceHelpActivity.class);
        // The rules text must contain the phrase about 15 working days.
        assertTrue(((android.widget.TextView) help.findViewById(R.id.invoice_rules)).getText().toString().contains("15个工作日"));
    }

    @Test
    public void aPurchaseOpensItsOwnPage() throws Exception {
        Activity purchases = Robolectric.buildActivity(PurchaseHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PurchaseHistoryActivity.class)).setup().get();
        ListView list = purchases.findViewById(R.id.order_list);
        assertTrue(StartApp.idleUntil(() -> list.getChildCount() == 1, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity order = next(purchases, OrderDetailActivity.class);
        // The order page must show the seeded order number and package name.
        assertEquals("VIP11", ((android.widget.TextView) order.findViewById(R.id.order_number)).getText().toString());
        assertEquals("年卡会员", ((android.widget.TextView) order.findViewById(R.id.order_name)).getText().toString());
    }
}
