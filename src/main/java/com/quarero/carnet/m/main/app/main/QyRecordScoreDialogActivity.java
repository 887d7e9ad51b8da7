/*
 * Shows a dialog reporting a score taken from the launching Intent, with a button that opens a URL
 * from the same Intent. The URL is percent-encoded in UTF-8 and put into an "h5/main?url=" route,
 * which Small.openUri opens using the activity as host context. Close or button finishes the
 * dialog, and back is ignored.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QyRecordScoreDialogActivity extends Activity {

    /**
     * Intent extra keys that callers use to pass the score text and the target URL.
     */
    public static String KEY_SCORE = "key_score";
    public static String KEY_URL = "key_url";

    private Context hostContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qy_record_score_dialog);

        TextView message = findViewById(R.id.dialog_message);
        ImageView close = findViewById(R.id.dialog_title_close);
        Button btn = findViewById(R.id.dialog_button1);

        // The activity stores itself as the host context, which getHostContext returns to the
        // click listener.
        hostContext = this;

        Intent intent = getIntent();
        String score = intent.getStringExtra(KEY_SCORE);
        final String url = intent.getStringExtra(KEY_URL);

        // The score string fills the format placeholder in record_success_to_score.
        message.setText(String.format(getString(R.string.record_success_to_score), score));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The URL is encoded so any '&', '?' or '=' in it stay inside the url
                    // parameter. The dialog still finishes if encoding throws.
                    Small.openUri("h5/main?url=" + URLEncoder.encode(url, "utf-8"), getHostContext(QyRecordScoreDialogActivity.this));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    public static Context getHostContext(QyRecordScoreDialogActivity act) {
        return act.hostContext;
    }

    @Override
    public void onBackPressed() {}
}
