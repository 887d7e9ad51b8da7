/*
 * Runs the shared 4G camera jobs against package novatek_jxw_4g with code 1089, supplying the
 * settings screen and the package's own row. It also checks that the device tab shows no remote
 * entry.
 */
package com.quarero.app.dr.novatek_jxw_4g;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.quarero.app.dr.Camera4gJobs;
import com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // The row to tap, the view showing its value, the radio choice 3, and the camera command
        // 9952 that must end up holding that choice.
        return new int[]{R.id.rl_speaker_volume, R.id.tv_speaker_volume, 3, 9952};
    }

    @Override
    protected String ownRowChoice() {
        // The text the row must show once choice 3 is picked.
        return "HIGH";
    }

    @Test
    public void theDeviceTabOffersNoRemoteEntry() throws Exception {
        Activity tab = remote.deviceTab();

        // The remote entry must be GONE, not just hidden, on the device tab.
        assertEquals(View.GONE, tab.findViewById(com.quarero.carnet.m.main.R.id.connect_remote).getVisibility());
    }
}
