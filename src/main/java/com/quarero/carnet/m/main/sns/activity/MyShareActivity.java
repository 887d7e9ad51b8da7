/*
 * Sets the activity_my_share layout, then builds a topics fragment with no arguments and places it
 * into that layout's content_fl container through a fragment transaction.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.sns.fragment.MyTopicsFragment;

/**
 * Hosts a MyTopicsFragment in content_fl, built with the no-argument constructor, unlike
 * OtherShareActivity's newInstance(true, userId).
 */
public class MyShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the transaction because content_fl, used below, is an id in
        // this layout.
        setContentView(R.layout.activity_my_share);

        MyTopicsFragment fragment = new MyTopicsFragment();

        FragmentTransaction fgm = getSupportFragmentManager().a();
        fgm.b(R.id.content_fl,fragment);
        fgm.c();

    }
}
