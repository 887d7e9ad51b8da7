package com.quarero.app.vt.qqmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quarero.app.vt.plugin.VtScreens;
import com.quarero.app.vt.qqmusic.connect.QQConnectManager;
import com.quarero.app.vt.qqmusic.player.Player;
import com.quarero.app.vt.qqmusic.player.PlayerService;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.qqmusic.QQMusicApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QQMusicTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The next activity started with this class, skipping others (the store, the home screen). */
    private Intent started(Class<?> type) {
        // Each pass consumes one recorded intent, so intents skipped here, including ones with no
        // component, are gone for later calls; null comes back once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())));
        return intent;
    }

    @Test
    public void theMusicTileConnectsToQqMusicPlaysLocalSongsAndDisconnects() throws Exception {
        QQMusicApp.clear();
        // Each song gets two packages' worth of PCM; playback of s1 is checked later by the
        // request logged as "RequestPCMData s1 2".
        byte[] pcm = new byte[QQMusicApp.PACKAGE_SIZE * 2];
        QQMusicApp.add("LOCAL_MUSIC", "s1", "晴天", "周杰伦", pcm);
        QQMusicApp.add("LOCAL_MUSIC", "s2", "稻香", "周杰伦", pcm);
        QQMusicApp.add("RANK", "RANK_1", "热歌榜", null, null);
        QQMusicApp.add("RANK", "RANK_2", "MV榜", null, null);
        QQMusicApp.add("ONLINE_RADIO", "ONLINE_RADIO_1", "经典老歌", null, null);
        Activity home = VtScreens.openHome();
        home.findViewById(R.id.rlMusic).performClick();
        Robolectric.buildActivity(AgencyActivity.class, started(AgencyActivity.class)).setup();
        // Android starts the service the screen asked for.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Makes bindService calls for PlayerService reach this instance's binder, so the screens
        // talk to the service the test built.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.get().onBind(null));
        assertTrue(StartApp.idleUntil(() -> QQConnectManager.getInstance().isConnect, 8000));

        Activity music = Robolectric.buildActivity(QQMusicMainActivity.class, started(QQMusicMainActivity.class)).setup().get();
        ListView local = music.findViewById(R.id.music_listView);
        // Both local songs must be laid out before row 0 is read and clicked.
        assertTrue(StartApp.idleUntil(() -> local.getChildCount() >= 2, 5000));
        assertEquals("晴天", ((TextView) local.getChildAt(0).findViewById(R.id.songNameTx)).getText().toString());
        local.performItemClick(local.getChildAt(0), 0, 0);
        // Android hands the song's format, which the screen passes on, to the running service.
        assertTrue(StartApp.idleUntil(() -> QQMusicApp.received().contains("RequestMediaInfo s1"), 5000));
        assertTrue(StartApp.idleUntil(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.hasExtra("MediaInfos")), 5000));
        Intent withFormat;
        // The wait above proves an intent with MediaInfos was recorded, so this loop reaches it;
        // the intents recorded before it are dropped.
        do {
            withFormat = shadowOf(app).getNextStartedService();
        } while (!withFormat.hasExtra("MediaInfos"));
        // Delivered by hand as start id 2, since the app's startService is only recorded.
        service.get().onStartCommand(withFormat, 0, 2);
        // The song plays to its end and the next one follows.
        assertTrue(QQMusicApp.received().toString(), StartApp.idleUntil(() -> QQMusicApp.received().contains("RequestPCMData s1 2")
                && QQMusicApp.received().contains("RequestMediaInfo s2"), 8000));
        // The check expects notification 1 still to read 晴天 at this point.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("晴天", shadowOf(notification).getContentText().toString());

        music.findViewById(R.id.prev_btn).performClick();
        assertTrue(StartApp.idleUntil(() -> QQMusicApp.received().lastIndexOf("RequestMediaInfo s1") > 0, 3000));

        QQMusicMainActivity screen = (QQMusicMainActivity) music;
        ((TabLayout) music.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView ranks = screen.viewPagerAdapter.topFragment.getView().findViewById(R.id.music_listView);
        assertTrue(StartApp.idleUntil(() -> ranks.getChildCount() == 1, 3000));
        assertEquals("热歌榜", ((TextView) ranks.getChildAt(0).findViewById(R.id.categoryTx)).getText().toString());
        ((TabLayout) music.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ListView radios = screen.viewPagerAdapter.radioFragment.getView().findViewById(R.id.music_listView);
        assertTrue(StartApp.idleUntil(() -> radios.getChildCount() == 1, 3000));
        assertEquals("经典老歌", ((TextView) radios.getChildAt(0).findViewById(R.id.categoryTx)).getText().toString());

        // Stopping must send RequestDisconnect to the app and clear isConnect.
        app.sendBroadcast(new Intent(PlayerService.STOP_PLAY_ACTION));
        assertTrue(StartApp.idleUntil(() -> QQMusicApp.received().contains("RequestDisconnect"), 3000));
        assertFalse(QQConnectManager.getInstance().isConnect);
    }

    @Test
    public void theLoadMoreButtonOfTheLocalTabBringsTheNextPage() throws Exception {
        QQMusicApp.clear();
        // Player is a singleton, so local data left by an earlier test is cleared first.
        Player.getInstance().cleanData();
        // There are 21 songs: the first page holds 20, and load more adds the 21st, "歌20", at
        // index 20.
        for (int i = 0; i < 21; i++) {
            QQMusicApp.add("LOCAL_MUSIC", "s" + i, "歌" + i, "周杰伦", new byte[QQMusicApp.PACKAGE_SIZE]);
        }
        VtScreens.openHome().findViewById(R.id.rlMusic).performClick();
        Robolectric.buildActivity(AgencyActivity.class, started(AgencyActivity.class)).setup();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.get().onBind(null));
        assertTrue(StartApp.idleUntil(() -> QQConnectManager.getInstance().isConnect, 8000));
        Activity music = Robolectric.buildActivity(QQMusicMainActivity.class, started(QQMusicMainActivity.class)).setup().get();
        assertTrue(StartApp.idleUntil(() -> Player.getInstance().getLocalData() != null && Player.getInstance().getLocalData().size() == 20, 5000));

        music.findViewById(R.id.load_more_btn).performClick();
        assertTrue(StartApp.idleUntil(() -> Player.getInstance().getLocalData().size() == 21, 5000));
        assertEquals("歌20", Player.getInstance().getLocalData().get(20).Name);

        app.sendBroadcast(new Intent(PlayerService.STOP_PLAY_ACTION));
        assertTrue(StartApp.idleUntil(() -> !QQConnectManager.getInstance().isConnect, 3000));
    }

    @Test
    public void theLinkSettlesForThreeSecondsWithoutHoldingTheMainThread() throws Exception {
        QQMusicApp.clear();
        VtScreens.openHome().findViewById(R.id.rlMusic).performClick();
        Robolectric.buildActivity(AgencyActivity.class, started(AgencyActivity.class)).setup();
        // No binder is registered here; only the timing of the connect flag is checked.
        Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The connect message is handled at once; the three seconds pass on the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(QQConnectManager.getInstance().isConnect);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(QQConnectManager.getInstance().isConnect);

        app.sendBroadcast(new Intent(PlayerService.STOP_PLAY_ACTION));
        assertTrue(StartApp.idleUntil(() -> !QQConnectManager.getInstance().isConnect, 3000));
    }
}
