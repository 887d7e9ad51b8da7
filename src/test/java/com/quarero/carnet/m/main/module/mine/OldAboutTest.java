/*
 * Marks About as unread in NotifyStore under an empty key, then opens the About screen. It checks
 * that the screen shows the version text, clears the flag just by opening, and that the disclaimer
 * link starts the web screen with a url built from HOST_PAY.
 */
package com.quarero.carnet.m.main.module.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.web.ActivityWeb;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.library.notify.NotifyStore;
import com.quarero.carnet.m.main.module.mine.about.ActivityAbout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldAboutTest {

    @Test
    public void theAboutPageShowsTheVersionMarksItselfReadAndOpensTheDisclaimer() throws Exception {
        NotifyStore.NotifyState state = new NotifyStore.NotifyState();
        state.unreadAbout = true;
        // Saved under the empty key, and read back below under the same key, so both calls use the
        // same slot.
        NotifyStore.saveState(RuntimeEnvironment.getApplication(), "", state);
        ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class).setup().get();

        // The manifest's version; a test build (no carnet.production) marks it with a T.
        assertEquals("5.4.240904.1T", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        // The flag is cleared by opening the screen alone; nothing was clicked yet.
        assertEquals(false, NotifyStore.getState(activity, "").unreadAbout);

        activity.findViewById(R.id.tvDisclaimer).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), opened.getComponent().getClassName());
        // The url extra is HOST_PAY followed by a fixed path, so changing either host config or
        // path breaks this check.
        assertEquals(TimaConfig.hosts().HOST_PAY + "/bs_pay/disclaimer.html", opened.getStringExtra("url"));
    }
}
