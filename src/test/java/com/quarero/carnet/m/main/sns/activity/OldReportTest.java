/*
 * Seeds a signed-in user and two report categories, then opens the report screen for topic 77. It
 * waits for both categories to be listed, picks the second and types a comment. After submitting
 * from the title bar's right button it checks the backend's topic_reports row for the user, topic,
 * category code and comment.
 */
package com.quarero.carnet.m.main.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OldReportTest {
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
    public void aSignedInUserReportsAPostWithTheChosenReason() throws Exception {
        // The user row and the token row share userId 40001, and the same token goes into
        // preferences below, so the report is filed as that user.
        backend.table("users").add(Backend.map("userId", 40001L, "userName", "13800000041", "nickName", "举报人"));
        backend.table("user_tokens").add(Backend.map("userToken", "tok-40001", "userId", 40001L));
        // Categories are listed in the order seeded, which puts PORN at position 1.
        backend.table("report_categories").add(Backend.map("code", "AD", "name", "广告"));
        backend.table("report_categories").add(Backend.map("code", "PORN", "name", "色情低俗"));
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put(UserPrefKey.USER_TOKEN.toString(), "tok-40001");

        // targetId is put as an int; the backend row is compared to 77L below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("targetId", 77).putExtra("targetType", "TOPIC").putExtra("toReportuserId", 40002);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_report);
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        // Clicks position 1 and passes a row view freshly built by the adapter, so the screen gets
        // a real view and picks the PORN category.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ((EditText) activity.findViewById(R.id.etComment)).setText("发布不雅内容");
        // The report is submitted from the title bar's right button.
        activity.findViewById(R.id.base_title_right).performClick();
        // The screen finishes once the backend accepts the report.
        assertTrue(StartApp.idleUntil(activity::isFinishing, 5000));

        Map<String, Object> report = backend.table("topic_reports").get(0);
        assertEquals(40001L, report.get("userId"));
        // Compared as a Long, so the int extra 77 has to come back as the long 77L for this to
        // pass.
        assertEquals(77L, report.get("topicId"));
        // PORN is the code of the second category, the one picked above.
        assertEquals("PORN", report.get("reportCode"));
        assertEquals("发布不雅内容", report.get("reportReason"));
    }
}
