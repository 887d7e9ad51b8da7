package com.quarero.carnet.m.main.sns.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;

/**
 * Base of the oldest forum's account screens: initViews finds the title bar of the content view
 * (back_rl, title, right_text); the back area closes the screen unless the screen handles it.
 */
public abstract class BaseActivity extends Activity {
    protected View backView;
    protected View backLayout;
    protected TextView titleView;
    protected TextView rightView;

    public void initViews() {
        backView = findViewById(R.id.back_rl);
        backLayout = backView;
        titleView = (TextView) findViewById(R.id.title);
        rightView = (TextView) findViewById(R.id.right_text);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
