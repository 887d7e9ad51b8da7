/*
 * Edits the name and number saved for one numbered call slot. onCreate reads the slot order, name
 * and number from the launching Intent, or takes the order from a Small Uri when one is present.
 * initViews then wires the buttons and shows a ContactsFragment in edit mode. The finish button
 * stores the fragment's CallSetInfo through CallSetStorage and returns RESULT_OK.
 */
package com.quarero.app.vt.phone;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.vt.phone.bean.CallSetInfo;
import com.quarero.app.vt.phone.data.CallSetStorage;
import com.quarero.carnet.m.main.lib.common.base.VtBaseActivity;

import com.quarero.carnet.m.main.fake.Small;

public class ContactSelectActivity extends VtBaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private TextView finishView;
    private ContactsFragment callSetFragment;

    /**
     * Slot index, used both as the storage key and in the title; it defaults to 0 when the Intent
     * has no "order" extra.
     */
    private int callOrder;
    /**
     * Initial values passed to the fragment; they are refreshed from the fragment before each
     * rebuild.
     */
    private String callSetName;
    private String callSetNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);

        backButton = (ImageView) findViewById(R.id.ivBackMsg);
        titleView = (TextView) findViewById(R.id.tvTitleMsg);
        finishView = (TextView) findViewById(R.id.tvFinish);
        //取出参数
        Intent intent = getIntent();
        callOrder = intent.getIntExtra("order", 0);
        callSetName = intent.getStringExtra("call_set_name");
        callSetNumber = intent.getStringExtra("call_set_number");

        //如果Small框架跳转过来
        Uri uri = Small.getUri(this);
        if (uri != null) {
            // A Uri overrides the extra; a missing or non-numeric "order" parameter makes parseInt
            // throw.
            callOrder = Integer.parseInt(uri.getQueryParameter("order"));
        }

        initViews();
    }

    private void initViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setText(String.format(getString(R.string.number), callOrder));

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callSetFragment is always set here, because initViews shows the fragment before
                // any click can arrive.
                CallSetInfo info = callSetFragment.getCallSetInfo();
                CallSetStorage.saveCallSet(callOrder, info.personName, info.number);

                // The result Intent carries no extras, so the entry only reaches CallSetStorage.
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });

        showCallSetFragment();
    }

    private void showCallSetFragment() {
        callSetFragment = new ContactsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("edit_mode", true);
        arguments.putString("call_set_name", callSetName);
        arguments.putString("call_set_number", callSetNumber);
        callSetFragment.setArguments(arguments);
        // replace() removes any earlier fragment in flContainer, so repeated calls leave only one
        // fragment showing.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, callSetFragment).commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Copying the fragment's current values first lets the rebuilt fragment keep the user's
        // edits instead of the launch values.
        if (callSetFragment != null) {
            CallSetInfo current = callSetFragment.getCallSetInfo();
            callSetName = current.personName;
            callSetNumber = current.number;
        }
        // Both orientations rebuild the fragment the same way; any other orientation value keeps
        // the current fragment.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showCallSetFragment();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showCallSetFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
