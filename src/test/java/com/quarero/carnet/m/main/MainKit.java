package com.quarero.carnet.m.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.standin.backend.Backend;

import org.robolectric.shadows.ShadowToast;

/**
 * What the main screens' tests share: a signed-in user on the stand-in backend, the screen's
 * texts and taps on them.
 */
public class MainKit {

    /** The backend's address as the app has it (TimaConfig, from the setting carnet.host). */
    public static final String HOST = TimaConfig.hosts().HOST_DOMAIN_MG2;

    /** Starts the stand-in backend where TimaConfig points the app (another run may hold the port a while). */
    public static Backend backend() throws Exception {
        // Retries only BindException, 121 attempts one second apart, about two minutes. Any other
        // exception propagates at once.
        for (int tries = 0; ; tries++) {
            try {
                return Backend.start(java.net.URI.create(HOST).getPort());
            } catch (java.net.BindException e) {
                if (tries == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** A user the backend knows, signed in on this phone as the login screens leave it. */
    public static User signIn(Backend backend, long userId, String userName) {
        // The token is derived from the id, so user 501 gets "token-501".
        String token = "token-" + userId;
        backend.table("users").add(Backend.map("userId", userId, "userName", userName, "nickName", "用户" + userId));
        // The users row and the user_tokens row together let the backend resolve this token to the
        // user.
        backend.table("user_tokens").add(Backend.map("userToken", token, "userId", userId));
        User user = new User();
        user.userId = userId;
        user.userName = userName;
        user.userToken = token;
        // Saved through UserManage so the app reads this user as signed in without going through
        // the login screens.
        UserManage.getInstance().saveUser(user);
        return user;
    }

    /** The visible view under root whose text is exactly this, or null. */
    public static View find(View view, String text) {
        // Checks only this view's own visibility, but recursion prunes every INVISIBLE or GONE
        // subtree. The search is depth-first in child order and returns the first match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled text matches as long as its characters are
        // the same.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text (or its nearest clickable parent). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The dialog shown last and still showing, or null. */
    public static android.app.Dialog dialog() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards, skipping those already dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Whether a showing dialog shows this text. */
    public static boolean dialogShows(String text) {
        android.app.Dialog dialog = dialog();
        return dialog != null && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Taps the view showing this text in the dialog shown last. */
    public static void tapInDialog(String text) {
        // dialog() returns null when nothing is showing, which makes this throw a
        // NullPointerException, so a dialog must be showing.
        tap(dialog().getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        // Idling first applies pending updates, so the search sees the current screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" on " + root.getContext());
        }
        // Climbs to the nearest clickable ancestor. If none is clickable it clicks the topmost
        // parent reached.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Whether a toast showed this text (other screens' toasts may come after it). */
    public static boolean toasted(String text) {
        // showedToast covers toasts made with text, and the loop below covers toasts whose text
        // sits in a custom view.
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        for (android.widget.Toast toast : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && find(toast.getView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * FileProvider keeps, for the whole process, the folders of the first app that used it, while
     * each test's app has folders of its own: this forgets them.
     */
    public static void freshFileProvider() throws Exception {
        // sCache is a static field, read by reflection with setAccessible. Clearing the map makes
        // the next FileProvider use build its paths from the current test's app.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
