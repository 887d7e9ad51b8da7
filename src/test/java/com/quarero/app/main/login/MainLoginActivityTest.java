/*
 * Covers MainLoginActivity end to end against the backend. It covers a new user's code sign-in and
 * the profile it produces, and the messages for an empty number, a wrong password and a wrong
 * code. It also covers a password reset through a PASSWORD code, and a WeChat sign-in that binds a
 * phone the first time and goes straight through the second. The WeChat tests point the WeChat API
 * property at the backend and clear it afterwards.
 */
package com.quarero.app.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quarero.app.main.login.common.CodeType;
import com.quarero.app.main.login.utils.ThirdLoginTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.view.CodeEditView;
import com.quarero.carnet.user.UserManage;
import com.quarero.standin.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainLoginActivityTest extends LoginSteps {

    @Test
    public void aNewUserSignsInWithTheCodeSentToThePhoneAndTheProfileShowsTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The SIM is reported absent before the routed login screen opens; that screen is then
        // finished, and signIn works on a fresh one.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        MainLoginActivity login = open(Small.getIntentOfUri("login/main", app));
        login.finish();

        Intent next = signIn("13800000001");

        assertEquals(FansInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserManage.getInstance().isLogin());
        // The app's user id must be the one the backend assigned to the account row.
        assertEquals(backendUser("13800000001").get("userId"), UserManage.getInstance().getUserId());
        Activity profile = open(Small.getIntentOfUri("login/myInfo", app));
        assertEquals("用户0001", text(profile, R.id.tv_nickname));
        // The profile shows the default nickname ending in the number's last four digits, and the
        // number with its middle four digits masked: 13800000001 becomes 138****0001.
        assertEquals("138****0001", text(profile, R.id.tv_phone_number));
    }

    @Test
    public void aWrongCodeAnEmptyNumberAndAWrongPasswordShowTheirMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainLoginActivity login = open(new Intent(app, MainLoginActivity.class));
        click(login, R.id.cb_agree);

        // With no number typed, the forgotten-password link is refused at once, so its toast is
        // checked without waiting.
        click(login, R.id.forget_pwd_tv);
        assertEquals(app.getString(R.string.phoneNumber_null), toast());

        // 13800000002 has no account in this test's backend, so the password is refused; that
        // answer comes from the backend and is polled.
        type(login, R.id.phone_number_edt, "13800000002");
        type(login, R.id.password_edt, "abc12345");
        click(login, R.id.process_btn);
        assertTrue(waitFor(() -> app.getString(R.string.username_or_password_error).equals(toast())));
        assertFalse(UserManage.getInstance().isLogin());

        click(login, R.id.verify_code_login_tv);
        click(login, R.id.process_btn);
        VerificationActivity verification = child(login);
        assertTrue(waitFor(() -> codeSentTo("13800000002", CodeType.LOGIN) != null));
        // Types any six digits other than the real code: if the code sent is 000000, the test
        // types 111111.
        String wrong = codeSentTo("13800000002", CodeType.LOGIN).equals("000000") ? "111111" : "000000";
        ((CodeEditView) verification.findViewById(R.id.input_verify_code)).getEditText().setText(wrong);
        assertTrue(waitFor(() -> app.getString(R.string.sms_error).equals(toast())));
        assertFalse(verification.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetWithACodeAndThenSignsIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Creating the account first gives the number something to reset; clearing the user
        // returns the app to a plain login screen.
        signIn("13800000003");
        UserManage.getInstance().clearUser();
        MainLoginActivity login = open(new Intent(app, MainLoginActivity.class));
        click(login, R.id.cb_agree);
        type(login, R.id.phone_number_edt, "13800000003");

        click(login, R.id.forget_pwd_tv);
        // The reset link starts the verification screen first; after its result, the login screen
        // starts ForgetPasswordActivity with a plain start.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        VerificationActivity verification = child(login);
        enterCode(verification, "13800000003", CodeType.PASSWORD);
        returnResult(login, verification);
        ForgetPasswordActivity reset = open(shadowOf(login).getNextStartedActivity());
        type(reset, R.id.password_edt, "abc12345");
        click(reset, R.id.process_btn);
        assertTrue(waitFor(reset::isFinishing));
        assertEquals(app.getString(R.string.reset_password_success), toast());

        // The same login screen then signs in with the new password, which shows the reset reached
        // the backend.
        type(login, R.id.password_edt, "abc12345");
        click(login, R.id.process_btn);
        assertTrue(waitFor(login::isFinishing));
        assertEquals("13800000003", UserManage.getInstance().getUserName());
    }

    @Test
    public void aWeChatAccountBindsAPhoneNumberWithACodeAndThenSignsInAlone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.setProperty("carnet.wechat.api", "http://127.0.0.1:" + Backend.DEFAULT_PORT);
        try {
            MainLoginActivity login = open(new Intent(app, MainLoginActivity.class));
            weChatHandsOver(app, "wx-code-1");
            // Because openid wx-user-1 is unbound, the login screen starts the bind screen.
            assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
            BindPhoneActivity bind = child(login);
            type(bind, R.id.phone_number_edt, "13700000001");
            click(bind, R.id.process_btn);
            VerificationActivity verification = child(bind);
            enterCode(verification, "13700000001", CodeType.BIND);
            returnResult(bind, verification);
            assertTrue(waitFor(bind::isFinishing));
            // The bind result finishes the login screen at once, so no wait is needed.
            returnResult(login, bind);
            assertTrue(login.isFinishing());
            assertEquals("13700000001", UserManage.getInstance().getUserName());
            // Closed so that only the second login screen is alive when the next broadcast
            // arrives.
            close(login);

            UserManage.getInstance().clearUser();
            MainLoginActivity again = open(new Intent(app, MainLoginActivity.class));
            // A new code for the same openid, now bound to 13700000001, signs in without any bind
            // screen.
            weChatHandsOver(app, "wx-code-2");
            assertTrue(waitFor(again::isFinishing));
            assertEquals("13700000001", UserManage.getInstance().getUserName());
        } finally {
            System.clearProperty("carnet.wechat.api");
        }
    }

    /** What WeChat does on the user's consent: a code for the app, announced by WXEntryActivity. */
    private void weChatHandsOver(Context app, String code) {
        // Every code maps to openid wx-user-1, so both hand-overs in the test are the same WeChat
        // user.
        backend.table("wechat_codes").add(Backend.map("code", code, "openid", "wx-user-1"));
        Intent auth = new Intent(ThirdLoginTool.THIRD_LOGIN_ACTION).setPackage(app.getPackageName());
        auth.putExtra("code", 0).putExtra("third_login_way", 1).putExtra("first_code", code);
        app.sendBroadcast(auth);
    }
}
