/*
 * A base for sheet-like screens. onCreate sets the shared layout and makes the blank area finish
 * the page. It then applies the subclass weight, sets the title and inflates the subclass content
 * into its container. Only after all that does it call onBottomStyleOnCreate. Subclasses supply
 * the four abstract values and do their setup in that hook rather than in onCreate.
 */
package com.quarero.app.main.sns2.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

/**
 * A page that rises from the bottom: a title over the subclass's content fills the lower part of
 * the screen, weighted by getBottomStyleGroupWeight against a blank area of weight 1 above it;
 * a tap on the blank area closes the page.
 */
public abstract class BottomStyleActivity extends BaseActivity {

    protected TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_bottom_style);
        findViewById(R.id.bottomStyleBlank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View group = findViewById(R.id.bottomStyleGroup);
        // The cast needs bottomStyleGroup to sit directly in a LinearLayout. Assigning the params
        // back requests a new layout, so the changed weight takes effect.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group.getLayoutParams();
        params.weight = getBottomStyleGroupWeight();
        group.setLayoutParams(params);
        title = findViewById(R.id.bottomStyleTitle);
        title.setText(getBottomStyleTitle());
        // attachToRoot is true, so the subclass views are added straight into bottomStyleContent
        // and the return value is not needed.
        getLayoutInflater().inflate(getBottomStyleContentView(), (ViewGroup) findViewById(R.id.bottomStyleContent), true);
        onBottomStyleOnCreate(savedInstanceState);
    }

    /**
     * Runs once the content view is in place, so its views can be looked up.
     */
    public abstract void onBottomStyleOnCreate(@Nullable Bundle savedInstanceState);

    public abstract int getBottomStyleContentView();

    public abstract String getBottomStyleTitle();

    /**
     * The weight is measured against the blank area's weight of 1, so returning 2 gives the group
     * two thirds of the split height.
     */
    public abstract int getBottomStyleGroupWeight();
}
