/*
 * A plain host activity calls TimaPlayerActivity.play with two items and next/previous turned on.
 * Robolectric only records the start, so the test builds the player from that recorded intent. It
 * checks the title of the first item, clicks next for the second, then calls stop with the host
 * and expects the player to finish.
 */
package com.quarero.lib.ijkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The play-list player: it plays the list's item, steps to the next, and closes when told to stop. */
@RunWith(RobolectricTestRunner.class)
public class TimaPlayerActivityTest {

    @Test
    public void playsTheListStepsToTheNextAndStops() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TimaPlayerActivity.Config config = TimaPlayerActivity.newConfig();
        // The click on the next button below relies on this being on.
        config.enablePreNext = true;
        TimaPlayerActivity.PlayList list = new TimaPlayerActivity.PlayList();
        list.add(new TimaPlayerActivity.PlayItem("http://127.0.0.1:18080/files/a.mp4", "第一段"));
        list.add(new TimaPlayerActivity.PlayItem("http://127.0.0.1:18080/files/b.mp4", "第二段"));
        TimaPlayerActivity.play(host, config, list);
        // play only records a start on the host; the intent is taken from it and used to build the
        // player.
        Activity player = Robolectric.buildActivity(TimaPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView title = player.findViewById(R.id.app_video_title);
        assertEquals("第一段", title.getText().toString());

        player.findViewById(R.id.app_video_next).performClick();
        assertEquals("第二段", title.getText().toString());

        TimaPlayerActivity.stop(host);
        // stop is given the host, not the player, and the player then has up to 2000 to begin
        // finishing.
        assertTrue(StartApp.idleUntil(player::isFinishing, 2000));
    }
}
