/*
 * Checks how the Player singleton steps its index over a three-song list. previous from index 0
 * wraps to 2, and nextPlay from 2 wraps to 0. In SINGLE_CYCLE mode, next stays on the same index,
 * while nextPlay still moves on.
 */
package com.quarero.app.vt.qqmusic;

import static org.junit.Assert.assertEquals;

import com.quarero.app.vt.qqmusic.constant.Constant;
import com.quarero.app.vt.qqmusic.enums.PlayModeEnum;
import com.quarero.app.vt.qqmusic.player.Player;
import com.quarero.standin.qqmusic.QQMusicApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {

    @After
    public void tearDown() {
        // Play mode and Player are static, shared state, so both are reset to keep later tests
        // unaffected.
        Constant.playModeEnum = PlayModeEnum.ORDER;
        Player.getInstance().cleanData();
    }

    @Test
    public void skippingWrapsAroundTheListAndAFinishedSongRepeatsOnlyInSingleCycle() {
        QQMusicApp.clear();
        for (String id : new String[]{"a", "b", "c"}) {
            // Each id doubles as the song name; the four zero bytes are only filler audio.
            QQMusicApp.add("LOCAL_MUSIC", id, id, null, new byte[4]);
        }
        Player player = Player.getInstance();
        player.setPlayData(QQMusicApp.list("LOCAL_MUSIC"));
        // Set directly so the wrap starts from the first song.
        player.playIndex = 0;
        player.previous(RuntimeEnvironment.getApplication());
        // Index 0 minus one wraps to 2, the last of three songs.
        assertEquals(2, player.playIndex);
        player.nextPlay(RuntimeEnvironment.getApplication());
        // Index 2 plus one wraps back to 0.
        assertEquals(0, player.playIndex);

        Constant.playModeEnum = PlayModeEnum.SINGLE_CYCLE;
        player.next();
        // In single-cycle mode, next keeps index 0.
        assertEquals(0, player.playIndex);
        player.nextPlay(RuntimeEnvironment.getApplication());
        // nextPlay moves from 0 to 1 even in single-cycle mode.
        assertEquals(1, player.playIndex);
    }
}
