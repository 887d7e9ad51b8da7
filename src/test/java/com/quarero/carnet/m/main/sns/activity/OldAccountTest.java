/*
 * Drives the forum's account screens against the backend: sign in, registration, password reset,
 * binding a third-party account and changing the nickname. Verification codes are read from the
 * backend's old_sms_codes table instead of a phone. Each test then checks both the backend's
 * tables and the preferences the app writes. Screens opened for a result are built from the intent
 * their parent queued, and results are handed back by hand.
 */
package com.quarero.carnet.m.main.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.sns.constant.ThirdLoginExtra;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.standin.backend.Backend;
import com.quarero.timastar.transfer.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The oldest forum's accounts, from its sign-in screen, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountTest {
    /**
     * Started in setUp and stopped in tearDown, so every test seeds its own users and tokens.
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

    /**
     * Sets the text directly instead of typing keys; setText still fires any text watchers on the
     * field.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String codeSentTo(String phone, String type) throws Exception {
        // Sending the code is asynchronous, so this polls for up to 5 seconds for a row that
        // matches both the phone and the type. Type tells REGISTER, PASSWORD_MAINTENANCE and
        // BIND_PHONE_NO apart when one phone gets several codes.
        assertTrue(StartApp.idleUntil(() -> backend.table("old_sms_codes").stream().anyMatch(c -> c.get("phoneNo").equals(phone) && c.get("type").equals(type)), 5000));
        // Returns the first matching row's code in table order.
        for (Map<String, Object> code : backend.table("old_sms_codes")) {
            if (code.get("phoneNo").equals(phone) && code.get("type").equals(type)) {
                return (String) code.get("code");
            }
        }
        return null;
    }

    private static String pref(UserPrefKey key) {
        // Reads the key's toString from preferences; later tests call isEmpty on the result before
        // sign-in, so an unset key is expected to read as an empty string.
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString(key.toString());
    }

    /** Opens the next screen the activity started for a result, and returns its controller. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the oldest intent started for a result and fails if it targets another class than
        // the one asked for.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void aNewUserRegistersFromTheSignInScreenAndIsSignedIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginSnsActivity.class).setup().get();
        login.findViewById(R.id.register_tv).performClick();
        Activity register = next(login, RegisterActivity.class).get();

        type(register, R.id.my_name_edt, "老车主_01");
        type(register, R.id.my_phone_edt, "13800000011");
        register.findViewById(R.id.get_verification_btn).performClick();
        // The code comes from the backend's record of what was sent, so this step waits until the
        // request has gone out.
        type(register, R.id.verification_code_edt, codeSentTo("13800000011", "REGISTER"));
        type(register, R.id.password_edt, "abc12345");
        register.findViewById(R.id.register_btn).performClick();
        // Registration finishes the register screen once the backend accepts it.
        assertTrue(StartApp.idleUntil(register::isFinishing, 5000));

        // Activities built separately do not pass results to each other, so the register screen's
        // result code and intent are fed to the sign-in screen by hand; the sign-in screen is
        // expected to finish on that result.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals("老车主_01", pref(UserPrefKey.USER_NICK_NAME));
        assertEquals("13800000011", pref(UserPrefKey.USER_NAME));
        // The token in preferences must match the one UserInfoManager holds, so the other parts of
        // the app see the same signed-in user.
        assertEquals(pref(UserPrefKey.USER_TOKEN), UserInfoManager.getInstance().getUserToken());
        Map<String, Object> user = backend.table("users").get(0);
        assertEquals("老车主_01", user.get("nickName"));
        // Only the presence of a password is checked, not its form.
        assertNotNull(user.get("password"));
    }

    @Test
    public void aRegisteredUserSignsInWithThePasswordAndAWrongOneIsRefused() throws Exception {
        // The password is stored as EncryptUtils' MD5 hex string of "pass1234", the form the
        // sign-in is expected to match.
        backend.table("users").add(Backend.map("userId", 20001L, "userName", "13800000012", "nickName", "老用户",
                "password", com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString("pass1234")));
        Activity login = Robolectric.buildActivity(LoginSnsActivity.class).setup().get();
        type(login, R.id.my_phone_edt, "13800000012");
        type(login, R.id.password_edt, "wrong999");
        login.findViewById(R.id.login_btn).performClick();
        // String.valueOf turns a missing toast (null) into "null", so the poll keeps going instead
        // of throwing.
        assertTrue(StartApp.idleUntil(() -> "用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        // A refused sign-in stores no token.
        assertTrue(pref(UserPrefKey.USER_TOKEN).isEmpty());

        type(login, R.id.password_edt, "pass1234");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(StartApp.idleUntil(login::isFinishing, 5000));
        // A successful sign-in finishes the screen with RESULT_OK for whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("老用户", pref(UserPrefKey.USER_NICK_NAME));
    }

    @Test
    public void aUserWhoForgotThePasswordSetsANewOneWithACode() throws Exception {
        // "old" is kept in plain text here; the reset must replace it.
        backend.table("users").add(Backend.map("userId", 20002L, "userName", "13800000013", "nickName", "忘记密码的人", "password", "old"));
        Activity login = Robolectric.buildActivity(LoginSnsActivity.class).setup().get();
        login.findViewById(R.id.forget_password_tv).performClick();
        Activity forget = next(login, ForgetPasswordActivity.class).get();

        type(forget, R.id.my_phone_edt, "13800000013");
        forget.findViewById(R.id.get_verification_btn).performClick();
        type(forget, R.id.verification_code_edt, codeSentTo("13800000013", "PASSWORD_MAINTENANCE"));
        type(forget, R.id.password_edt, "newpass88");
        forget.findViewById(R.id.change_btn).performClick();
        assertTrue(StartApp.idleUntil(forget::isFinishing, 5000));

        // The stored password must equal the MD5 hex of "newpass88".
        assertEquals(com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString("newpass88"), backend.table("users").get(0).get("password"));
        // After the reset the user is also signed in, so the nickname is in preferences.
        assertEquals("忘记密码的人", pref(UserPrefKey.USER_NICK_NAME));
    }

    @Test
    public void aThirdPartyAccountIsBoundToAPhoneNumber() throws Exception {
        // The extras carry the platform and the third-party uid that the bind screen ties to the
        // phone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)
                .putExtra(ThirdLoginExtra.APP_TYPE.toString(), "WECHAT").putExtra(ThirdLoginExtra.APP_UID.toString(), "wx-uid-1");
        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        type(bind, R.id.my_phone_edt, "13800000014");
        bind.findViewById(R.id.get_verification_btn).performClick();
        type(bind, R.id.verification_code_edt, codeSentTo("13800000014", "BIND_PHONE_NO"));
        bind.findViewById(R.id.bind_phone_btn).performClick();
        // Waits for both the binding row and a stored token, since the two are expected to arrive
        // separately.
        assertTrue(StartApp.idleUntil(() -> !backend.table("third_accounts").isEmpty() && !pref(UserPrefKey.USER_TOKEN).isEmpty(), 5000));

        assertEquals("wx-uid-1", backend.table("third_accounts").get(0).get("appUid"));
        assertEquals("13800000014", pref(UserPrefKey.USER_NAME));
    }

    @Test
    public void aSignedInUserChangesTheNickNameAndATakenOneIsRefused() throws Exception {
        // User 20003 is the one signed in; user 20004 already holds the nickname the first try
        // asks for.
        backend.table("users").add(Backend.map("userId", 20003L, "userName", "13800000015", "nickName", "旧昵称"));
        backend.table("users").add(Backend.map("userId", 20004L, "userName", "13800000016", "nickName", "已被占用"));
        backend.table("user_tokens").add(Backend.map("userToken", "tok-20003", "userId", 20003L));
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put(UserPrefKey.USER_TOKEN.toString(), "tok-20003");
        Activity change = Robolectric.buildActivity(ChangeNickNameActivity.class).setup().get();

        type(change, R.id.nick_name_edt, "已被占用");
        change.findViewById(R.id.confirm_btn).performClick();
        // Any toast counts as the refusal; its text is not checked.
        assertTrue(StartApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        // Row 0 is user 20003, whose nickname must be unchanged after the refusal.
        assertEquals("旧昵称", backend.table("users").get(0).get("nickName"));

        type(change, R.id.nick_name_edt, "新昵称abc");
        change.findViewById(R.id.confirm_btn).performClick();
        // An accepted change finishes the screen.
        assertTrue(StartApp.idleUntil(change::isFinishing, 5000));
        assertEquals("新昵称abc", backend.table("users").get(0).get("nickName"));
        assertEquals("新昵称abc", pref(UserPrefKey.USER_NICK_NAME));
    }
}
