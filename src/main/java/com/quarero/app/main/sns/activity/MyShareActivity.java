/*
 * Hosts one MyShareFragment in the content container. The fragment gets no arguments, so it lists
 * the signed-in user's own shares.
 */
package com.quarero.app.main.sns.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.quarero.app.main.sns.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

public class MyShareActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share);
        // Uses the fragment's default arguments. commitAllowingStateLoss avoids an exception if
        // the state is already saved.
        MyShareFragment myShareFragment = new MyShareFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fl, myShareFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Ignores the clicked view and just closes the screen.
     */
    public void clickBack(View view){
        finish();
    }
}
