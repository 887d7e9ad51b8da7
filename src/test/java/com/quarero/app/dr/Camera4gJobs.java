/*
 * Runs two user flows against a 4G camera through a shared Camera4gRule and checks each result on
 * the camera's side or in the phone's video folder. Subclasses supply the hooks below. JUnit
 * applies the rule around every test, so each test starts with a fresh card, backend and Wi-Fi
 * state and ends with them torn down.
 */
package com.quarero.app.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.MediaListActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The camera jobs that every 4G camera package does with its own classes, as a new user reaches
 * them from the device tab: the camera's album lists and downloads its clips, and a setting of the
 * package's own rows is changed on the camera. Each package's test names its code, its settings
 * screen and one of its rows.
 */
public abstract class Camera4gJobs {
    /**
     * code() and pkg() run from this initializer while the base class is still being constructed,
     * before any subclass field is assigned. They must therefore return values that don't depend
     * on such fields.
     */
    @Rule
    public Camera4gRule camera = new Camera4gRule(code(), pkg());
    /**
     * Declared after camera, so it is built with the rule that already exists.
     */
    protected final Remote4g remote = new Remote4g(camera);

    protected abstract String code();

    protected abstract String pkg();

    protected abstract Class<? extends Activity> settingsScreen();

    /** One of the package's own rows: {row, value text, option index, camera command}, and the option's text. */
    protected abstract int[] ownRow();

    /**
     * The text the row's value view must start with once the option is picked. The check is by
     * prefix, so trailing text on screen is allowed.
     */
    protected abstract String ownRowChoice();

    @Test
    public void theAlbumListsAndDownloadsTheCamerasClips() throws Exception {
        // The album row for this clip is found by the date and time text it shows, and that text
        // must match the strings used below.
        File clip = camera.file("CARDV/MOVIE/2024_0306_101500_001.MP4", 1709720100000L);
        MediaListActivity album = camera.openAlbum();
        assertTrue(StartApp.idleUntil(() -> Camera4gRule.albumRow(album, "2024/03/06 10:15") != null, 5000));

        Camera4gRule.choose(album, "2024/03/06 10:15");
        // Choosing the row first puts the album in choosing mode, where the download action works
        // on the checked rows.
        CameraRule.tap(album.findViewById(R.id.action_download));

        File videos = new File(MediaConfig.getInstance().getVideoPath());
        // Matches by suffix, since the saved name may carry a prefix. Exactly one match is
        // required, so a second copy in the folder fails the count.
        assertTrue(StartApp.idleUntil(() -> videos.list((d, n) -> n.endsWith(clip.getName())).length == 1, 5000));
    }

    @Test
    public void aSettingOfThePackagesOwnRowsIsChangedOnTheCamera() throws Exception {
        camera.connect();
        Activity screen = Robolectric.buildActivity(settingsScreen()).setup().get();
        int[] row = ownRow();

        // row[0] is the row to tap. row[2] serves both as the id looked up in the dialog that the
        // tap opens and as the value the camera must then store.
        CameraRule.tap(screen.findViewById(row[0]));
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(row[2])).setChecked(true);

        TextView value = screen.findViewById(row[1]);
        assertTrue(StartApp.idleUntil(() -> value.getText().toString().startsWith(ownRowChoice()), 5000));
        // Read straight from the camera's settings file under the key row[3], so this checks what
        // the camera kept, not only what the screen shows.
        assertEquals(String.valueOf(row[2]), camera.cameraSetting(String.valueOf(row[3])));
    }
}
