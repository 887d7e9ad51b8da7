/*
 * Shows a blocking notice dialog whose only exits are the close icon and the confirm button.
 * Confirm opens EmptyQyNotifyActivity and closes the dialog, close just finishes it, and the empty
 * onBackPressed stops the back key from dismissing it.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.quarero.carnet.m.main.R;

public class QyNotifyDialogActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qy_notify_dialog);
        ImageView close = findViewById(R.id.dialog_title_close);
        Button confirm = findViewById(R.id.dialog_button1);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QyNotifyDialogActivity.this, EmptyQyNotifyActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {}
}
