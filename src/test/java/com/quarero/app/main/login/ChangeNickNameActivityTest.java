/*
 * Tries three refused nicknames on the change screen: all digits, one with a space, and one
 * another user holds. The first two are refused with their toasts at once. The third needs the
 * backend's answer and is polled. The screen stays open and the backend keeps the old name.
 */
package com.quarero.app.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.quarero.app.main.login.common.Constant;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.user.UserManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeNickNameActivityTest extends LoginSteps {

    @Test
    public void aNicknameOfDigitsAnUnfitOneAndATakenOneAreRefusedWithTheirMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first sign-in creates user 13600000003, whose default nickname 用户0003 is the taken
        // name tried below.
        signIn("13600000003");
        UserManage.getInstance().clearUser();
        signIn("13600000004");
        ChangeNickNameActivity change = open(new Intent(app, ChangeNickNameActivity.class)
                .putExtra(Constant.NICK_NAME, UserManage.getInstance().getUserNickName()));

        type(change, R.id.nickname_edt, "20240101");
        click(change, R.id.process_btn);
        assertEquals(app.getString(R.string.nick_name_can_not_number), toast());
        type(change, R.id.nickname_edt, "车友 小王");
        click(change, R.id.process_btn);
        assertEquals(app.getString(R.string.nick_name_error), toast());
        type(change, R.id.nickname_edt, "用户0003");
        click(change, R.id.process_btn);
        assertTrue(waitFor(() -> app.getString(R.string.nick_name_exist).equals(toast())));

        // Nothing was accepted, so the nickname is still the default the backend gave 13600000004.
        assertFalse(change.isFinishing());
        assertEquals("用户0004", backendUser("13600000004").get("nickName"));
    }
}
