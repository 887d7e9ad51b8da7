/*
 * Checks the old forum's share lists against a Backend seeded before each test with a signed-in
 * user 1001, a second user 1002, one post by 1001 and two by 1002. Each test starts an activity
 * through ForumTestKit, then polls with idleUntil until the list holds the expected number of post
 * rows, as counted by posts. The Backend is stopped after every test, so each test starts from the
 * same three posts.
 */
package com.quarero.app.main.sns.activity;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.ForumTestKit;
import com.quarero.carnet.m.main.R;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The old forum's share lists: one's own, and an author's, opened from his avatar on a post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ShareListsTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend is started first because every later call here is handed it to write into.
        backend = ForumTestKit.startBackend();
        ForumTestKit.signIn(backend, 1001, "车友甲");
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        // put on the returned row sets the post's text, which the pages show and the assertions
        // look for.
        ForumTestKit.post(backend, 1, 1001, "我的帖").put("comment", "我的第一帖");
        ForumTestKit.post(backend, 2, 1002, "新帖").put("comment", "川西自驾");
        ForumTestKit.post(backend, 3, 1002, "旧帖").put("comment", "稻城亚丁");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void myShareListsMyPosts() throws Exception {
        Activity mine = ForumTestKit.start(MyShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyShareActivity.class));
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        // Only post 1 belongs to the signed-in user 1001, so exactly one row is expected; posts 2
        // and 3 are 1002's.
        assertTrue(idleUntil(() -> posts(list) == 1));
    }

    @Test
    public void anAuthorsAvatarOpensHisShares() throws Exception {
        // Opens post 2, written by 1002, by its topicId; waiting for its text means the page has
        // loaded before the avatar is clicked.
        Activity info = ForumTestKit.start(TopicInfoActivity.class, ForumTestKit.parceled(new Intent(RuntimeEnvironment.getApplication(),
                TopicInfoActivity.class).putExtra("topicId", 2L)));
        assertTrue(idleUntil(() -> ForumTestKit.shows(info.getWindow().getDecorView(), "川西自驾")));
        info.findViewById(R.id.ivPhoto).performClick();
        Activity shares = ForumTestKit.next(info);
        assertTrue(shares instanceof OtherShareActivity);
        // User 1002 wrote posts 2 and 3, so the header is expected to count two shares and the
        // list to show two rows.
        assertTrue(idleUntil(() -> ForumTestKit.shows(shares.findViewById(R.id.tvShareCount), "TA的分享（2）")));
        assertTrue(ForumTestKit.shows(shares.findViewById(R.id.tvUserName), "车友乙"));
        RecyclerView list = shares.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> posts(list) == 2));
    }

    /**
     * Counts only the laid-out children that contain a tvBrowse view, so children without one,
     * such as any header or footer, are skipped; the tall h1600dp screen lets the short lists lay
     * out every row as a child.
     */
    private static int posts(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += list.getChildAt(i).findViewById(R.id.tvBrowse) != null ? 1 : 0;
        }
        return n;
    }
}
