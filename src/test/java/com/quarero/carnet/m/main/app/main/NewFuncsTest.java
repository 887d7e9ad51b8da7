/*
 * Checks that a notification's labs link opens the labs page, and that the labs page opens the
 * trace screen. The main screen is started with the link, the activity it launches is rebuilt from
 * its intent, and a tap on the labs page is checked. Each step reads the next started activity
 * from the previous activity's shadow.
 */
package com.quarero.carnet.m.main.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quarero.carnet.m.main.MainKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The labs page, which a notification's tima://labs opens from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NewFuncsTest {

    /**
     * Puts the URI under the NOTIFICATION_OPEN_URI extra and runs the main screen through create,
     * start and resume, so any activity it launches while handling the extra is queued on its
     * shadow.
     */
    private static Activity open(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("NOTIFICATION_OPEN_URI", uri);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void theLabsOfferTheFootprint() throws Exception {
        Activity main = open("tima://labs");
        Intent toLabs = shadowOf(main).getNextStartedActivity();
        assertEquals(NewFuncsActivity.class.getName(), toLabs.getComponent().getClassName());
        Activity labs = Robolectric.buildActivity(NewFuncsActivity.class, toLabs).setup().get();
        MainKit.tap(labs, "足迹");
        assertEquals(TraceActivity.class.getName(), shadowOf(labs).getNextStartedActivity().getComponent().getClassName());
    }
}
