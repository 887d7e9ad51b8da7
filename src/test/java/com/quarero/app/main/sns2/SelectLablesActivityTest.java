/*
 * Seeds four topic labels and opens the picker with one already picked, through a parcelled
 * intent. The test then taps the other three rows, presses next and reads the result intent back
 * through a parcel. Parcelling both ways sends TopicInfoBean through its Parcelable code, as it
 * would between screens.
 */
package com.quarero.app.main.sns2;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.R;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Picking a post's topic labels: those picked before come first, at most three, sent back on "done". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SelectLablesActivityTest {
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
    public void picksUpToThreeLabelsAndSendsThemBack() throws Exception {
        ForumTestKit.signIn(backend, 1001, "车友甲");
        // Each label's no is "T", then the name's length, then its first character. "自驾游" gives
        // "T3自" and "摄影" gives "T2摄", the no that the earlier pick carries below.
        for (String name : new String[]{"自驾游", "改装", "摄影", "露营"}) {
            backend.table("topic_forums").add(Backend.map("no", "T" + name.length() + name.charAt(0), "topicName", name));
        }
        TopicInfoBean before = new TopicInfoBean();
        before.setNo("T2摄");
        before.setTopicName("摄影");
        // A mutable list holding the one earlier pick, since putParcelableArrayListExtra takes an
        // ArrayList.
        ArrayList<TopicInfoBean> picked = new ArrayList<>(List.of(before));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLablesActivity.class)
                .putParcelableArrayListExtra(SelectLablesActivity.keyData, picked);
        Activity select = ForumTestKit.start(SelectLablesActivity.class, ForumTestKit.parceled(intent));
        RecyclerView list = select.findViewById(R.id.recyclerView);
        // At least four children means every label row is bound; the tall screen lets them all be
        // on screen at once.
        assertTrue(idleUntil(() -> list.getChildCount() >= 4));
        // Child 0 is the earlier pick, even though it was seeded third.
        assertTrue(ForumTestKit.shows(list.getChildAt(0), "摄影"));

        // These three taps plus the earlier pick make four. With the limit of three, 露营, tapped
        // last, is left out of the result.
        for (String name : new String[]{"自驾游", "改装", "露营"}) {
            // withText finds the name's TextView; climbing until the parent is the list reaches
            // the row view that takes the click.
            android.view.View row = ForumTestKit.withText(list, name);
            while (row.getParent() != list) {
                row = (android.view.View) row.getParent();
            }
            row.performClick();
        }
        select.findViewById(R.id.clickNext).performClick();

        // The next button sets RESULT_OK. The result intent is then parcelled so it is read as the
        // caller would read it.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        List<String> names = new ArrayList<>();
        for (TopicInfoBean bean : ForumTestKit.parceled(shadowOf(select).getResultIntent())
                .<TopicInfoBean>getParcelableArrayListExtra(SelectLablesActivity.keyData)) {
            names.add(bean.getTopicName());
        }
        assertEquals(List.of("摄影", "自驾游", "改装"), names);
    }
}
