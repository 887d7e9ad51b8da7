package com.quarero.app.main.sns.activity;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static com.quarero.app.main.sns2.ForumTestKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.ForumTestKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.lib.common.config.Config;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ForumTestKit.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Activity main;

    /** From the forum tab's publish button: a photo from the dash cam's folder. */
    private PublishActivity openPublishWithCameraPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ForumTestKit.photo(Config.ROOTDIR + "dr/photo/trip.jpg");
        main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ForumTestKit.tab(main, "广场");
        main.findViewById(R.id.ivPublish).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.publish_photo).performClick();
        MediaPickerActivity picker = (MediaPickerActivity) next(main);
        RecyclerView list = picker.findViewById(R.id.media_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.media_check_view).performClick();
        picker.findViewById(R.id.base_title_button).performClick();
        return (PublishActivity) next(picker);
    }

    @Test
    public void aPostWithAPhotoShowsInNewestAndInOnesOwnListAndTakesALikeAndAComment() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        PublishActivity publish = openPublishWithCameraPhoto();
        ((EditText) publish.findViewById(R.id.publish_title)).setText("周末自驾");
        ((CheckBox) publish.findViewById(R.id.agreement_tv)).setChecked(true);
        publish.findViewById(R.id.clickBtn).performClick();

        assertTrue(idleUntil(() -> !backend.table("topics").isEmpty() && publish.isFinishing()));
        Map<String, Object> post = backend.table("topics").get(0);
        assertEquals("周末自驾", post.get("title"));
        assertEquals(1001L, post.get("userId"));
        assertEquals(1, ((List<?>) post.get("mediaList")).size());
        assertEquals("发布成功，等待审核", ShadowToast.getTextOfLatestToast());

        // The forum tab turns to "newest", which lists the post.
        assertTrue(idleUntil(() -> ForumTestKit.shows(main.getWindow().getDecorView(), "周末自驾")));

        // Mine, my works: the post is there and opens in detail.
        ForumTestKit.tab(main, "我的");
        main.findViewById(R.id.myForumsGroup).performClick();
        Activity mine = next(main);
        assertTrue(idleUntil(() -> ForumTestKit.withText(mine.getWindow().getDecorView(), "周末自驾") != null));
        android.view.View card = ForumTestKit.withText(mine.getWindow().getDecorView(), "周末自驾");
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (android.view.View) card.getParent();
        }
        card.performClick();
        Activity detail = next(mine);
        assertTrue(idleUntil(() -> ForumTestKit.shows(detail.getWindow().getDecorView(), "车友甲")));

        // A like: the backend holds it and the detail counts it.
        detail.findViewById(R.id.priseTimes).performClick();
        assertTrue(idleUntil(() -> backend.table("topic_agrees").size() == 1));
        assertTrue(idleUntil(() -> "1".equals(((android.widget.TextView) detail.findViewById(R.id.priseTimes)).getText().toString())));

        // A comment from the comments page: the backend holds it and the page lists it.
        detail.findViewById(R.id.comments).performClick();
        Activity comments = next(detail);
        ((EditText) comments.findViewById(R.id.commentInput)).setText("风景不错");
        comments.findViewById(R.id.comment).performClick();
        assertTrue(idleUntil(() -> backend.table("topic_comments").size() == 1));
        assertEquals("风景不错", backend.table("topic_comments").get(0).get("content"));
        assertTrue(idleUntil(() -> ForumTestKit.shows(comments.getWindow().getDecorView(), "共1条评论")));
        assertTrue(ForumTestKit.shows(comments.findViewById(R.id.recyclerView), "风景不错"));
    }

    @Test
    public void aPostWithoutATitleIsRefusedWithTheCodesMessage() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        PublishActivity publish = openPublishWithCameraPhoto();
        ((CheckBox) publish.findViewById(R.id.agreement_tv)).setChecked(true);
        publish.findViewById(R.id.clickBtn).performClick();

        assertEquals("请先输入标题", ShadowToast.getTextOfLatestToast());
        StartApp.idleUntil(() -> false, 500);
        assertTrue(backend.table("topics").isEmpty());
        assertTrue(!publish.isFinishing());
    }
}
