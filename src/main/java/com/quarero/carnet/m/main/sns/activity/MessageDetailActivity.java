/*
 * Shows one message text, passed as the messageDetail string extra, under a titled bar with a left
 * button. initView sets the layout, finds the text view, then calls showMessage, which needs
 * messageText already assigned.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quarero.carnet.m.common.ui.base.BaseActivity;
import com.quarero.carnet.m.main.R;

/**
 * <消息详情>
 */
public class MessageDetailActivity extends BaseActivity {

    TextView messageText;
    /**
     * Sets the text straight from the extra, so the view shows exactly what the caller sent.
     */
    private void showMessage() {
        Intent intent = getIntent();
        String message = intent.getStringExtra("messageDetail");
        messageText.setText(message);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sns_msg_detail);
        initTitleBar();
        setTopbarTitle(R.string.sns_message_detail);
        showLeftButton();

        messageText = (TextView) findViewById(R.id.tv_msg_detail);
        showMessage();
    }


}
