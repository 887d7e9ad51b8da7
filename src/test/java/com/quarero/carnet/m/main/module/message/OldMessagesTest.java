/*
 * Signs a user in by seeding a token row and a user row and storing the same token in preferences.
 * It then opens the exception and violation screens and reads their rows through each list's
 * adapter. The exception test checks that the screen takes the backend's rows and lists them
 * newest first. It also deletes one row through the context menu and confirmation dialog, and
 * checks that a freshly built screen still shows one fewer. The violation test checks that only
 * rows of the signed-in user are listed.
 */
package com.quarero.carnet.m.main.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.module.message.abnormal.ActivityAbn;
import com.quarero.carnet.m.main.module.message.violate.ActivityViolate;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The oldest host's message screens: device exceptions and violation notices of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class OldMessagesTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        // The token is stored on both sides (here and in preferences below), so the app's requests
        // resolve to user 30001.
        backend.table("user_tokens").add(Backend.map("userToken", "tok-30001", "userId", 30001L));
        backend.table("users").add(Backend.map("userId", 30001L, "userName", "13800000031", "nickName", "车主"));
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put(UserPrefKey.USER_TOKEN.toString(), "tok-30001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String row(ListView list, int position, int id) {
        // Asks the adapter for a new view of the row instead of reading the list's children, so
        // the check does not depend on which rows have been laid out.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceExceptionsAreFetchedKeptAndDeletedOneByOne() throws Exception {
        backend.table("device_exceptions").add(Backend.map("userId", 30001L, "id", 1, "date", "2024-05-01 08:00", "depict", "存储卡异常", "deviceType", "DR"));
        backend.table("device_exceptions").add(Backend.map("userId", 30001L, "id", 2, "date", "2024-05-02 09:00", "depict", "摄像头断开", "deviceType", "DR"));
        ActivityAbn activity = Robolectric.buildActivity(ActivityAbn.class).setup().get();
        ListView list = activity.findViewById(R.id.lvAbn);
        // Waits for the backend's exception table to be empty and the list to have an adapter; the
        // test treats the emptied table as the sign that the screen took both rows.
        assertTrue(StartApp.idleUntil(() -> backend.table("device_exceptions").isEmpty() && list.getAdapter() != null, 5000));
        // The newest first; rows kept from before, if any, come after these two.
        int kept = list.getAdapter().getCount();
        // Row 0 has the later date (05-02 09:00), row 1 the earlier one, which shows the
        // newest-first order.
        assertEquals("摄像头断开", row(list, 0, R.id.tvMsgContent));
        assertEquals("存储卡异常", row(list, 1, R.id.tvMsgContent));

        // Simulates a long press on row 0 with no view, then picking delete from the context menu
        // that the long press opens.
        activity.onItemLongClick(list, null, 0, 0);
        activity.onContextItemSelected(new RoboMenuItem(R.id.delete));
        // Nothing is removed until the dialog's positive button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_positive).performClick();
        // The condition never holds, so this only lets pending work run for the full 200 ms; the
        // result is ignored on purpose.
        StartApp.idleUntil(() -> false, 200);
        // Exactly one row goes, and the older notice moves up to position 0.
        assertEquals(kept - 1, list.getAdapter().getCount());
        assertEquals("存储卡异常", row(list, 0, R.id.tvMsgContent));

        // A new instance has to read the deletion back from wherever rows are kept, not from the
        // first screen's adapter.
        ActivityAbn again = Robolectric.buildActivity(ActivityAbn.class).setup().get();
        ListView reopened = again.findViewById(R.id.lvAbn);
        assertTrue(StartApp.idleUntil(() -> reopened.getAdapter() != null, 5000));
        assertEquals(kept - 1, reopened.getAdapter().getCount());
    }

    @Test
    public void violationNoticesOfTheUserAreListed() throws Exception {
        backend.table("penalty_details").add(Backend.map("userId", 30001L, "date", "2024-04-30", "text", "闯红灯 罚款200元"));
        // This row belongs to user 30002 and must not show, so the count below is 1.
        backend.table("penalty_details").add(Backend.map("userId", 30002L, "date", "2024-04-29", "text", "别人的违章"));
        ActivityViolate activity = Robolectric.buildActivity(ActivityViolate.class).setup().get();
        ListView list = activity.findViewById(R.id.lvViolate);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null, 5000));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("闯红灯 罚款200元", row(list, 0, R.id.tvMsgContent));
        // The date column shows the row's date field as it is.
        assertEquals("2024-04-30", row(list, 0, R.id.tvMsgDate));
    }
}
