/*
 * Both entry points only show the UNPAID message and return at once. Nothing is stored or sent, so
 * no caller's state changes.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.payment;

import android.app.Activity;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.Toast;

/**
 * Stand-in for the payment service that sells cloud-storage packages and SIM data (a billing
 * service, not rebuilt here). It takes no payment: both entries only tell the user so, and the
 * device stays unpaid. Whether a device has a valid package is the backend's answer
 * (/package/isGetPackage), never this class's.
 */
public class PaymentKit {
    /**
     * Shared by both entries, so the user always sees the same text.
     */
    public static final String UNPAID = "暂不支持在线支付，套餐未购买";

    /** The cloud-storage package purchase. */
    public static void openPayment() {
        // Uses the app-wide context from ContextForever, so no activity is needed, unlike
        // openGuide, which shows with the activity passed in.
        Toast.makeText(ContextForever.get(), UNPAID, 1).show();
    }

    /** The SIM data recharge guide. */
    public static void openGuide(Activity activity) {
        Toast.makeText(activity, UNPAID, 1).show();
    }
}
