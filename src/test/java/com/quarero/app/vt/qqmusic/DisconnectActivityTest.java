/*
 * Checks what happens when the music link drops without the user stopping it. The test connects
 * through AgencyActivity and PlayerService as the music tile would, and opens the music screen. It
 * has the SDK report a disconnect, confirms the notice, and checks that the music screen finishes.
 * QQMusicApp is cleared first so no earlier songs or requests carry over. The service is created
 * and bound by hand, because Robolectric only records starts and binds.
 */
package com.quarero.app.vt.qqmusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.quarero.app.vt.qqmusic.connect.QQConnectManager;
import com.quarero.app.vt.qqmusic.player.PlayerService;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.qqmusic.QQMusicApp;
import com.tencent.qplayauto.device.QPlayAutoJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** A link to QQ Music that ends without the user stopping it: the notice, whose confirm closes the music screen. */
@RunWith(RobolectricTestRunner.class)
public class DisconnectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains recorded activity starts until one targets the given class. Starts for other classes
     * or with no component are dropped for good, and null comes back when the queue runs out.
     */
    private Intent started(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())));
        return intent;
    }

    @Test
    public void aDroppedLinkIsAnnouncedAndConfirmingClosesTheMusicScreen() throws Exception {
        QQMusicApp.clear();
        // Starting AgencyActivity is what requests the PlayerService start picked up next.
        Robolectric.buildActivity(AgencyActivity.class, new Intent(app, AgencyActivity.class)).setup();
        // The recorded start is not run by Robolectric, so the service is built from that intent
        // and given its first start command by hand.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Registers this service's binder so later bindService calls for PlayerService connect to
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.get().onBind(null));
        // The connection is made in the background; up to 8 seconds are allowed.
        assertTrue(StartApp.idleUntil(() -> QQConnectManager.getInstance().isConnect, 8000));
        ActivityController<QQMusicMainActivity> music = Robolectric.buildActivity(QQMusicMainActivity.class,
                started(QQMusicMainActivity.class)).setup();

        // The SDK reports the link as interrupted, as when the music app ends it.
        QPlayAutoJNI.RequestDisconnect();
        // Waits for the disconnect report to clear the connection flag.
        assertTrue(StartApp.idleUntil(() -> !QQConnectManager.getInstance().isConnect, 3000));
        // The notice is built from the intent the app started for it.
        Activity notice = Robolectric.buildActivity(DisconnectActivity.class, started(DisconnectActivity.class)).setup().get();
        // Taps the control showing the confirm text.
        com.quarero.carnet.m.main.MainKit.tap(notice, "确定");
        assertTrue(notice.isFinishing());

        // The music screen is paused and resumed, and must be finishing once it returns to the
        // front.
        music.pause().resume();
        assertTrue(music.get().isFinishing());
    }
}
