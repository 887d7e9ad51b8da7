/*
 * Follows account deletion from the profile. The security row opens the deletion screen, whose
 * button stays disabled until the agreement box is ticked, and a LOGOFF code is then confirmed.
 * Afterwards the backend has no user for the number and no tokens, the app is signed out, and the
 * main screen is started.
 */
package com.quarero.app.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quarero.app.main.login.common.CodeType;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.user.UserManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityActivityTest extends LoginSteps {

    @Test
    public void theAccountIsDeletedWithACodeAndTheSessionEnds() throws Exception {
        signIn("13600000002");
        Activity profile = open(Small.getIntentOfUri("login/myInfo", RuntimeEnvironment.getApplication()));
        clickRowOf(profile, R.id.security_row_tv);
        AccountSecurityActivity security = child(profile);
        assertFalse(security.findViewById(R.id.btn_start_logout).isEnabled());

        click(security, R.id.checkbox_agree);
        click(security, R.id.btn_start_logout);
        VerificationActivity verification = child(security);
        enterCode(verification, "13600000002", CodeType.LOGOFF);
        // The verification screen has finished with its result; handing that result back lets the
        // security screen go on to deletion.
        returnResult(security, verification);

        assertTrue(waitFor(security::isFinishing));
        assertEquals("账户注销成功", toast());
        assertNull(backendUser("13600000002"));
        // This checks the whole token table, so the test expects this sign-in to be the only
        // session the backend holds.
        assertTrue(backend.table("user_tokens").isEmpty());
        assertFalse(UserManage.getInstance().isLogin());
        assertEquals(MainActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
    }
}
