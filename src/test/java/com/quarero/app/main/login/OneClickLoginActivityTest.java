/*
 * Checks the one-click login screen on a phone with a ready SIM. With mobile data off, the screen
 * asks for data by toast. Once data is on, it waits on the carrier and then points to the other
 * ways of signing in. Opening, toasts, waiting and clicks come from LoginSteps. The test ends on
 * the other-login link, which must start MainLoginActivity and finish this screen.
 */
package com.quarero.app.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneClickLoginActivityTest extends LoginSteps {

    @Test
    public void withASimTheRouteOffersOneClickLoginWhichWaitsForMobileDataThenForTheCarrier() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // Data is turned off before the screen opens, so the first toast read is the request for
        // mobile data.
        shadowOf(telephony).setDataEnabled(false);

        OneClickLoginActivity login = open(Small.getIntentOfUri("login/main", app));
        assertEquals(app.getString(R.string.need_mobile), toast());

        shadowOf(telephony).setDataEnabled(true);
        // The carrier stand-in never confirms a number, so the screen points to the other ways.
        assertTrue(waitFor(() -> app.getString(R.string.pre_login_fail_choose_other).equals(toast())));
        click(login, R.id.other_login_tv);
        assertEquals(MainLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
