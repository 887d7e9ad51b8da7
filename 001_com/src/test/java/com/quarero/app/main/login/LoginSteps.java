package com.quarero.app.main.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.lib.common.view.CodeEditView;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * What the account tests share: the stand-in backend, and the steps a user takes on the screens.
 */
public abstract class LoginSteps {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The code the backend last sent to that phone for that use, as its owner reads it. */
    protected String codeSentTo(String phone, String type) {
        for (Map<String, Object> code : backend.table("sms_codes")) {
            if (code.get("mobileNo").equals(phone) && code.get("smsCodeType").equals(type)) {
                return (String) code.get("code");
            }
        }
        return null;
    }

    protected Map<String, Object> backendUser(String phone) {
        for (Map<String, Object> user : backend.table("users")) {
            if (phone.equals(user.get("userName"))) {
                return user;
            }
        }
        return null;
    }

    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen the parent started for a result. */
    protected static <T extends Activity> T child(Activity parent) throws Exception {
        return open(shadowOf(parent).peekNextStartedActivityForResult().intent);
    }

    /** Hands the finished child's result back to the parent that started it. */
    protected static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return StartApp.idleUntil(condition, 5000);
    }

    /** On the verification screen: waits for the code to be sent, then enters what arrived. */
    protected void enterCode(VerificationActivity verification, String phone, String type) throws Exception {
        assertTrue(waitFor(() -> codeSentTo(phone, type) != null && verification.findViewById(R.id.countdown_timer_tv).isShown()));
        ((CodeEditView) verification.findViewById(R.id.input_verify_code)).getEditText().setText(codeSentTo(phone, type));
        assertTrue(waitFor(verification::isFinishing));
    }

    /**
     * Signs in with an SMS code from the login screen, as a user does; returns the screen that the
     * login screen opened on its way out, if any.
     */
    protected Intent signIn(String phone) throws Exception {
        MainLoginActivity login = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainLoginActivity.class));
        click(login, R.id.verify_code_login_tv);
        type(login, R.id.phone_number_edt, phone);
        click(login, R.id.cb_agree);
        click(login, R.id.process_btn);
        VerificationActivity verification = child(login);
        enterCode(verification, phone, "SMS_CODE_TYPE_REGISTER_OR_LOGIN");
        returnResult(login, verification);
        assertTrue(waitFor(login::isFinishing));
        Intent next = shadowOf(login).getNextStartedActivity();
        while (shadowOf(login).getNextStartedActivityForResult() != null || shadowOf(login).getNextStartedActivity() != null) {
            // What the finished screens started is left behind.
        }
        return next;
    }
}
