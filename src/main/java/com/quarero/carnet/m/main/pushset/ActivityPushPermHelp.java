/*
 * Shows one title and description pair chosen from the key_type extra, with a button that only
 * closes the screen.
 */
package com.quarero.carnet.m.main.pushset;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;

/**
 * Shown over a phone maker's settings page that ActivityPushPermSet opened: says what to switch on
 * there. key_type: 2 notifications (OPPO), 3 auto start (Samsung), 4 Huawei mobile services.
 */
public class ActivityPushPermHelp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_perm_help);
        TextView title = findViewById(R.id.tvTitle);
        TextView describe = findViewById(R.id.tvDescribe);
        // A missing extra reads as 0. Case 3 has no branch of its own: 3, 0 and every other number
        // fall to the default auto start text, so only 2 and 4 pick other strings.
        switch (getIntent().getIntExtra("key_type", 0)) {
            case 2:
                title.setText(R.string.notification);
                describe.setText(R.string.notification_describe);
                break;
            case 4:
                title.setText(R.string.huawei_mobile_service);
                describe.setText(R.string.huawei_mobile_service_describe);
                break;
            default:
                title.setText(R.string.auto_start);
                describe.setText(R.string.auto_start_describe);
                break;
        }
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only closes this screen; no result is sent back.
                finish();
            }
        });
    }
}
