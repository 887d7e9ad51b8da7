package com.quarero.app.main.sns2;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.adapter.FlowVideoAdapter;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ForumVideoFlowActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ForumTestKit.startBackend();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so the backend is stopped even
        // when an assertion fails.
        backend.stop();
    }

    @Test
    public void aVideoPostPlaysInTheFlowAndTakesALike() throws Exception {
        // User 1001 is the one signed in, so the like below comes from someone other than the
        // post's author, 1002.
        ForumTestKit.signIn(backend, 1001, "车友甲");
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        Map<String, Object> post = ForumTestKit.post(backend, 5, 1002, "雨夜高速");
        post.put("mediaType", "VIDEO");

        Activity flow = ForumTestKit.start(ForumVideoFlowActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), ForumVideoFlowActivity2.class).putExtra("keyData", 5L));
        assertTrue(idleUntil(() -> ForumTestKit.shows(flow.getWindow().getDecorView(), "雨夜高速")));
        flow.findViewById(R.id.priseTimes).performClick();
        // Waits for exactly one agree row before reading row 0, whose topic id must be the long
        // 5L.
        assertTrue(idleUntil(() -> backend.table("topic_agrees").size() == 1));
        assertEquals(5L, backend.table("topic_agrees").get(0).get("topicId"));
    }

    @Test
    public void anArticleOpensItsPageAndItsCounts() throws Exception {
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        Map<String, Object> post = ForumTestKit.post(backend, 6, 1002, "保养指南");
        post.put("mediaType", "ARTICLE");
        // One share row for topic 6 is seeded directly, so the share counter below is expected to
        // read "1".
        backend.table("topic_shares").add(Backend.map("topicId", 6L, "userId", 1002L));

        Activity article = ForumTestKit.start(ForumDetailArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForumDetailArticleActivity.class).putExtra("keyData", 6L));
        WebView page = article.findViewById(R.id.webView);
        assertTrue(idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
        // The URL is compared as a string: for topic 6 it must start with the H5 prefix followed
        // by "6".
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(TimaConfig.getInstance().getArticleH5Prefix() + 6));
        assertEquals("1", ForumTestKit.texts(article.findViewById(R.id.shareTimes)).get(0));
    }

    @Test
    public void aLaterBatchIsInsertedAfterTheShownVideo() {
        FlowVideoAdapter adapter = new FlowVideoAdapter(null, null);
        adapter.setVideos(new ArrayList<>(Arrays.asList(new Forum1DataBean())));
        int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        adapter.addVideos(Arrays.asList(new Forum1DataBean(), new Forum1DataBean()));
        // One video was already shown and two were added, so the insert must start at position 1
        // with 2 items, giving "1+2".
        assertEquals("1+2", inserted[0] + "+" + inserted[1]);
    }
}
