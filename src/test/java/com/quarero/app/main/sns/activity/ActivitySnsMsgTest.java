/*
 * Checks the forum's interaction messages against a backend that starts before and stops after
 * each test. A helper signs user 1001 in and has user 1002 comment on their post through the
 * backend's comment call. It then starts the app from its launch intent and opens the messages
 * from the message tab. The tests check what the list shows, what the phone's message database
 * keeps and what the backend marks. Another test seeds the database with kept messages to see how
 * a newer server message on the same post is listed.
 */
package com.quarero.app.main.sns.activity;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;

import com.quarero.app.main.sns.dao.db.DBManager;
import com.quarero.app.main.sns2.ForumDetailImageActivity;
import com.quarero.app.main.sns2.ForumTestKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySnsMsgTest {
    /**
     * Started in setUp and stopped in tearDown, so each test works with its own backend.
     */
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
    public void aCommentOnOnesPostShowsInTheInteractionMessagesAndOpensThePost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity messages = openMessagesWithAComment();
        // Kept in the phone's message database, and the server has handed it over.
        assertEquals(1, DBManager.getInstance(app).getMessages(0, false, "1001").size());
        assertEquals(true, backend.table("messages").get(0).get("delivered"));

        ListView list = messages.findViewById(R.id.lv_msg);
        // Tapping the first row, the comment, must start the post's detail screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The start may happen after the click returns, so the test idles until one is queued.
        assertTrue(idleUntil(() -> org.robolectric.Shadows.shadowOf(messages).peekNextStartedActivity() != null));
        assertTrue(ForumTestKit.next(messages) instanceof ForumDetailImageActivity);
    }

    @Test
    public void aLongPressOnTheLoadMoreRowDeletesNoMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity messages = openMessagesWithAComment();

        // Row 1, after the one message, is the load-more footer. A delete dialog it opens is confirmed.
        ShadowDialog.reset();
        ListView list = messages.findViewById(R.id.lv_msg);
        // Calls the long-click listener directly, with position and id both 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Dialog asked = ShadowDialog.getLatestDialog();
        // The footer may open no dialog at all; either way the message must survive.
        if (asked != null) {
            asked.findViewById(R.id.tv_positive).performClick();
        }
        assertTrue(ForumTestKit.shows(messages.getWindow().getDecorView(), "车友乙 评论了你的帖子：风景不错"));
        // The database still holds the one message for user 1001.
        assertEquals(1, DBManager.getInstance(app).getMessages(0, false, "1001").size());
    }

    @Test
    public void aKeptMessageSkippedForANewerOneOfItsPostIsNotListedTwiceOnLoadMore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // User 1003 owns two posts, 17 and 18, and user 1002 then comments on post 17 once more on
        // the server.
        ForumTestKit.signIn(backend, 1003, "车友丙");
        ForumTestKit.post(backend, 17, 1003, "周末自驾");
        ForumTestKit.post(backend, 18, 1003, "川西");
        String other = ForumTestKit.otherUser(backend, 1002, "车友乙");
        // Kept from an earlier visit: a comment on each post, the one on post 17 the newer.
        DBManager.getInstance(app).addMessage(kept(1, "17", "车友乙 评论了你的帖子：出发了吗", "2024-05-02 10:00:00"));
        DBManager.getInstance(app).addMessage(kept(2, "18", "车友乙 评论了你的帖子：好地方", "2024-05-01 10:00:00"));
        // The server's fresh comment on post 17 joins the kept one for the same post.
        ForumTestKit.call("POST", "/operation/publishComment", other, "{\"topicId\":17,\"content\":\"风景不错\",\"commentType\":\"comment\"}");

        Activity messages = ForumTestKit.start(ActivitySnsMsg.class, new android.content.Intent(app, ActivitySnsMsg.class));
        // The kept message on post 18 showing means the first page has loaded.
        assertTrue(idleUntil(() -> ForumTestKit.shows(messages.getWindow().getDecorView(), "好地方")));
        ListView list = messages.findViewById(R.id.lv_msg);
        // The adapter counts the load-more footer too, so one is taken off, leaving two message
        // rows.
        assertEquals(2, list.getAdapter().getCount() - 1);

        // The load-more button's id comes from the R of another module's package.
        messages.findViewById(com.quarero.app.dr.ark.R.id.load_more_btn).performClick();
        // Idles the main looper so the load-more work is done before counting.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Still two rows: the kept post-17 message passed over for the newer one is not added by
        // load more.
        assertEquals(2, list.getAdapter().getCount() - 1);
    }

    /**
     * Builds a message as if kept from an earlier visit: a read comment on a post, owned by user
     * 1003, who signs in for that test.
     */
    private static com.quarero.app.main.sns.entity.MessageItem kept(int id, String topicId, String text, String time) {
        com.quarero.app.main.sns.dao.db.table.MessageData data = new com.quarero.app.main.sns.dao.db.table.MessageData();
        data.id = String.valueOf(id);
        data.topicId = topicId;
        data.title = text;
        data.createdTime = time;
        data.category = "DYNAMIC";
        data.messageType = "COMMENT";
        data.user_id = "1003";
        data.isRead = true;
        return new com.quarero.app.main.sns.entity.MessageItem(data);
    }

    /** Signs in, has another user comment on one's post, and opens the interaction messages showing it. */
    private Activity openMessagesWithAComment() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        ForumTestKit.post(backend, 7, 1001, "周末自驾");
        String other = ForumTestKit.otherUser(backend, 1002, "车友乙");
        ForumTestKit.call("POST", "/operation/publishComment", other, "{\"topicId\":7,\"content\":\"风景不错\",\"commentType\":\"comment\"}");

        Application app = RuntimeEnvironment.getApplication();
        // Follows the app's launch intent to its main screen, so the messages are reached as a
        // user would reach them.
        Activity main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ForumTestKit.tab(main, "消息");
        main.findViewById(R.id.icOnRoad).performClick();
        Activity messages = ForumTestKit.next(main);
        // Waits until the list shows the comment, so callers start from a loaded list.
        assertTrue(idleUntil(() -> ForumTestKit.shows(messages.getWindow().getDecorView(), "车友乙 评论了你的帖子：风景不错")));
        return messages;
    }
}
