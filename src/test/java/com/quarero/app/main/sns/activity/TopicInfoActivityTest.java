/*
 * Drives the old forum's post page against a Backend seeded with users 1001 (signed in) and 1002,
 * post 1 by 1001, post 2 by 1002, and one comment on post 2. Every test reaches the page the way a
 * user does, through open, which starts the topic list and clicks the row showing a given text.
 * Each action is then checked both on screen and in the backend's tables. Waits poll with
 * idleUntil; fixed pauses use StartApp.idleUntil with a condition that never holds, so they simply
 * let time pass.
 */
package com.quarero.app.main.sns.activity;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

import java.util.List;
import java.util.Map;

/** The old forum's post page, opened from its list: the post and its comments, a like, a comment, a delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TopicInfoActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ForumTestKit.startBackend();
        ForumTestKit.signIn(backend, 1001, "车友甲");
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        ForumTestKit.post(backend, 1, 1001, "我的帖").put("comment", "我的第一帖");
        ForumTestKit.post(backend, 2, 1002, "新帖").put("comment", "川西自驾");
        // The first comment on post 2, gid 1; the paging test adds gids 2 to 65 after it, and the
        // comment test expects the new comment at index 1.
        backend.table("topic_comments").add(Backend.map("gid", 1L, "topicId", 2L, "content", "风景真好", "commentType", "comment",
                "commentUserId", 1002L, "toCommentId", 0L, "receiveUserId", 0L, "createdTime", "2024-05-01 11:00"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the post page for the list row showing text. The found view is usually a child
     * inside the row, so the loop walks up its parents to the rlItem container, which is the view
     * clicked. The text must therefore lie inside an rlItem row.
     */
    private Activity open(String text) throws Exception {
        TopicsActivity topics = ForumTestKit.start(TopicsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicsActivity.class));
        RecyclerView list = ForumTestKit.currentPage(topics.findViewById(R.id.topicViewPager)).findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> ForumTestKit.shows(list, text)));
        View item = ForumTestKit.withText(list, text);
        while (item.getId() != R.id.rlItem) {
            item = (View) item.getParent();
        }
        item.performClick();
        Activity info = ForumTestKit.next(topics);
        assertTrue(info instanceof TopicInfoActivity);
        return info;
    }

    @Test
    public void showsAPostWithItsCommentsAndTakesALikeAndAComment() throws Exception {
        Activity info = open("川西自驾");
        View root = info.getWindow().getDecorView();
        assertTrue(idleUntil(() -> ForumTestKit.shows(root, "风景真好")));
        assertTrue(ForumTestKit.shows(root, "川西自驾"));

        // A like by the signed-in user is expected to add exactly one topic_agrees row, carrying
        // user 1001.
        info.findViewById(R.id.ivPraise).performClick();
        assertTrue(idleUntil(() -> backend.table("topic_agrees").size() == 1));
        assertEquals(1001L, ((Number) backend.table("topic_agrees").get(0).get("userId")).longValue());

        // tvComment is taken from inside rlBottom, so the bottom bar's button is the one clicked.
        info.findViewById(R.id.rlBottom).findViewById(R.id.tvComment).performClick();
        // A fixed 300 ms pause: the condition never holds, so this only gives the popup with the
        // comment box time to open before windowWith searches for it.
        com.quarero.carnet.m.main.StartApp.idleUntil(() -> false, 300);
        View window = windowWith(R.id.etWriteComment);
        ((EditText) window.findViewById(R.id.etWriteComment)).setText("下次一起去");
        window.findViewById(R.id.btSubmit).performClick();
        // The seeded comment is row 0, so the submitted one is expected at index 1, with the
        // signed-in user as commentUserId.
        assertTrue(idleUntil(() -> backend.table("topic_comments").size() == 2));
        Map<String, Object> comment = backend.table("topic_comments").get(1);
        assertEquals("下次一起去", comment.get("content"));
        assertEquals(1001L, ((Number) comment.get("commentUserId")).longValue());
        assertTrue(idleUntil(() -> ForumTestKit.shows(root, "下次一起去")));
    }

    @Test
    public void aRefreshPulledWhileAPageLoadsDoesNotLoadThatPageAgain() throws Exception {
        // Gids 2 to 65 plus the seeded gid 1 give post 2 exactly 65 comments.
        for (int i = 2; i <= 65; i++) {
            backend.table("topic_comments").add(Backend.map("gid", (long) i, "topicId", 2L, "content", "评论" + i, "commentType", "comment",
                    "commentUserId", 1002L, "toCommentId", 0L, "receiveUserId", 0L, "createdTime", "2024-05-01 11:00"));
        }
        TopicInfoActivity info = (TopicInfoActivity) open("川西自驾");
        android.widget.ListAdapter list = ((android.widget.HeaderViewListAdapter)
                ((android.widget.ListView) info.findViewById(R.id.lvComments)).getAdapter()).getWrappedAdapter();
        // The first page is expected to hold 30 comments; the count is read from the adapter
        // wrapped inside the ListView's header-and-footer adapter.
        assertTrue(idleUntil(() -> list.getCount() == 30));

        // The pull comes while page 2 is on its way: the refresh is dropped, page 2 still lands.
        info.findViewById(R.id.btnLoadMore).performClick();
        info.onRefresh();
        // Page two brings the count to 60. A refresh that reset the list or fetched page two again
        // would leave a different count here or at the end.
        assertTrue(idleUntil(() -> list.getCount() == 60));
        info.findViewById(R.id.btnLoadMore).performClick();
        // One second of idle time lets any extra load finish before the final check: 30 + 30 + 5 =
        // 65, with no page fetched twice.
        com.quarero.carnet.m.main.StartApp.idleUntil(() -> false, 1000);

        assertEquals(65, list.getCount());
    }

    @Test
    public void theAuthorDeletesHisPost() throws Exception {
        Activity info = open("我的第一帖");
        View root = info.getWindow().getDecorView();
        // Post 1 is by the signed-in user, so its page is expected to offer 删除.
        assertTrue(idleUntil(() -> ForumTestKit.shows(root, "删除")));
        ForumTestKit.withText(root, "删除").performClick();
        // The confirm dialog's tv_positive button carries out the delete; the page then finishes,
        // and topics row 0, which is post 1, must be marked deleted.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertTrue(idleUntil(info::isFinishing));
        assertEquals(true, backend.table("topics").get(0).get("deleted"));
    }

    @Test
    public void anotherUsersPostIsReportedWithAReason() throws Exception {
        // Two report reasons; the row at index 1 is RUDE, which the saved report must carry.
        backend.table("report_categories").add(Backend.map("code", "AD", "name", "广告"));
        backend.table("report_categories").add(Backend.map("code", "RUDE", "name", "辱骂"));
        Activity info = open("川西自驾");
        View root = info.getWindow().getDecorView();
        assertTrue(idleUntil(() -> ForumTestKit.shows(root, "举报")));
        ForumTestKit.withText(root, "举报").performClick();
        Activity report = ForumTestKit.next(info);
        assertTrue(report instanceof ReportActivity);
        android.widget.ListView reasons = report.findViewById(R.id.lv_report);
        assertTrue(idleUntil(() -> reasons.getChildCount() == 2));
        // Clicks the second row, position 1 with id 1, choosing 辱骂.
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        ((EditText) report.findViewById(R.id.etComment)).setText("骂人");
        ForumTestKit.withText(report.getWindow().getDecorView(), "提交").performClick();
        assertTrue(idleUntil(report::isFinishing));
        Map<String, Object> row = backend.table("topic_reports").get(0);
        assertEquals("RUDE", row.get("reportCode"));
        assertEquals("TOPIC", row.get("targetType"));
        assertEquals(2L, ((Number) row.get("topicId")).longValue());
    }

    /** The window that holds the view (the comment box is a popup window). */
    private static View windowWith(int id) throws Exception {
        // Reads the mViews list of WindowManagerGlobal by reflection; it holds the root view of
        // every added window, popups included. The method returns the first root that contains the
        // id, or null when none does.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (Object view : (List<?>) views.get(instance)) {
            if (((View) view).findViewById(id) != null) {
                return (View) view;
            }
        }
        return null;
    }
}
