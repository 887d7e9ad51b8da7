package com.quarero.app.vt.qqmusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quarero.app.vt.qqmusic.connect.QQConnectManager;
import com.quarero.app.vt.qqmusic.player.PlayerService;

public class AgencyActivity extends Activity {

    private final String PLAYER_TAG = "PlayerServiceTag";

    private final String TAG = "AgencyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(PLAYER_TAG, TAG + " onCreate");

        // Not yet connected: start the player service, launch QQ Music and connect. Already
        // connected: open QQMusicMainActivity. Either way this screen finishes at once.
        if (!QQConnectManager.getInstance().isConnect) {
            startService(new Intent(this, PlayerService.class));
            QQConnectManager.getInstance().startQQMusic(this);
            QQConnectManager.getInstance().connectQQ(this);
        } else {
            startActivity(new Intent(this, QQMusicMainActivity.class));
        }

        finish();
    }

}
