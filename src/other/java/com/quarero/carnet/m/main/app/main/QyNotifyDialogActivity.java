/*
 * Dialog-styled activity with two exits. The close icon finishes it. The main button starts
 * EmptyQyNotifyActivity and then finishes. The back key is swallowed.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quarero.app.main.main.R;

public class QyNotifyDialogActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_qy_notify_dialog);
        ImageView titleClose = (ImageView) findViewById(R.id.dialog_title_close);
        Button button1 = (Button) findViewById(R.id.dialog_button1);

        titleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start means this dialog is not left behind the activity it
                // launched.
                Intent intent = new Intent (QyNotifyDialogActivity.this, EmptyQyNotifyActivity.class);
                startActivity (intent);
                finish();
            }
        });

    }

    /**
     * The empty body makes the back key do nothing, so only the two controls close the dialog.
     */
    @Override
    public void onBackPressed() {

    }
}
