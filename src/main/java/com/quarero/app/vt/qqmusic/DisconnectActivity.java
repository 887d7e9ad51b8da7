/*
 * Shows the disconnect layout; its confirm click handler sets Player.isMusicPage to true and
 * closes the screen, so a MainActivity that resumes afterwards finishes as well.
 */
package com.quarero.app.vt.qqmusic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quarero.app.vt.qqmusic.player.Player;
import com.quarero.lib.qqmusic.R;

public class DisconnectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disconnect);
    }

    public void confirm(View v) {
        Player.getInstance().isMusicPage = true;
        finish();
    }

}
