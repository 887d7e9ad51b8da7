/*
 * Builds a bottom navigation bar entirely in code. Each addTab call creates a frame holding a
 * vertical icon-and-label item plus a hidden red dot, and gives every tab an equal share of the
 * width. The lists tabs, tabViews and redDots are filled together, so one index names the same tab
 * in all three. A click calls setCurrentItem, which records currentItem, redraws every tab through
 * updateTab and then notifies the listener. No tab is checked until setCurrentItem is first
 * called, because currentItem starts at -1.
 */
package com.quarero.carnet.m.main.app.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页底部导航栏: one icon and label per tab, the checked tab in its checked colour and pressed icon,
 * and a red dot per tab.
 */
public class CustomTabView extends LinearLayout {

    public interface OnTabCheckListener {
        void onTabSelected(View tabView, int position);
    }

    /**
     * Builder-style settings for one tab; each setter returns the same Tab. updateTab reads the
     * values at every redraw, so changing a Tab after addTab shows only at the next redraw.
     */
    public static class Tab {
        private String text;
        private int color;
        private int checkedColor;
        private int normalIcon;
        private int pressedIcon;

        public Tab setText(String text) {
            this.text = text;
            return this;
        }

        public Tab setColor(int color) {
            this.color = color;
            return this;
        }

        public Tab setCheckedColor(int checkedColor) {
            this.checkedColor = checkedColor;
            return this;
        }

        public Tab setNormalIcon(int normalIcon) {
            this.normalIcon = normalIcon;
            return this;
        }

        public Tab setPressedIcon(int pressedIcon) {
            this.pressedIcon = pressedIcon;
            return this;
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<View> tabViews = new ArrayList<>();
    private final List<View> redDots = new ArrayList<>();
    private OnTabCheckListener onTabCheckListener;
    /**
     * -1 means no tab is checked; updateTab compares each index with this value.
     */
    private int currentItem = -1;

    public CustomTabView(Context context) {
        this(context, null);
    }

    public CustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setOnTabCheckListener(OnTabCheckListener listener) {
        onTabCheckListener = listener;
    }

    public void addTab(Tab tab) {
        // The index is taken before the add, so the first tab is 0 and the second is 1. The click
        // listener below keeps this index.
        final int position = tabs.size();
        tabs.add(tab);
        FrameLayout frame = new FrameLayout(getContext());
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        int pad = dp(4);
        item.setPadding(0, pad, 0, pad);
        ImageView icon = new ImageView(getContext());
        item.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setGravity(Gravity.CENTER);
        item.addView(label);
        frame.addView(item, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        View dot = new View(getContext());
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackground(red);
        dot.setVisibility(GONE);
        // The 8 dp dot is centred at the top and then moved 14 dp right and 4 dp down, which puts
        // it near the top right corner of the 24 dp icon.
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        dotParams.leftMargin = dp(14);
        dotParams.topMargin = dp(4);
        frame.addView(dot, dotParams);
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        // A width of 0 with weight 1 splits the bar equally among the tabs.
        addView(frame, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabViews.add(frame);
        redDots.add(dot);
        // setCurrentItem rejects indexes that have not been added yet, so a new tab is always
        // drawn unchecked here.
        updateTab(position);
    }

    /**
     * Checks the tab at position and tells the listener; a position outside the tabs is ignored.
     */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        // Choosing the tab that is already checked still redraws every tab and notifies the
        // listener again.
        currentItem = position;
        setEveryView();
        if (onTabCheckListener != null) {
            onTabCheckListener.onTabSelected(tabViews.get(position), position);
        }
    }

    public void updateRedDot(int position, boolean show) {
        // An index without a tab is ignored, as in setCurrentItem.
        if (position >= 0 && position < redDots.size()) {
            redDots.get(position).setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Redraws every tab in its checked or normal state.
     */
    public void setEveryView() {
        for (int i = 0; i < tabs.size(); i++) {
            updateTab(i);
        }
    }

    private void updateTab(int position) {
        Tab tab = tabs.get(position);
        // Relies on the view tree built in addTab: child 0 of the frame is the item, and in the
        // item child 0 is the icon and child 1 is the label.
        LinearLayout item = (LinearLayout) ((FrameLayout) tabViews.get(position)).getChildAt(0);
        boolean checked = position == currentItem;
        ((ImageView) item.getChildAt(0)).setImageResource(checked ? tab.pressedIcon : tab.normalIcon);
        TextView label = (TextView) item.getChildAt(1);
        label.setText(tab.text);
        label.setTextColor(checked ? tab.checkedColor : tab.color);
    }

    private int dp(int value) {
        // Adds 0.5 before the int cast truncates, which rounds to the nearest pixel. For example,
        // 4 dp at density 2.625 is 10.5, then 11.0, giving 11 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
