package com.quarero.app.dr.novatek_jxw_4g;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quarero.app.dr.Camera4gJobs;
import com.quarero.app.dr.Remote4g;
import com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_jxw_4g.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_jxw_4g.monitor.dao.DBKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * novatek_jxw_4g: the camera jobs with its own classes (its speaker volume is 9952); its build
 * turns the 4G service off, so the device tab offers no remote entry.
 */
@RunWith(RobolectricTestRunner.class)
public class Jxw4gTest extends Camera4gJobs {
    @Override
    protected String code() {
        return "1089";
    }

    @Override
    protected String pkg() {
        return "novatek_jxw_4g";
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Override
    protected int[] ownRow() {
        return new int[]{R.id.rl_speaker_volume, R.id.tv_speaker_volume, 3, 9952};
    }

    @Override
    protected String ownRowChoice() {
        return "HIGH";
    }

    @Test
    public void theDeviceTabOffersNoRemoteEntry() throws Exception {
        Activity tab = remote.deviceTab();

        assertEquals(View.GONE, tab.findViewById(com.quarero.carnet.m.main.R.id.connect_remote).getVisibility());
    }

    @Test
    public void aDeletedCloudPhotoStaysGoneWhenTheNextPageLoads() throws Exception {
        Remote4g.deleteFirstPhotoThenScroll(firstPageOf(false));
    }

    @Test
    public void aDeletedCloudAlarmStaysGoneWhenTheNextPageLoads() throws Exception {
        remote.deleteFirstAlarmThenScroll(firstPageOf(true));
    }

    @Test
    public void aPhotoDeletePromptLeftWithBackStillLetsTheNextPageLoad() throws Exception {
        Remote4g.backOutOfDeleteThenScroll(firstPageOf(false));
    }

    @Test
    public void anAlarmDeletePromptLeftWithBackStillLetsTheNextPageLoad() throws Exception {
        Remote4g.backOutOfDeleteThenScroll(firstPageOf(true));
    }

    /** Eleven cloud records (alarms, or remote photos) and their list, once it shows the first ten. */
    private ListView firstPageOf(boolean alarms) throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        // The phone keeps none of the camera's records yet (earlier tests may have left some).
        DBKit.getInstance().saveAlarms(new ArrayList<>(), Remote4g.SERIAL);
        DBKit.getInstance().saveMonitors(new ArrayList<>(), Remote4g.SERIAL);
        remote.elevenRecords(alarms);
        return Remote4g.firstPageOf(openRemote(), alarms);
    }

    /** The remote home as the package's bind check opens it (its build shows no remote entry). */
    private RemoteMainActivity openRemote() throws Exception {
        remote.deviceTab();
        DrHelper.get().checkBind(remote.main, true, new DrHelper.CommandCallback() {
        });
        StartApp.idleUntil(() -> shadowOf(remote.main).peekNextStartedActivity() != null, 5000);
        return (RemoteMainActivity) Remote4g.next(remote.main);
    }
}
