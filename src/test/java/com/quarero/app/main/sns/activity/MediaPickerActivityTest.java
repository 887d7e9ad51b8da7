/*
 * Walks a photo through the media picker, the photo viewer and the photo editor, then back, with a
 * plain Activity as the starter so each screen's result can be read off its shadow. Results travel
 * by hand. Each peeked start intent is kept, and the finished screen's result intent is handed
 * back to the screen below it with receiveResult.
 */
package com.quarero.app.main.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns2.ForumTestKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    /** Hands what the finished screen set as its result back to the screen that started it. */
    @Test
    public void aPickedPhotoIsViewedEditedAndReturnedToThePostAsTheEditedCopy() throws Exception {
        File photo = ForumTestKit.photo(Config.ROOTDIR + "dr/photo/trip.jpg");
        Activity publish = ForumTestKit.start(Activity.class, new Intent());
        // Asks for up to 9 items, which the viewer shows as 0/9 before anything is selected.
        MediaPickerActivity.startMediaPickerForResult(publish, 9, 100);
        MediaPickerActivity picker = (MediaPickerActivity) ForumTestKit.next(publish);
        RecyclerView list = picker.findViewById(R.id.media_recycler_view);
        list.getChildAt(0).findViewById(R.id.media_preview).performClick();

        // Peeked, not taken, so the intent stays for handing the viewer's result back later.
        Intent toViewer = shadowOf(picker).peekNextStartedActivity();
        ShowPhotoActivity viewer = (ShowPhotoActivity) ForumTestKit.next(picker);
        assertTrue(ForumTestKit.shows(viewer.getWindow().getDecorView(), "0/9"));
        viewer.findViewById(R.id.cb_select).performClick();
        viewer.findViewById(R.id.btn_edit).performClick();
        Intent toEditor = shadowOf(viewer).peekNextStartedActivity();
        PhotoEditorActivity editor = (PhotoEditorActivity) ForumTestKit.next(viewer);
        ForumTestKit.withText(editor.getWindow().getDecorView(), "完成").performClick();
        assertTrue(editor.isFinishing());
        String edited = shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.EXT_NEW_PHOTO);
        assertTrue(new File(edited).length() > 0);
        // The editor writes a new file rather than overwriting the picked photo.
        assertNotEquals(photo.getAbsolutePath(), edited);

        shadowOf(viewer).receiveResult(toEditor, Activity.RESULT_OK, ForumTestKit.parceled(shadowOf(editor).getResultIntent()));
        // Going back sets the viewer's result, which is read off its shadow for the picker.
        viewer.onBackPressed();
        shadowOf(picker).receiveResult(toViewer, shadowOf(viewer).getResultCode(), ForumTestKit.parceled(shadowOf(viewer).getResultIntent()));
        ForumTestKit.withText(picker.getWindow().getDecorView(), "下一步").performClick();

        ArrayList<MediaFile> files = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("files");
        assertEquals(1, files.size());
        // The picker returns the edited copy's path, not the original photo.
        assertEquals(edited, files.get(0).uri);
    }
}
