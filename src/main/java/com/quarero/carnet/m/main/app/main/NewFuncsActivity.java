/*
 * Screen built from the activity_new_funcs layout. It has two public handlers with the
 * View-parameter signature Android uses for onClick attributes named in a layout: one opens
 * TraceActivity, and one acts as the back key.
 */
package com.quarero.carnet.m.main.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class NewFuncsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_funcs);
    }

    public void clickGPSTrack(View view) {
        startActivity(new Intent(this, TraceActivity.class));
        // The analytics event is logged after TraceActivity is started, under the key
        // fresh_footprint.
        MobclickAgent.onEvent(this, "fresh_footprint");
    }

    public void clickBack(View view) {
        onBackPressed();
    }
}
