/*
 * Stores an account, real name and gender through UserSession, plus a token and account through
 * PreferenceHelper, then opens the user info screen. It checks the name line and the mobile line,
 * then signs out through the exit button and its confirmation dialog. After that, the backend must
 * have a logout row for the account and UserSession must report an empty mobile.
 */
package com.quarero.carnet.m.main.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.module.mine.user.ActivityUserInfo;
import com.quarero.carnet.m.main.module.mine.user.UserSession;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OldUserInfoTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so the fixed port is free again for the next
     * test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theSignedInUserIsShownAndSignsOut() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The backend gets a row for the same token the app stores next, so the app's requests
        // carry a token the backend knows.
        backend.table("mobile_signins").add(Backend.map("token", "dev-token-9"));
        PreferenceHelper.getInstance(app).putString("token", "dev-token-9");
        // The account is saved both here and through UserSession below, since the screen reads its
        // values from UserSession.
        PreferenceHelper.saveAccount(app, "13800000051");
        // What the oldest sign-in screen keeps for its user.
        UserSession.saveAccount(app, "13800000051");
        UserSession.saveRealName(app, "张三");
        UserSession.saveGender(app, "MALE");

        ActivityUserInfo activity = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
        // Real name and gender share one line, three spaces apart; gender "MALE" is shown as 男.
        assertEquals("张三   男", ((TextView) activity.findViewById(R.id.tv_user_info_name_value)).getText().toString());
        assertEquals("13800000051", ((TextView) activity.findViewById(R.id.tv_user_info_mobile_value)).getText().toString());

        activity.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Signing out runs asynchronously, so the test waits up to 5 seconds for the screen to
        // finish.
        assertTrue(StartApp.idleUntil(activity::isFinishing, 5000));
        // The logout is recorded under the account saved above.
        assertEquals("13800000051", backend.table("old_logouts").get(0).get("account"));
        // After sign-out the mobile reads as an empty string, not null.
        assertEquals("", UserSession.getMobile(app));
    }
}
