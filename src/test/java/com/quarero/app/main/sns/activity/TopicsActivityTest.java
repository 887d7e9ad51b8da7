/*
 * Checks the old forum's three tabs against one author's three posts: post 1 with the only like,
 * post 2, and post 3 of topicType OFFICIAL. The first tab is expected to put the official post
 * first and post 2 above post 1. The second tab is expected to put the liked post first, and the
 * third to show the official post but not the ordinary ones. Each tab is read through
 * ForumTestKit.currentPage after it is selected and its expected text has appeared.
 */
package com.quarero.app.main.sns.activity;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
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

import java.util.List;

/** The old forum: its newest, most liked and official lists from the backend's posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TopicsActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ForumTestKit.startBackend();
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        ForumTestKit.post(backend, 1, 1002, "旧帖").put("comment", "第一次自驾");
        ForumTestKit.post(backend, 2, 1002, "新帖").put("comment", "川西自驾");
        ForumTestKit.post(backend, 3, 1002, "公告").putAll(Backend.map("comment", "官方活动开始了", "topicType", "OFFICIAL"));
        // The only like is on post 1, which makes post 1 the most liked even though it is the
        // oldest.
        backend.table("topic_agrees").add(Backend.map("userId", 1002L, "topicId", 1L));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listsNewestMostLikedAndOfficialPosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TopicsActivity topics = ForumTestKit.start(TopicsActivity.class, new Intent(app, TopicsActivity.class));
        ViewPager pages = topics.findViewById(R.id.topicViewPager);
        TabLayout tabs = topics.findViewById(R.id.topicTabLayout);

        assertTrue(idleUntil(() -> ForumTestKit.shows(ForumTestKit.currentPage(pages), "川西自驾")));
        List<String> newest = ForumTestKit.texts(ForumTestKit.currentPage(pages));
        // The official post 3 must come before post 2, and post 2 before the older post 1.
        assertTrue(newest.indexOf("官方活动开始了") < newest.indexOf("川西自驾"));
        assertTrue(newest.indexOf("川西自驾") < newest.indexOf("第一次自驾"));

        tabs.getTabAt(1).select();
        assertTrue(idleUntil(() -> ForumTestKit.shows(ForumTestKit.currentPage(pages), "第一次自驾")));
        List<String> hot = ForumTestKit.texts(ForumTestKit.currentPage(pages));
        // Among the texts that belong to posts (those containing 自驾 or 官方), the smallest index
        // must be post 1's, so the one liked post leads the list. indexOf gives a text's first
        // place, so a repeated text counts where it first appears.
        assertEquals(hot.indexOf("第一次自驾"), hot.stream().filter(t -> t.contains("自驾") || t.contains("官方")).map(hot::indexOf).min(Integer::compare).get().intValue());

        tabs.getTabAt(2).select();
        assertTrue(idleUntil(() -> ForumTestKit.shows(ForumTestKit.currentPage(pages), "官方活动开始了")));
        // The official tab holds post 3 and must leave out post 2, an ordinary post.
        assertFalse(ForumTestKit.shows(ForumTestKit.currentPage(pages), "川西自驾"));
    }
}
