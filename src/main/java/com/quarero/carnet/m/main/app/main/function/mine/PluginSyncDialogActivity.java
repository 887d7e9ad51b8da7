/*
 * Shows a dialog-styled screen with two buttons: the title's close button just finishes it, while
 * dialog_button1 opens the "login/main" route through Small and then finishes, so going back from
 * the login screen does not return here.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.fake.Small;

/**
 * Asks a signed-out user to sign in so that the bound devices are kept with the account; after a
 * sign-in MainHelper syncs them. Close only dismisses it.
 */
public class PluginSyncDialogActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_sync_dialog);
        findViewById(R.id.dialog_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.dialog_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is passed as the context for the route, and finish runs right
                // after without waiting for the sign-in to end.
                Small.openUri("login/main", PluginSyncDialogActivity.this);
                finish();
            }
        });
    }
}
