/*
 * Dialog-styled activity that shows a success message with the score from EXTRA_SCORE inserted
 * into the record_success_to_score format. Its button opens EXTRA_URL through Small's h5/main
 * route and finishes. The close icon just finishes, and the back key is swallowed.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.wequick.small.Small;

public class QyRecordScoreDialogActivity extends Activity {

    /**
     * Callers put the score and the URL under these extra keys.
     */
    public static String EXTRA_SCORE = "key_score";
    public static String EXTRA_URL = "key_url";
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_qy_record_score_dialog);
        TextView messageText = (TextView) findViewById(R.id.dialog_message);
        ImageView titleClose = (ImageView) findViewById(R.id.dialog_title_close);
        Button button1 = (Button) findViewById(R.id.dialog_button1);

        context = this;
        Intent intent = getIntent ();
        String score = intent.getStringExtra (EXTRA_SCORE);
        // Final so the click listener can capture it. URLEncoder.encode needs a non-null string,
        // so callers must supply this extra.
        final String url = intent.getStringExtra (EXTRA_URL);

        messageText.setText (String.format (getString (R.string.record_success_to_score), score));
        titleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The URL is encoded so that its own ? and & characters stay inside the url
                    // parameter of the h5/main route.
                    Small.openUri("h5/main?url="+ URLEncoder.encode(url, "utf-8"), context);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

    }

    /**
     * The empty body makes the back key do nothing; only the close icon or the button ends the
     * dialog.
     */
    @Override
    public void onBackPressed() {

    }
}
