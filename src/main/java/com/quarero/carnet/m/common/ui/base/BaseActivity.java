package com.quarero.carnet.m.common.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;

/**
 * Base of the older screens: onCreate hands over to initView, which sets the content view and
 * then the title bar (base_title_back, base_title) of that layout.
 */
public abstract class BaseActivity extends com.quarero.carnet.m.main.lib.common.base.BaseActivity {

    private View backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
    }

    protected abstract void initView(Bundle savedInstanceState);

    /** Looks up the title bar of the content view set by initView. */
    protected void initTitleBar() {
        backButton = findViewById(R.id.base_title_back);
        titleView = findViewById(R.id.base_title);
    }

    protected void setTopbarTitle(int titleId) {
        titleView.setText(titleId);
    }

    /** Shows the back button, which closes the screen. */
    protected void showLeftButton() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
