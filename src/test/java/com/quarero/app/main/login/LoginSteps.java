/*
 * Shared base for the account tests. Each test gets a fresh backend on the default port and drives
 * real screens through Robolectric controllers, which a static map keeps so they can be closed
 * later. Screens opened for a result are found with child, and their results go back through
 * returnResult, innermost first. Waits poll for up to five seconds, and the codes a user would
 * receive are read straight from the backend's sms_codes table.
 */
package com.quarero.app.main.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.login.vehicle.VehiclePickerActivity;
import com.quarero.app.main.login.vehicle.VehicleSeriesActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.lib.common.view.CodeEditView;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * What the account tests share: the stand-in backend, and the steps a user takes on the screens.
 */
public abstract class LoginSteps {

    protected Backend backend;

    /**
     * Makes up to 121 attempts one second apart, tries 0 to 120, and then throws the last
     * BindException.
     */
    @Before
    public void startBackend() throws Exception {
        // The app's hosts name the default port; another run on this machine may hold it a while.
        for (int tries = 0; backend == null; tries++) {
            try {
                backend = Backend.start(Backend.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (tries == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @After
    public void stopBackend() {
        // The map is static, so it is emptied here or the next test would still hold this test's
        // activities.
        CONTROLLERS.clear();
        backend.stop();
    }

    /** The code the backend last sent to that phone for that use, as its owner reads it. */
    protected String codeSentTo(String phone, String type) {
        // Walks the table in order and returns the first row that matches both phone and type;
        // null means no code yet, which callers poll for.
        for (Map<String, Object> code : backend.table("sms_codes")) {
            if (code.get("mobileNo").equals(phone) && code.get("smsCodeType").equals(type)) {
                return (String) code.get("code");
            }
        }
        return null;
    }

    /**
     * Returns the backend's live row for that user name, or null when no such user exists, which
     * the deletion test relies on.
     */
    protected Map<String, Object> backendUser(String phone) {
        for (Map<String, Object> user : backend.table("users")) {
            if (phone.equals(user.get("userName"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * Holds each activity's controller from open until close, so that close can drive its
     * lifecycle.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new java.util.HashMap<>();

    /**
     * The intent must name its component, since the class is loaded from it; setup takes the
     * screen through create, start and resume. The cast to T is unchecked, so a wrong caller type
     * fails only where the result is used.
     */
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return (T) controller.get();
    }

    /** Ends a finished screen as Android does: paused, stopped, destroyed. */
    protected static void close(Activity activity) {
        // The activity must come from open and not be closed yet, or remove returns null and this
        // line throws.
        CONTROLLERS.remove(activity).pause().stop().destroy();
    }

    /** Opens the screen the parent started for a result. */
    protected static <T extends Activity> T child(Activity parent) throws Exception {
        // Consumes the parent's next result-seeking start; with none, the null intent fails here.
        return open(shadowOf(parent).getNextStartedActivityForResult().intent);
    }

    /** Hands the finished child's result back to the parent that started it. */
    protected static void returnResult(Activity parent, Activity child) {
        // The child must already be finishing; its own starting intent is passed back so the
        // parent sees the request it made.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A disabled view fails the test instead of being clicked, so each click also proves the
        // control was enabled.
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Clicks the row that holds the view. */
    protected static void clickRowOf(Activity activity, int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
    }

    /** Clicks a button of the dialog on top. */
    protected static void clickDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, also when it shows its own view (as blankj's ToastUtils does). */
    protected static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // A toast with a view of its own is read from the first TextView inside that view.
        if (toast != null && toast.getView() != null) {
            TextView text = firstText(toast.getView());
            return text == null ? null : text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static TextView firstText(View view) {
        // Searches depth-first in child order and returns the first TextView it meets, or null
        // when the tree has none.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView text = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    protected static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return StartApp.idleUntil(condition, 5000);
    }

    /** On the verification screen: waits for the code to be sent, then enters what arrived. */
    protected void enterCode(VerificationActivity verification, String phone, String type) throws Exception {
        // Waiting for the countdown as well as the backend row makes sure the screen is ready
        // before the code is typed; a correct code finishes the screen.
        assertTrue(waitFor(() -> codeSentTo(phone, type) != null && verification.findViewById(R.id.countdown_timer_tv).isShown()));
        ((CodeEditView) verification.findViewById(R.id.input_verify_code)).getEditText().setText(codeSentTo(phone, type));
        assertTrue(waitFor(verification::isFinishing));
    }

    /** Picks brand and series in the vehicle pickers that the parent opened for a result. */
    protected void pickVehicle(Activity parent, String brand, String series) throws Exception {
        // The brand list fills asynchronously, so the test waits for the brand's row before
        // clicking and waits for the series picker before opening it.
        VehiclePickerActivity picker = child(parent);
        RecyclerView brands = picker.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> row(brands, brand) != null));
        row(brands, brand).performClick();
        assertTrue(waitFor(() -> shadowOf(picker).peekNextStartedActivityForResult() != null));
        VehicleSeriesActivity seriesPicker = child(picker);
        ListView list = seriesPicker.findViewById(R.id.list_view);
        // Clicks every position whose item text equals the series; a series that is not in the
        // list clicks nothing.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(series)) {
                list.performItemClick(null, i, i);
            }
        }
        // The inner result goes first: returnResult needs the brand picker to have finished, which
        // it does on receiving the series.
        returnResult(picker, seriesPicker);
        returnResult(parent, picker);
    }

    private static View row(RecyclerView list, String text) {
        // Only the rows now attached to the list are searched, so a brand scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.item_name);
            if (name != null && name.getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    /** Puts a brand, and a series of it, in the backend's vehicle catalogue. */
    protected void catalogue(long brandId, String brand, long seriesId, String series) {
        // The series points to its brand through vehicleBrandId; both images are left null.
        backend.table("vehicle_brands").add(Backend.map("id", brandId, "name", brand, "imageUrl", null));
        backend.table("vehicle_series").add(Backend.map("id", seriesId, "name", series, "vehicleBrandId", brandId, "imageUrl", null));
    }

    /**
     * Signs in with an SMS code from the login screen, as a user does; returns the screen that the
     * login screen opened on its way out, if any.
     */
    protected Intent signIn(String phone) throws Exception {
        // Uses a fresh login screen each time: the code sign-in form, the number, the agreement
        // box, then the verification screen opened for a result.
        MainLoginActivity login = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainLoginActivity.class));
        click(login, R.id.verify_code_login_tv);
        type(login, R.id.phone_number_edt, phone);
        click(login, R.id.cb_agree);
        click(login, R.id.process_btn);
        VerificationActivity verification = child(login);
        enterCode(verification, phone, "SMS_CODE_TYPE_REGISTER_OR_LOGIN");
        returnResult(login, verification);
        assertTrue(waitFor(login::isFinishing));
        // Taken before draining, so the caller gets the first screen the login started, or null if
        // it started none.
        Intent next = shadowOf(login).getNextStartedActivity();
        // Each call in the condition consumes one recorded start, so the empty loop drains them
        // until both queues are empty.
        while (shadowOf(login).getNextStartedActivityForResult() != null || shadowOf(login).getNextStartedActivity() != null) {
            // What the finished screens started is left behind.
        }
        return next;
    }
}
