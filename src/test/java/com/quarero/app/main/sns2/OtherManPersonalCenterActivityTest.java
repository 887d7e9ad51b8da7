/*
 * Follows an author and collects their post from the photo detail screen, then checks where both
 * show up. The author's centre, reached through the avatar, lists the post; one's own followed and
 * collected screens list the author and the post. The steps run in this order because each later
 * screen reads what the earlier taps wrote. The h1600dp qualifier gives a tall screen, so list
 * rows are laid out at once.
 */
package com.quarero.app.main.sns2;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.quarero.carnet.m.main.R;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OtherManPersonalCenterActivityTest {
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
    public void anAuthorsCentreListsTheirWorksAndOnesOwnListsHoldWhatOneFollowsAndCollects() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        // preference is set on the returned map, so the post also counts as featured.
        ForumTestKit.post(backend, 3, 1002, "夜路行车记录").put("preference", true);

        Activity detail = ForumTestKit.start(ForumDetailImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForumDetailImageActivity.class).putExtra("keyData", 3L));
        // Follow is tapped only once "+ 关注" shows, so the screen has loaded the post's author
        // before the tap.
        assertTrue(idleUntil(() -> ForumTestKit.shows(detail.getWindow().getDecorView(), "+ 关注")));
        detail.findViewById(R.id.follow_user).performClick();
        assertTrue(idleUntil(() -> backend.table("user_follows").size() == 1));
        detail.findViewById(R.id.collectTimes).performClick();
        assertTrue(idleUntil(() -> backend.table("topic_collections").size() == 1));
        // The followed target is the author, 1002L as a Long, not the signed-in 1001.
        assertEquals(1002L, backend.table("user_follows").get(0).get("targetUserId"));

        // The author's centre, from the avatar: works and liked ("喜欢", the featured ones).
        detail.findViewById(R.id.head).performClick();
        // The avatar tap started the centre; next starts it from a parcelled copy of that intent.
        Activity centre = ForumTestKit.next(detail);
        ViewPager pages = centre.findViewById(R.id.viewPager);
        // Only the page in front is checked, so a match on another page of the pager cannot pass
        // the test.
        assertTrue(idleUntil(() -> ForumTestKit.shows(ForumTestKit.currentPage(pages), "夜路行车记录")));

        // One's own lists.
        Activity followed = ForumTestKit.start(MyFollowedActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFollowedActivity.class));
        // Started directly rather than from a tap; it is expected to read the follow row written
        // above.
        assertTrue(idleUntil(() -> ForumTestKit.shows(followed.getWindow().getDecorView(), "车友乙")));
        Activity collected = ForumTestKit.start(MyCollectedActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCollectedActivity.class));
        assertTrue(idleUntil(() -> ForumTestKit.shows(collected.getWindow().getDecorView(), "夜路行车记录")));
    }
}
