/*
 * Checks that the 我的 tab's counters match the seeded rows, and that its featured entry opens one's
 * featured works. The signed-in user 1001 owns posts 1 and 2, and post 2 is featured. Post 3, by
 * 1002, is collected and 1002 is followed, so the counts read 2, 1, 1 and 1.
 */
package com.quarero.app.main.sns2;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Tab04FragmentTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ForumTestKit.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theMineTabCountsOnesWorksFeaturedFollowsAndCollections() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        ForumTestKit.post(backend, 1, 1001, "周末自驾");
        ForumTestKit.post(backend, 2, 1001, "川西自驾").put("preference", true);
        ForumTestKit.post(backend, 3, 1002, "夜路行车记录");
        backend.table("topic_collections").add(Backend.map("userId", 1001L, "topicId", 3L));
        backend.table("user_follows").add(Backend.map("userId", 1001L, "targetUserId", 1002L));

        Application app = RuntimeEnvironment.getApplication();
        Activity main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ForumTestKit.tab(main, "我的");

        // Only the works count is waited for. The other three are read straight after, so they
        // must already be filled by the time it reads "2".
        assertTrue(idleUntil(() -> "2".equals(text(main, R.id.myForumsCount))));
        assertTrue("1".equals(text(main, R.id.myForumStarCount)));
        assertTrue("1".equals(text(main, R.id.myFollowedCount)));
        assertTrue("1".equals(text(main, R.id.myForumsCollectedCount)));

        // Featured ("精选") opens one's featured works.
        main.findViewById(R.id.myForumsStarGroup).performClick();
        // The tap started the featured list; next starts it from a parcelled copy of that intent.
        Activity selected = ForumTestKit.next(main);
        // Post 2 is 1001's only featured post.
        assertTrue(idleUntil(() -> ForumTestKit.shows(selected.getWindow().getDecorView(), "川西自驾")));
    }

    private static String text(Activity activity, int id) {
        // Reads the view's text as a String; a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
