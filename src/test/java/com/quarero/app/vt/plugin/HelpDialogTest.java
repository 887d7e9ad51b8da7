/*
 * Follows the help control of the car-mode home, through two confirm dialogs, to the app ending
 * itself. The first confirm must set the reboot flag in the REBOOT preferences. The second starts
 * ExitAppActivity, and running that activity kills the process. Robolectric records the kill
 * instead of dying.
 */
package com.quarero.app.vt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.cricket.ExitAppActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogTest {

    @Test
    public void theHelpDialogRestartsTheMirroringByEndingTheApp() throws Exception {
        Activity home = VtScreens.openHome();
        ArrayList<View> help = new ArrayList<>();
        // The help control is found by its visible text rather than by an id.
        home.getWindow().getDecorView().findViewsWithText(help, "帮助", View.FIND_VIEWS_WITH_TEXT);
        help.get(0).performClick();
        TimaMsgDialog dialog = (TimaMsgDialog) ShadowDialog.getLatestDialog();
        assertEquals("投屏提示", dialog.getMsgView().getText().toString());
        dialog.getPositiveView().performClick();

        // The flag has to be set before the second dialog, the newest shown one, is confirmed.
        assertTrue(home.getSharedPreferences("REBOOT", Context.MODE_PRIVATE).getBoolean("reboot", false));
        ((TimaMsgDialog) ShadowDialog.getLatestDialog()).getPositiveView().performClick();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitAppActivity.class.getName(), exit.getComponent().getClassName());
        StartApp.follow(exit);
        // ShadowProcess only records the kill of the test's own pid, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
