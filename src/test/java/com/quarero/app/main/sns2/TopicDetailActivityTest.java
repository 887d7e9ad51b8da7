/*
 * Follows and unfollows topics, and checks where topics and their posts show up. The first test
 * starts at launch, expects the recommended topics screen and follows the one topic there. It then
 * checks My topics and the topic's page, whose second tab lists the post labelled with it. The
 * other two tests drive activity lifecycles by hand through ActivityController: one leaves the
 * topic page right after tapping follow, and the other stops the topic list, unfollows elsewhere
 * and brings the list back. Every test seeds category 01 and the recommended topic T1.
 */
package com.quarero.app.main.sns2;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TopicDetailActivityTest {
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
    public void recommendedTopicsAreFollowedAndATopicListsItsPosts() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        backend.table("topic_forum_categories").add(Backend.map("no", "01", "categoryName", "出行"));
        backend.table("topic_forums").add(Backend.map("no", "T1", "topicName", "自驾游", "topicIntroduce", "一起上路", "category", "01", "recommend", true));
        // The label ties the post to topic T1 through topicForumNo. It is wrapped in an ArrayList,
        // so the post's label list can still change after it is replaced.
        List<Object> label = new ArrayList<>(List.of(Backend.map("topicForumNo", "T1", "topicForumName", "自驾游", "status", true)));
        ForumTestKit.post(backend, 3, 1002, "川西自驾").put("labelList", label);

        // The topics tab, made at the start, offers the recommended topics to one who follows none.
        Application app = RuntimeEnvironment.getApplication();
        // With no topic followed yet, the launch intent is expected to lead to
        // RecommendTopicActivity, as the assert below checks.
        Activity recommend = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(recommend instanceof RecommendTopicActivity);
        RecyclerView list = recommend.findViewById(R.id.recyclerView);
        // Exactly one row, because T1 is the only recommended topic.
        assertTrue(idleUntil(() -> list.getChildCount() == 1));
        // Tapping the row picks it; the next button then sends the follow and closes the screen.
        list.getChildAt(0).performClick();
        recommend.findViewById(R.id.clickNext).performClick();
        assertTrue(idleUntil(recommend::isFinishing));
        // The follow row records the topic by its no.
        assertEquals("T1", backend.table("topic_forum_follows").get(0).get("no"));

        // My topics lists it; the topic's page lists the posts labelled with it.
        Activity mine = ForumTestKit.start(MyTopicsActivity.class, new Intent(app, MyTopicsActivity.class));
        assertTrue(idleUntil(() -> ForumTestKit.shows(mine.getWindow().getDecorView(), "自驾游")));
        // Here keyData is the topic's no as a String, not the long id that the post screens take.
        Activity topic = ForumTestKit.start(TopicDetailActivity.class, new Intent(app, TopicDetailActivity.class).putExtra("keyData", "T1"));
        assertTrue(idleUntil(() -> ForumTestKit.shows(topic.findViewById(R.id.title), "自驾游")));
        ViewPager pages = topic.findViewById(R.id.viewPager);
        ((com.google.android.material.tabs.TabLayout) topic.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Tab 1 of the topic page lists its posts, and only the page in front is checked.
        assertTrue(idleUntil(() -> ForumTestKit.shows(ForumTestKit.currentPage(pages), "川西自驾")));
    }

    @Test
    public void aTopicFollowedJustBeforeLeavingItsPageIsFollowed() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        backend.table("topic_forum_categories").add(Backend.map("no", "01", "categoryName", "出行"));
        backend.table("topic_forums").add(Backend.map("no", "T1", "topicName", "自驾游", "topicIntroduce", "一起上路", "category", "01", "recommend", true));

        // Follow is tapped and the page is left (back) before the reply comes.
        Application app = RuntimeEnvironment.getApplication();
        // Built by hand, so the test keeps the controller and can pause, stop and destroy the
        // activity itself.
        ActivityController<TopicDetailActivity> page = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(app, TopicDetailActivity.class).putExtra("keyData", "T1")).setup();
        TopicDetailActivity topic = page.get();
        assertTrue(idleUntil(() -> ForumTestKit.shows(topic.findViewById(R.id.title), "自驾游")));
        // The tap queues the follow request; the looper has not been idled since.
        topic.findViewById(R.id.follow).performClick();
        // The activity is destroyed before the reply can arrive, so the test checks that the
        // follow still reaches the backend.
        page.pause().stop().destroy();
        assertTrue(idleUntil(() -> backend.table("topic_forum_follows").size() == 1));
        // A further 500 with nothing to wait for, so any late work has run before the row is read.
        StartApp.idleUntil(() -> false, 500);
        assertEquals("T1", backend.table("topic_forum_follows").get(0).get("no"));
    }

    @Test
    public void aTopicUnfollowedLeavesMyFollowedTopics() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        backend.table("topic_forum_categories").add(Backend.map("no", "01", "categoryName", "出行"));
        backend.table("topic_forums").add(Backend.map("no", "T1", "topicName", "自驾游", "topicIntroduce", "一起上路", "category", "01", "recommend", true));
        // T1 is followed before the screen opens, so the first page starts out listing it.
        backend.table("topic_forum_follows").add(Backend.map("userId", 1001L, "no", "T1"));

        // Choosing topics for a post: the first page lists the topics one follows.
        Application app = RuntimeEnvironment.getApplication();
        // Opened with keyCheckAble set to true.
        ActivityController<TopicsMoreActivity> more = Robolectric.buildActivity(TopicsMoreActivity.class,
                new Intent(app, TopicsMoreActivity.class).putExtra(TopicsMoreActivity.keyCheckAble, true)).setup();
        // The pager may not exist until the screen's content is built, so its presence is part of
        // the wait.
        assertTrue(idleUntil(() -> more.get().findViewById(R.id.viewPager) != null
                && ForumTestKit.shows(ForumTestKit.currentPage(more.get().findViewById(R.id.viewPager)), "自驾游")));

        // The topic is unfollowed on its page; back on the list, it is no longer there.
        more.pause().stop();
        // The list was only paused and stopped, as when another screen covers it, so it stays
        // alive to be restarted.
        Activity topic = ForumTestKit.start(TopicDetailActivity.class, new Intent(app, TopicDetailActivity.class).putExtra("keyData", "T1"));
        // Tapped only once the button reads 已关注, so the tap acts on the state loaded from the
        // backend.
        assertTrue(idleUntil(() -> ForumTestKit.shows(topic.findViewById(R.id.follow), "已关注")));
        topic.findViewById(R.id.follow).performClick();
        // The follow row is gone once the unfollow reaches the backend.
        assertTrue(idleUntil(() -> backend.table("topic_forum_follows").isEmpty()));
        // Restarting and resuming brings the list back, as returning to it would.
        more.restart().resume();
        // 500 more so the list can reload after resuming before it is checked.
        StartApp.idleUntil(() -> false, 500);
        // The topic must no longer show on the page in front.
        assertFalse(ForumTestKit.shows(ForumTestKit.currentPage(more.get().findViewById(R.id.viewPager)), "自驾游"));
    }
}
