/*
 * Runs the shared Novatek settings tests for the novatek_xwl package under code 1088, sets the
 * photoOnlyWhenStopped flag the base class reads, and checks the movie park row, which writes
 * command 3038.
 */
package com.quarero.app.dr.novatek_xwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_xwl.eyes.setting.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XwlTest extends NovatekPackageTest {
    @Override
    protected VendorCameraRule rule() {
        return new VendorCameraRule("novatek_xwl", "1088");
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    /**
     * The inherited tests read this flag; this camera answers true.
     */
    @Override
    protected boolean photoOnlyWhenStopped() {
        return true;
    }

    @Test
    public void theMovieParkRowChangesTheCamera() throws Exception {
        // Both checks use one screen, so the missing row is asserted on the same layout the choice
        // is made on.
        Activity settings = openSettings();
        // Code 1088's camera has no parking record row.
        assertFalse(settings.findViewById(R.id.rl_parking_record).isShown());
        choose(settings, R.id.rl_movie_park, 1, R.id.tv_movie_park, "ON");
        assertEquals("1", camera.setting(3038));
    }
}
