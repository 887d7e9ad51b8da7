/*
 * Lets the user choose one of six app skins and marks the current choice. onCreate fills two
 * parallel lists, indicator views and skin names, with index i of each belonging to button
 * skin_i+1. It then shows the indicator for the skin saved in SkinPreference. clickSkin moves the
 * indicator and either restores the default theme for an empty name or loads the named skin
 * through SkinCompatManager, showing a success or failure toast.
 */
package com.quarero.carnet.m.main.app.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import java.util.ArrayList;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

public class SkinActivity extends BaseActivity {

    /**
     * Kept in the same order as skinNames, so updateIndicator can use one index for both.
     */
    private ArrayList<View> indicatorViews = new ArrayList<>();
    public ArrayList<String> skinNames = new ArrayList<>();

    /**
     * Shows only the indicator at the skin's index and hides the other five.
     */
    private void updateIndicator(String currentSkinName) {
        int index = skinIndex(currentSkinName);
        for (int i = 0; i < indicatorViews.size(); ++i) {
            View view = indicatorViews.get(i);
            view.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // Unknown skin names fall back to index 1, the default (empty) skin
    private int skinIndex(String skinName) {
        return skinNames.contains(skinName) ? skinNames.indexOf(skinName) : 1;
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    public void clickSkin(View view) {
        // Stays null if the view id matches none of the six buttons. skinIndex then returns 1, and
        // TextUtils.isEmpty treats null as empty, so the default theme is restored.
        String name = null;
        switch (view.getId()) {
            case R.id.skin_1:
                name = skinNames.get(0);
                break;
            case R.id.skin_2:
                name = skinNames.get(1);
                break;
            case R.id.skin_3:
                name = skinNames.get(2);
                break;
            case R.id.skin_4:
                name = skinNames.get(3);
                break;
            case R.id.skin_5:
                name = skinNames.get(4);
                break;
            case R.id.skin_6:
                name = skinNames.get(5);
                break;
        }
        updateIndicator(name);
        // Index 1 holds the empty name, which stands for the default theme and is restored
        // directly rather than loaded.
        if (TextUtils.isEmpty(name)) {
            SkinCompatManager.getInstance().restoreDefaultTheme();
        } else {
            SkinCompatManager.getInstance().loadSkin(name, new SkinCompatManager.SkinLoaderListener() {
                @Override
                public void onStart() {
                    LogUtils.e("sdf","sdfdsf 0");
                }

                @Override
                public void onSuccess() {
                    ToastUtil.showToast(mContext,"主题设置成功");
                }

                @Override
                public void onFailed(String errMsg) {
                    ToastUtil.showToast(mContext,"主题设置失败");
                }
            }, 2);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin);

        // These indicators must be added in the same order as the names below, and both lists must
        // be full before updateIndicator runs.
        indicatorViews.add(findViewById(R.id.current_1));
        indicatorViews.add(findViewById(R.id.current_2));
        indicatorViews.add(findViewById(R.id.current_3));
        indicatorViews.add(findViewById(R.id.current_4));
        indicatorViews.add(findViewById(R.id.current_5));
        indicatorViews.add(findViewById(R.id.current_6));

        skinNames.add("blue");
        skinNames.add("");
        skinNames.add("green");
        skinNames.add("pink");
        skinNames.add("gray");
        skinNames.add("purple");

        // Marks the skin already in use when the screen opens.
        updateIndicator(SkinPreference.getInstance().getSkinName());
    }
}
