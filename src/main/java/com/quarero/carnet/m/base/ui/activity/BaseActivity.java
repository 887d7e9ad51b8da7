package com.quarero.carnet.m.base.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;

/**
 * The older screens' base with the whole title bar: a title given as text, a back button that
 * calls onClickLeftBtn, and a right button (base_title_right) that calls onClickRightBtn.
 */
public abstract class BaseActivity extends com.quarero.carnet.m.common.ui.base.BaseActivity {
    protected Button btnRight;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        btnRight = (Button) findViewById(R.id.base_title_right);
    }

    protected void setTopbarTitle(String title) {
        ((TextView) findViewById(R.id.base_title)).setText(title);
    }

    @Override
    protected void showLeftButton() {
        super.showLeftButton();
        findViewById(R.id.base_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeftBtn();
            }
        });
    }

    protected void onClickLeftBtn() {
        finish();
    }

    protected void showRightButton(int textId) {
        btnRight.setText(textId);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRightBtn();
            }
        });
    }

    protected void onClickRightBtn() {
    }

    /** The screens that listen to their own views start from here. */
    public void onClick(View v) {
    }
}
