/*
 * Tests the app page of the car-mode home. Its grid lists the apps the user added, with the add
 * tile after them, and the added apps are stored under app_save in the carnet preferences. One
 * test adds an app through the add dialog and removes it again in delete mode, checking the grid
 * and the stored value at each step. The other restores a home from saved state after the static
 * AppManager.addedApps list has been emptied. It checks that the grid is rebuilt without that
 * list.
 */
package com.quarero.app.vt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quarero.app.vt.plugin.actions.AppManager;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {

    /**
     * Reads the label of grid child i; i counts laid-out children, not adapter positions.
     */
    private static String name(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString();
    }

    @Test
    public void aHomeRestoredAfterTheAppWasStoppedStillShowsTheAddedApps() throws Exception {
        NaviTest.install("com.example.radio", "收音机");
        // Stores the app as package/activity, the same format the add flow writes (see the
        // assertion in the second test).
        SPUtils.getInstance("carnet").put("app_save", "com.example.radio/com.example.radio.MainActivity");
        Intent route = Small.getIntentOfUri("device.2000?code=2000", RuntimeEnvironment.getApplication());
        ActivityController<MainVTActivity> before = Robolectric.buildActivity(MainVTActivity.class, route).setup();
        StartApp.idleUntil(() -> false, 200);
        Bundle saved = new Bundle();
        // Runs the full teardown after saving state, as when the app is stopped.
        before.pause().saveInstanceState(saved).stop().destroy();
        // Emptying the static list leaves only the bundle and the preference for the new home to
        // build from.
        AppManager.addedApps.clear();

        Activity home = Robolectric.buildActivity(MainVTActivity.class, route).setup(saved).get();
        // The grid may be absent at first, so the lookup is null-checked inside the wait. Two
        // children means the restored app plus the add tile.
        assertTrue(StartApp.idleUntil(() -> home.findViewById(R.id.gridView) != null && ((GridView) home.findViewById(R.id.gridView)).getChildCount() == 2, 5000));
        assertEquals("收音机", name(home.findViewById(R.id.gridView), 0));
    }

    @Test
    public void anAppAddedFromTheAddTileShowsOnTheAppPageAndIsDeletedInDeleteMode() throws Exception {
        NaviTest.install("com.example.radio", "收音机");
        Activity home = VtScreens.openHome();
        assertTrue(StartApp.idleUntil(() -> home.findViewById(R.id.gridView) != null && ((GridView) home.findViewById(R.id.gridView)).getChildCount() > 0, 5000));
        GridView page = home.findViewById(R.id.gridView);
        // With nothing added yet, the add tile is the only tile.
        assertEquals("添加应用", name(page, 0));

        page.performItemClick(page.getChildAt(0), 0, 0);
        Dialog add = ShadowDialog.getLatestDialog();
        GridView apps = add.findViewById(R.id.gridView);
        StartApp.idleUntil(() -> apps.getChildCount() > 0, 1000);
        assertEquals("收音机", ((TextView) apps.getChildAt(0).findViewById(R.id.tvAppName)).getText().toString());
        // Marks the app by clicking its whole row in the dialog, then confirms.
        apps.getChildAt(0).findViewById(R.id.rlAll).performClick();
        add.findViewById(R.id.tvConfirm).performClick();
        assertTrue(StartApp.idleUntil(() -> ((GridView) home.findViewById(R.id.gridView)).getChildCount() == 2, 5000));

        GridView shown = home.findViewById(R.id.gridView);
        assertEquals("收音机", name(shown, 0));
        // Added apps come before the add tile.
        assertEquals("添加应用", name(shown, 1));
        assertEquals("com.example.radio/com.example.radio.MainActivity", SPUtils.getInstance("carnet").getString("app_save"));

        // Calls the long-click listener directly to enter delete mode.
        shown.getOnItemLongClickListener().onItemLongClick(shown, shown.getChildAt(0), 0, 0);
        // The grid can be rebuilt, so each poll looks it up again rather than holding the earlier
        // view.
        StartApp.idleUntil(() -> home.findViewById(R.id.gridView).findViewById(R.id.ivAppDelete).isShown(), 5000);
        GridView deleting = home.findViewById(R.id.gridView);
        View delete = deleting.getChildAt(0).findViewById(R.id.ivAppDelete);
        assertTrue(delete.isShown());
        delete.performClick();
        assertTrue(StartApp.idleUntil(() -> ((GridView) home.findViewById(R.id.gridView)).getChildCount() == 1, 5000));
        // Once the last app is deleted, the stored value reads as an empty string.
        assertEquals("", SPUtils.getInstance("carnet").getString("app_save"));
        assertEquals("添加应用", name(home.findViewById(R.id.gridView), 0));
    }
}
