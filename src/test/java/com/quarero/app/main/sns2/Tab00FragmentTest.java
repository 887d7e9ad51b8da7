/*
 * Opens the app from its launch intent, switches to the 广场 tab and checks the pager inside it. The
 * featured page, the newest page and the topics page must each list what the seeded tables hold. A
 * second test fills a very tall screen with nine featured posts and checks that ad rows which find
 * no ad leave the list, while the banner, the posts and the footer stay. The pager is found from
 * the TabLayout's grandparent, the view that holds both the tabs and the pager.
 */
package com.quarero.app.main.sns2;

import static com.quarero.app.main.sns2.ForumTestKit.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;


import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quarero.app.main.sns2.response.ForumAdType;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class Tab00FragmentTest {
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
    public void theForumTabsListFeaturedAndNewestPostsAndTheTopics() throws Exception {
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        ForumTestKit.post(backend, 1, 1002, "夜路行车记录");
        // Only post 2 is featured, so post 1 stays off the first page and shows on the next.
        ForumTestKit.post(backend, 2, 1002, "精选：川西自驾").put("preference", true);
        backend.table("topic_forum_categories").add(Backend.map("no", "01", "categoryName", "出行"));
        backend.table("topic_forums").add(Backend.map("no", "T1", "topicName", "自驾游", "topicIntroduce", "一起上路", "category", "01", "recommend", true));

        Application app = RuntimeEnvironment.getApplication();
        // StartApp.follow brings up the screen the launch intent leads to; this test signs no user
        // in.
        Activity main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ForumTestKit.tab(main, "广场");
        TabLayout tabs = main.findViewById(R.id.tabLayout);

        ViewPager pages = ((View) tabs.getParent().getParent()).findViewById(R.id.viewPager);

        // Featured ("精选") lists only what the operator featured.
        assertTrue(idleUntil(() -> ForumTestKit.shows(ForumTestKit.currentPage(pages), "精选：川西自驾")));
        // Checked only after the featured post shows, so the list has loaded and the absence means
        // post 1 was left out.
        assertFalse(ForumTestKit.shows(ForumTestKit.currentPage(pages), "夜路行车记录"));

        // Tab 1 holds the newest posts, so the unfeatured post 1 appears there.
        tabs.getTabAt(1).select();
        assertTrue(idleUntil(() -> ForumTestKit.shows(ForumTestKit.currentPage(pages), "夜路行车记录")));

        // Tab 2 lists topics, so the seeded recommended topic 自驾游 of category 01 appears.
        tabs.getTabAt(2).select();
        assertTrue(idleUntil(() -> ForumTestKit.shows(ForumTestKit.currentPage(pages), "自驾游")));
    }

    @Test
    @Config(qualifiers = "h4000dp")
    public void adRowsThatFindNoAdLeaveEveryFeaturedPost() throws Exception {
        ForumTestKit.otherUser(backend, 1002, "车友乙");
        // Ids 1 to 9 with titles "精选1" to "精选9", all featured.
        for (int i = 1; i <= 9; i++) {
            ForumTestKit.post(backend, i, 1002, "精选" + i).put("preference", true);
        }

        Application app = RuntimeEnvironment.getApplication();
        Activity main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ForumTestKit.tab(main, "广场");
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pages = ((View) tabs.getParent().getParent()).findViewById(R.id.viewPager);
        // The first page's recycler. This test's h4000dp config overrides the class's h1600dp, so
        // every row is bound at once.
        RecyclerView list = ForumTestKit.currentPage(pages).findViewById(R.id.recyclerView);

        // The first page is the banner, the nine posts and two ad rows (at 3 and 8), all on this
        // tall screen at once; the last row is the list's footer. The ad rows find no ad and go;
        // the banner and the posts stay.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > 9 && noAdRow(list)));
        // Waiting a full 500 more gives a late ad row the chance to come back before the list is
        // checked again.
        StartApp.idleUntil(() -> false, 500);
        assertTrue(noAdRow(list));
        // 11 rows: the banner, the nine posts and the footer.
        assertEquals(1 + 9 + 1, list.getAdapter().getItemCount());
    }

    private static boolean noAdRow(RecyclerView list) {
        // Stops one short of the count, so the footer, the last row, is never tested; with 11
        // rows, positions 0 to 9 are checked.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            // A row is an ad row when its view type equals the ordinal of ForumAdType.beiZiAd.
            if (list.getAdapter().getItemViewType(i) == ForumAdType.beiZiAd.ordinal()) {
                return false;
            }
        }
        return true;
    }
}
