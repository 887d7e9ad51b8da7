/*
 * Holds the shared steps of the car-mode tests: starting the backend with retries on a busy port,
 * opening the home by its route, and reading what is on screen. texts walks a view tree depth
 * first and keeps only the non-empty text of shown TextViews. windows reads the window manager's
 * list of root views by reflection. find searches those roots from newest to oldest, so a view in
 * a dialog wins over one in the activity beneath it.
 */
package com.quarero.app.vt.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.standin.backend.Backend;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helpers for the car-mode screens. */
public class VtScreens {

    /** The stand-in backend on the port the app's hosts name, waiting while another run holds it. */
    public static Backend backend() throws Exception {
        // The loop is unbounded; only a successful start or the last retry ends it.
        for (int tries = 0; ; tries++) {
            try {
                return Backend.start(Backend.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                // Gives up after 121 attempts, one second apart, and rethrows the last
                // BindException. Any other failure from start passes straight out.
                if (tries == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Opens the VT home by the route the device tab and the mirroring helper use. */
    public static MainVTActivity openHome() throws Exception {
        // The cast fails if the route leads to any activity other than MainVTActivity.
        return (MainVTActivity) StartApp.follow(Small.getIntentOfUri("device.2000?code=2000", RuntimeEnvironment.getApplication()));
    }

    /** The texts shown under the view, in layout order. */
    public static List<String> texts(View view) {
        // Texts are added in tree order, parents before children.
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Starts at the decor view, so the activity's title and decorations are included.
     */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; TextView subclasses such as Button count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The root views of every window on screen (activities, dialogs, popups), newest last. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() throws Exception {
        // WindowManagerGlobal is not public API, so it is reached by name, and its mViews field is
        // read by reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // Returns a copy, so windows opened or closed later do not change the caller's list.
        return new ArrayList<>((List<View>) views.get(instance));
    }

    /** The first view with this id in the newest window that has one. */
    public static View find(int id) throws Exception {
        List<View> windows = windows();
        // Tries the newest window first and returns null if no window has the id.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
