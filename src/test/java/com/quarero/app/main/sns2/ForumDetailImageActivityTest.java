/*
 * Drives the photo post detail screen against the test backend and checks what its taps write
 * there. Each test seeds a signed-in user and a post, opens the detail through open(), waits for
 * the post's title, then taps and waits for the backend table that the tap should change. more()
 * reopens the overflow dialog for each menu action. setUp starts the backend before every test and
 * tearDown stops it, so each test gets its own backend.
 */
package com.quarero.app.main.sns2;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.quarero.carnet.m.main.R;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumDetailImageActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ForumTestKit.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Takes a long, so even a literal such as 1 goes into the keyData extra as a long. It waits
     * for the decor view to show "···" before returning, so taps land on a loaded screen.
     */
    private Activity open(long id) throws InterruptedException {
        Activity detail = ForumTestKit.start(ForumDetailImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForumDetailImageActivity.class).putExtra("keyData", id));
        assertTrue(idleUntil(() -> ForumTestKit.shows(detail.getWindow().getDecorView(), "···")
                && ForumTestKit.shows(detail.findViewById(R.id.title), "")));
        return detail;
    }

    /**
     * Taps the more button and takes the newest dialog Robolectric recorded, so each call gets a
     * fresh dialog rather than one an earlier tap already used.
     */
    private static Dialog more(Activity detail) {
        detail.findViewById(R.id.more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void oneDeletesOnesOwnPostAndTheDetailCloses() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        // The author is 1001, the user signed in just above, which makes this one's own post.
        ForumTestKit.post(backend, 1, 1001, "周末自驾");
        Activity detail = open(1);
        assertTrue(idleUntil(() -> ForumTestKit.shows(detail.getWindow().getDecorView(), "周末自驾")));

        more(detail).findViewById(R.id.delete).performClick();
        assertTrue(idleUntil(detail::isFinishing));
        // Compared as Boolean objects; the topics table holds only this one post, so index 0 is
        // the one that was deleted.
        assertEquals(true, backend.table("topics").get(0).get("deleted"));
    }

    @Test
    public void anotherUsersPostIsSharedMarkedNotInterestingAndReported() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        // The author 1002 differs from the signed-in 1001, so this is another user's post.
        ForumTestKit.post(backend, 3, 1002, "夜路行车记录");
        Activity detail = open(3);
        assertTrue(idleUntil(() -> ForumTestKit.shows(detail.getWindow().getDecorView(), "夜路行车记录")));

        detail.findViewById(R.id.shareTimes).performClick();
        assertTrue(idleUntil(() -> backend.table("topic_shares").size() == 1));

        more(detail).findViewById(R.id.noInterest).performClick();
        assertTrue(idleUntil(() -> backend.table("topic_uninterested").size() == 1));

        more(detail).findViewById(R.id.report).performClick();
        // The report tap started another activity; next() starts it from a parcelled copy of that
        // intent.
        Activity report = ForumTestKit.next(detail);
        ((EditText) report.findViewById(R.id.etComment)).setText("广告");
        ForumTestKit.withText(report.getWindow().getDecorView(), "提交").performClick();
        assertTrue(idleUntil(report::isFinishing));
        assertEquals("广告", backend.table("topic_reports").get(0).get("reportReason"));
        // 3L boxes to a Long; a plain 3 would box to an Integer, which never equals a Long.
        assertEquals(3L, backend.table("topic_reports").get(0).get("topicId"));
    }
}
