/*
 * Checks publishing to the forum against a backend started and stopped around each test. Most
 * tests open the publish screen the way a user does: launch the app, go to the square tab, tap
 * publish, pick a photo placed in the camera folder and go on. Others start the picker directly or
 * go through the phone's album. Screens are advanced with next, and results are carried back by
 * hand with receiveResult on the intent peeked when a screen was started. Each test ends by
 * reading what the backend's tables hold.
 */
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

    /**
     * Set when a test launches the app; the first test reads the forum and mine tabs from it after
     * publishing.
     */
    private Activity main;

    /** From the forum tab's publish button: a photo from the dash cam's folder. */
    private PublishActivity openPublishWithCameraPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the photo is placed and the picker opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Places the one photo the picker is expected to show first.
        ForumTestKit.photo(Config.ROOTDIR + "dr/photo/trip.jpg");
        main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ForumTestKit.tab(main, "广场");
        main.findViewById(R.id.ivPublish).performClick();
        // The publish button opens a popup, not a screen, and its photo entry is clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.publish_photo).performClick();
        MediaPickerActivity picker = (MediaPickerActivity) next(main);
        RecyclerView list = picker.findViewById(R.id.media_recycler_view);
        // The list is measured and laid out by hand at 1080 by 1920, so it has child views before
        // getChildAt(0) is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Checks the first item, then goes on with the title button, which starts the publish
        // screen.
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

        // The post must land on the backend and the publish screen must close; the test waits for
        // both.
        assertTrue(idleUntil(() -> !backend.table("topics").isEmpty() && publish.isFinishing()));
        Map<String, Object> post = backend.table("topics").get(0);
        assertEquals("周末自驾", post.get("title"));
        // The backend stores the user id as a Long, so 1001L is needed: an Integer would not be
        // equal.
        assertEquals(1001L, post.get("userId"));
        assertEquals(1, ((List<?>) post.get("mediaList")).size());
        // After a publish, the toast says the post waits for review.
        assertEquals("发布成功，等待审核", ShadowToast.getTextOfLatestToast());

        // The forum tab turns to "newest", which lists the post.
        assertTrue(idleUntil(() -> ForumTestKit.shows(main.getWindow().getDecorView(), "周末自驾")));

        // Mine, my works: the post is there and opens in detail.
        ForumTestKit.tab(main, "我的");
        main.findViewById(R.id.myForumsGroup).performClick();
        Activity mine = next(main);
        assertTrue(idleUntil(() -> ForumTestKit.withText(mine.getWindow().getDecorView(), "周末自驾") != null));
        android.view.View card = ForumTestKit.withText(mine.getWindow().getDecorView(), "周末自驾");
        // Climbs from the matched text to the list's direct child, so the click goes to the whole
        // card.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (android.view.View) card.getParent();
        }
        card.performClick();
        Activity detail = next(mine);
        assertTrue(idleUntil(() -> ForumTestKit.shows(detail.getWindow().getDecorView(), "车友甲")));

        // A like: the backend holds it and the detail counts it.
        detail.findViewById(R.id.priseTimes).performClick();
        // The like is checked on the backend first, then in the detail's count.
        assertTrue(idleUntil(() -> backend.table("topic_agrees").size() == 1));
        assertTrue(idleUntil(() -> "1".equals(((android.widget.TextView) detail.findViewById(R.id.priseTimes)).getText().toString())));

        // A comment from the comments page: the backend holds it and the page lists it.
        detail.findViewById(R.id.comments).performClick();
        Activity comments = next(detail);
        ((EditText) comments.findViewById(R.id.commentInput)).setText("风景不错");
        comments.findViewById(R.id.comment).performClick();
        assertTrue(idleUntil(() -> backend.table("topic_comments").size() == 1));
        assertEquals("风景不错", backend.table("topic_comments").get(0).get("content"));
        // The page's count line must read one comment before the list is checked for its text.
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
        // Idles for 500 ms with a condition that never holds, giving any request time to reach the
        // backend before the test checks that none did.
        StartApp.idleUntil(() -> false, 500);
        assertTrue(backend.table("topics").isEmpty());
        assertTrue(!publish.isFinishing());
    }

    @Test
    public void aTrimmedCameraVideoIsPublishedWithATopicLabel() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        // Seeds one category and one topic in it, so the topic screen has 自驾游 to pick.
        backend.table("topic_forum_categories").add(Backend.map("no", "01", "categoryName", "出行"));
        backend.table("topic_forums").add(Backend.map("no", "T1", "topicName", "自驾游", "category", "01"));
        Application app = RuntimeEnvironment.getApplication();
        java.io.File clip = ForumTestKit.video(Config.ROOTDIR + "dr/video/trip.mp4", 4);
        // What the phone's media reader tells of the transcoded upload.
        String transcoded = app.getCacheDir() + "/share/temp_cache.mp4";
        // Width, height and length are set as strings, the form the reader returns them in: 320 by
        // 240 pixels over 4000 ms.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(transcoded, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(transcoded, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(transcoded, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        // The camera videos: a tap opens the trimmer, whose cut opens the publish screen.
        Activity main = ForumTestKit.start(Activity.class, new android.content.Intent());
        // Opens the picker straight from a plain Activity instead of the main screen.
        MediaPickerActivity.startMediaPicker(main, true);
        MediaPickerActivity picker = (MediaPickerActivity) next(main);
        RecyclerView list = picker.findViewById(R.id.media_recycler_view);
        list.getChildAt(0).findViewById(R.id.media_preview).performClick();
        // Kept so the trimmer's result can be handed back to the picker under the intent that
        // started it.
        android.content.Intent toEditor = shadowOf(picker).peekNextStartedActivity();
        Activity editor = next(picker);
        ForumTestKit.withText(editor.getWindow().getDecorView(), "完成").performClick();
        assertTrue(idleUntil(editor::isFinishing));
        shadowOf(picker).receiveResult(toEditor, Activity.RESULT_OK, ForumTestKit.parceled(shadowOf(editor).getResultIntent()));
        // Once the cut is handed back, the picker starts the publish screen.
        PublishActivity publish = (PublishActivity) next(picker);

        // A topic from "# 话题".
        publish.findViewById(R.id.moreTopic).performClick();
        android.content.Intent toTopics = shadowOf(publish).peekNextStartedActivity();
        Activity topics = next(publish);
        assertTrue(idleUntil(() -> ForumTestKit.withText(topics.getWindow().getDecorView(), "自驾游") != null));
        android.view.View row = ForumTestKit.withText(topics.getWindow().getDecorView(), "自驾游");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        topics.findViewById(R.id.complete).performClick();
        shadowOf(publish).receiveResult(toTopics, Activity.RESULT_OK, ForumTestKit.parceled(shadowOf(topics).getResultIntent()));
        // The picked topic is written into the post text as #自驾游.
        assertTrue(((EditText) publish.findViewById(R.id.publish_comment)).getText().toString().contains("#自驾游"));

        ((EditText) publish.findViewById(R.id.publish_title)).setText("夜路");
        ((CheckBox) publish.findViewById(R.id.agreement_tv)).setChecked(true);
        publish.findViewById(R.id.clickBtn).performClick();
        assertTrue(idleUntil(() -> !backend.table("topics").isEmpty()));
        Map<String, Object> post = backend.table("topics").get(0);
        assertEquals("VIDEO", post.get("mediaType"));
        // The topic reaches the backend as the first entry of the post's label list.
        assertEquals("自驾游", ((Map<?, ?>) ((List<?>) post.get("labelList")).get(0)).get("topicForumName"));
    }

    @Test
    public void aPostCarriesGoodsFromOnesOrders() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        // An order row for user 1001, so the goods screen lists 记录仪支架.
        backend.table("good_orders").add(Backend.map("userId", 1001L, "itemId", "G1", "goodName", "记录仪支架", "sku", "黑色", "orderDate", "2024-04-01"));
        PublishActivity publish = openPublishWithCameraPhoto();

        pickGoods(publish);
        // The picked goods show in the text as a tag marked with ◈.
        assertTrue(((EditText) publish.findViewById(R.id.publish_comment)).getText().toString().contains("◈记录仪支架"));

        ((EditText) publish.findViewById(R.id.publish_title)).setText("装上了");
        ((CheckBox) publish.findViewById(R.id.agreement_tv)).setChecked(true);
        publish.findViewById(R.id.clickBtn).performClick();
        assertTrue(idleUntil(() -> !backend.table("topics").isEmpty()));
        // The goods reach the backend in the post's goods list.
        assertEquals("记录仪支架", ((Map<?, ?>) ((List<?>) backend.table("topics").get(0).get("goodList")).get(0)).get("goodName"));
    }

    @Test
    public void aPhotoPickedFromThePhoneAlbumIsPublishedAsASystemPicture() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picture sits in the app's external files, outside the camera folder the other tests
        // use.
        java.io.File picked = ForumTestKit.photo(app.getExternalFilesDir(null) + "/Pictures/sea.jpg");
        main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ForumTestKit.tab(main, "广场");
        main.findViewById(R.id.ivPublish).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.publish_system).performClick();
        // Gives the popup's album entry time to start the phone's picker.
        StartApp.idleUntil(() -> false, 300);

        // The phone's picker answers with the picked file.
        android.content.Intent toPicker = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, toPicker.getAction());
        shadowOf(main).receiveResult(toPicker, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        // Takes the picker request, which peek left in place, off the queue of started activities
        // before the next screen is read.
        shadowOf(main).getNextStartedActivityForResult();
        PublishActivity publish = (PublishActivity) next(main);
        ((EditText) publish.findViewById(R.id.publish_title)).setText("海边");
        ((CheckBox) publish.findViewById(R.id.agreement_tv)).setChecked(true);
        publish.findViewById(R.id.clickBtn).performClick();
        assertTrue(idleUntil(() -> !backend.table("topics").isEmpty()));
        assertEquals("02", backend.table("topics").get(0).get("category"));
    }

    @Test
    public void deletingFromInsideAGoodsTagToTheEndTakesTheWholeTag() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        backend.table("good_orders").add(Backend.map("userId", 1001L, "itemId", "G1", "goodName", "记录仪支架", "sku", "黑色", "orderDate", "2024-04-01"));
        PublishActivity publish = openPublishWithCameraPhoto();
        pickGoods(publish);
        EditText comment = publish.findViewById(R.id.publish_comment);
        // Picking goods fills the text with the tag between two spaces.
        assertEquals(" ◈记录仪支架 ", comment.getText().toString());

        // A selection from inside the tag to the end of the text is deleted.
        comment.getText().delete(3, comment.length());
        // The text is 8 chars: a space, the mark, five name characters and a space. Deleting 3 to
        // 8 starts after the mark and the first character, yet the whole text must go, the leading
        // space and mark included.
        assertEquals("", comment.getText().toString());
    }

    /** Picks "记录仪支架" from one's orders into the post. */
    private void pickGoods(PublishActivity publish) throws Exception {
        // The moreShop button starts the goods screen, and its start intent is peeked so the
        // choice can be handed back.
        publish.findViewById(R.id.moreShop).performClick();
        android.content.Intent toGoods = shadowOf(publish).peekNextStartedActivity();
        Activity goods = next(publish);
        assertTrue(idleUntil(() -> ForumTestKit.withText(goods.getWindow().getDecorView(), "记录仪支架") != null));
        android.view.View row = ForumTestKit.withText(goods.getWindow().getDecorView(), "记录仪支架");
        // Climbs to the row's item view so the click selects the whole row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        goods.findViewById(R.id.complete).performClick();
        // Hands the goods screen's result back to the publish screen, which writes the tag into
        // the text.
        shadowOf(publish).receiveResult(toGoods, Activity.RESULT_OK, ForumTestKit.parceled(shadowOf(goods).getResultIntent()));
    }
}
