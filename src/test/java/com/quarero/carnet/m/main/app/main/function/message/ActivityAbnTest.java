/*
 * Checks device-abnormal messages from the backend's device_exceptions table for signed-in user
 * 601. One test checks that the main screen's start flags a new abnormal message once the plugin
 * for device type "1012" is active. The other opens the list twice, to show that entries stay on
 * the phone after the backend hands them over, and then deletes one. @After empties the AbnDBDao
 * table between tests.
 */
package com.quarero.carnet.m.main.app.main.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.AbnDBDao;
import com.quarero.carnet.m.main.app.main.function.message.abnormal.AbnDBTable;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device-abnormal messages: flagged at the start, listed and kept on the phone (route main/msg_abn). */
@RunWith(RobolectricTestRunner.class)
public class ActivityAbnTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
        MainKit.signIn(backend, 601, "13800000601");
        // Both rows carry deviceType "1012", the plugin code the first test activates.
        backend.table("device_exceptions").add(Backend.map("userId", 601, "id", 1, "deviceType", "1012", "depict", "停车时发生碰撞", "date", "2024-05-01 10:00"));
        backend.table("device_exceptions").add(Backend.map("userId", 601, "id", 2, "deviceType", "1012", "depict", "存储卡异常", "date", "2024-05-02 09:30"));
    }

    /** The table's helper lives as long as the process, past this test's app: it is left empty. */
    @After
    public void stopBackend() {
        backend.stop();
        AbnDBDao records = new AbnDBDao(RuntimeEnvironment.getApplication());
        for (AbnDBTable record : records.query()) {
            records.delete(record.id);
        }
    }

    private static ListView open() {
        // Opens the list through its route with Small.getIntentOfUri rather than by class, and
        // returns the list view for polling.
        Activity abn = Robolectric.buildActivity(ActivityAbn.class, Small.getIntentOfUri("main/msg_abn", RuntimeEnvironment.getApplication())).setup().get();
        return abn.findViewById(R.id.lvAbn);
    }

    @Test
    public void theStartFlagsAFourGDevicesNewExceptions() throws Exception {
        MappingInfoUtils.init(RuntimeEnvironment.getApplication());
        // Mapping info is loaded and the plugin activated before the main screen is built, because
        // the check runs during that screen's start.
        PluginManage.activePluginByCode(RuntimeEnvironment.getApplication(), "1012");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StartApp.idleUntil(() -> PushMsgKit.isNewMsg(PushMsgKit.MSG_ABNORMAL), 5000));
    }

    @Test
    public void theExceptionsAreListedKeptAndDeleted() throws Exception {
        ListView list = open();
        // The adapter can be null until loading finishes, hence the null check inside the poll.
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        // The backend table is empty after the first load, so the second open can only show
        // entries kept on the phone.
        assertTrue(backend.table("device_exceptions").isEmpty());

        ListView again = open();
        assertTrue(StartApp.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2, 5000));
        // Calls the long-click listener directly for row 0; after confirmation, one row is gone
        // from both the adapter and AbnDBDao.
        again.getOnItemLongClickListener().onItemLongClick(again, null, 0, 0);
        MainKit.tapInDialog("确定");
        assertEquals(1, again.getAdapter().getCount());
        assertEquals(1, new AbnDBDao(RuntimeEnvironment.getApplication()).query().size());
    }
}
