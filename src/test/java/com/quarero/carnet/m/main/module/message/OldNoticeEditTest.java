/*
 * Tests MessageStore directly and through the notice editor that lists it. Messages are saved into
 * the store before the editor opens. Deleting needs a selection and a confirmation, removes the
 * message from the store as well, and closes the editor once nothing is left. The second test
 * checks that a deletion survives a later save that brings the same id again, even while another
 * message in that batch has a newer updatedTime.
 */
package com.quarero.carnet.m.main.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.library.message.MessageStore;
import com.quarero.carnet.m.main.library.message.bean.MessageInfo;
import com.quarero.carnet.m.main.module.message.notice.ActivityNoticeEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The oldest host's notice editor over the messages the heartbeat keeps. */
@RunWith(RobolectricTestRunner.class)
public class OldNoticeEditTest {

    /**
     * Builds an ACTIVE message with the given id, title and update time; every other field keeps
     * its default.
     */
    private static MessageInfo message(int id, String title, String updated) {
        MessageInfo info = new MessageInfo();
        info.id = id;
        info.title = title;
        info.status = "ACTIVE";
        info.updatedTime = updated;
        return info;
    }

    @Test
    public void selectedNoticesAreDeletedAndTheEditorClosesWhenNoneIsLeft() throws Exception {
        MessageStore store = new MessageStore(RuntimeEnvironment.getApplication());
        store.saveMessages(Arrays.asList(message(1, "保养提醒", "2024-05-01 08:00:00"), message(2, "新功能上线", "2024-05-02 08:00:00")));
        ActivityNoticeEdit activity = Robolectric.buildActivity(ActivityNoticeEdit.class).setup().get();
        ListView list = activity.findViewById(R.id.lvNoticeEdit);
        // Waits until both saved messages are listed.
        assertTrue(StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 3000));

        activity.findViewById(R.id.tvDelete).performClick();
        // With nothing selected, delete only shows a toast (the text asks the user to pick the
        // messages to delete), and no dialog opens.
        assertEquals("请选择要删除的消息", ShadowToast.getTextOfLatestToast());

        // Selects position 0 with no view and id 2; because message 1 is what remains, row 0 must
        // be message 2, the one with the later updatedTime.
        list.performItemClick(null, 0, 2);
        activity.findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StartApp.idleUntil(() -> list.getAdapter().getCount() == 1, 3000));
        assertEquals(1, store.getMessages().size());
        assertEquals("保养提醒", store.getMessages().get(0).title);

        // The next delete opens a dialog and empties the store without asking for a pick, so
        // btnLeft must leave the remaining row selected.
        activity.findViewById(R.id.btnLeft).performClick();
        activity.findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The editor finishes itself once its list is empty.
        assertTrue(StartApp.idleUntil(activity::isFinishing, 3000));
        assertTrue(store.getMessages().isEmpty());
    }

    @Test
    public void aDeletedNoticeStaysDeletedWhenTheHeartbeatBringsItsPackageAgain() throws Exception {
        MessageStore store = new MessageStore(RuntimeEnvironment.getApplication());
        store.saveMessages(Arrays.asList(message(1, "保养提醒", "2024-05-01 08:00:00"), message(2, "新功能上线", "2024-05-02 08:00:00")));
        // Removes message 2 by id before the same package arrives again.
        store.deleteMessage(2);

        // The package was updated, so the next pull hands over all of its messages.
        store.saveMessages(Arrays.asList(message(1, "保养提醒", "2024-05-03 08:00:00"), message(2, "新功能上线", "2024-05-02 08:00:00")));
        // Message 1 was saved again with a newer time and stays; message 2 came back with its old
        // time and stays deleted, which leaves 1.
        assertEquals(1, store.getMessages().size());
        assertEquals("保养提醒", store.getMessages().get(0).title);
    }
}
