/*
 * Screen-less entry activity. It reads the plugin code from the launch intent, stores it in
 * DRApplication with an application-lifetime context, runs the subclass's init(), and finishes at
 * once. RESULT_OK is set only when the intent asks for init only; back presses are ignored.
 */
package com.quarero.app.common.dr;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.lib.dr.res.DRApplication;

public abstract class DrBaseActivity extends Activity {

    public abstract void init();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = Small.getCode(getIntent());
        DRApplication.code(code, ContextForever.get());
        init();
        if (Small.getOnlyInit(getIntent())) {
            setResult(RESULT_OK);
        }
        finish();
    }


    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
