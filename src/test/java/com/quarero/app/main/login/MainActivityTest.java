/*
 * Checks the older login screen MainActivity where it differs from MainLoginActivity. It opens on
 * the password form, and it signs a new number in with a LOGIN code and starts the vehicle form.
 * Once signed out, it meets a WeChat code whose openid has no phone by starting BindPhoneActivity
 * for a result, carrying the WeChat identity.
 */
package com.quarero.app.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quarero.app.main.login.common.CodeType;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.user.UserManage;
import com.quarero.standin.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plugin-era login screen, a near copy of MainLoginActivity: what it does its own way is
 * opening on the password form, the code sign-in's result, and WeChat's hand-over.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LoginSteps {

    @Test
    public void aNewUserSignsInWithACodeAndAnUnboundWeChatAccountIsAskedForItsPhone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity login = open(new Intent(app, MainActivity.class));
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_rl).getVisibility());

        click(login, R.id.verify_code_login_tv);
        type(login, R.id.phone_number_edt, "13800000009");
        // Unlike LoginSteps.signIn, no agreement box is ticked here, and process_btn must still be
        // enabled.
        click(login, R.id.process_btn);
        VerificationActivity verification = child(login);
        enterCode(verification, "13800000009", CodeType.LOGIN);
        returnResult(login, verification);
        assertTrue(waitFor(login::isFinishing));
        assertEquals(FansInfoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000009", UserManage.getInstance().getUserName());
        close(login);
        while (shadowOf(login).getNextStartedActivityForResult() != null || shadowOf(login).getNextStartedActivity() != null) {
            // What the finished screen started is left behind.
        }

        UserManage.getInstance().clearUser();
        // Points the app's WeChat API at the local backend; it is cleared in finally so later
        // tests do not inherit it.
        System.setProperty("carnet.wechat.api", "http://127.0.0.1:" + Backend.DEFAULT_PORT);
        try {
            MainActivity again = open(new Intent(app, MainActivity.class));
            // The backend trades this code for openid wx-user-9, which has no phone bound to it
            // yet.
            backend.table("wechat_codes").add(Backend.map("code", "wx-code-9", "openid", "wx-user-9"));
            // This is the same broadcast MainLoginActivityTest sends for WeChat, limited to the
            // app's own package; THIRD_LOGIN_ACTION is read through the instance.
            app.sendBroadcast(new Intent(again.THIRD_LOGIN_ACTION).setPackage(app.getPackageName())
                    .putExtra("code", 0).putExtra("third_login_way", 1).putExtra("first_code", "wx-code-9"));
            assertTrue(waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null));
            Intent bind = shadowOf(again).getNextStartedActivityForResult().intent;
            assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
            // The bind screen receives the account type and the openid that the backend returned
            // for the code.
            assertEquals("WE_CHAT", bind.getStringExtra("app_type"));
            assertEquals("wx-user-9", bind.getStringExtra("app_uid"));
        } finally {
            System.clearProperty("carnet.wechat.api");
        }
    }
}
