/*
 * Lets the user pick one of seven skins, marking the current one with a check mark. Tapping a skin
 * tile opens a preview panel and remembers the choice in pendingSkin. Apply, after a VIP check,
 * saves the skin through SkinKit, moves the check mark and calls updateSkin. Cancel and the first
 * Back press close the preview without applying anything.
 */
package com.quarero.carnet.m.main.app.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.base.Skin;
import com.quarero.carnet.m.main.lib.common.base.SkinKit;
import com.quarero.carnet.user.UserManage;
import com.umeng.analytics.MobclickAgent;

public class SkinActivity extends BaseActivity {
    private View checkMark0;
    private View checkMark1;
    private View checkMark2;
    private View checkMark3;
    private View checkMark4;
    private View checkMark5;
    private View checkMark6;
    private View previewPanel;
    private View previewBackground;
    private TextView skinNameText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);
        checkMark0 = findViewById(R.id.current_0);
        checkMark1 = findViewById(R.id.current_1);
        checkMark2 = findViewById(R.id.current_2);
        checkMark3 = findViewById(R.id.current_3);
        checkMark4 = findViewById(R.id.current_4);
        checkMark5 = findViewById(R.id.current_5);
        checkMark6 = findViewById(R.id.current_6);
        previewPanel = findViewById(R.id.skin_preview);
        previewBackground = findViewById(R.id.skin_bg);
        skinNameText = (TextView) findViewById(R.id.skin_name);
        previewPanel.setVisibility(View.GONE);

        // The stored skin index picks the visible check mark; an index outside 0 to 6 leaves none
        // shown.
        Skin curSkin = SkinKit.loadSkin(false);
        showSkinMark(curSkin.idx);
    }

    @SuppressWarnings("unused")
    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview and leaves the screen only when no preview is shown.
        if (previewPanel.getVisibility() == View.VISIBLE) {
            previewPanel.setVisibility(View.GONE);
        } else super.onBackPressed();
    }

    private void showSkinMark(int idx) {
        // All seven marks are hidden first, so at most one is visible after the switch below.
        checkMark0.setVisibility(View.INVISIBLE);
        checkMark1.setVisibility(View.INVISIBLE);
        checkMark2.setVisibility(View.INVISIBLE);
        checkMark3.setVisibility(View.INVISIBLE);
        checkMark4.setVisibility(View.INVISIBLE);
        checkMark5.setVisibility(View.INVISIBLE);
        checkMark6.setVisibility(View.INVISIBLE);
        switch (idx) {
            case 0: checkMark0.setVisibility(View.VISIBLE); break;
            case 1: checkMark1.setVisibility(View.VISIBLE); break;
            case 2: checkMark2.setVisibility(View.VISIBLE); break;
            case 3: checkMark3.setVisibility(View.VISIBLE); break;
            case 4: checkMark4.setVisibility(View.VISIBLE); break;
            case 5: checkMark5.setVisibility(View.VISIBLE); break;
            case 6: checkMark6.setVisibility(View.VISIBLE); break;
        }
    }

    @SuppressWarnings("unused")
    public void clickSkin(View v) {
        // Tapping a tile only previews it; nothing is saved until clickApply.
        int skIdx = skinIndexOf(v.getId());
        showPreview(skIdx);
    }

    @SuppressWarnings("unused")
    public void clickApply(View v) {
        MobclickAgent.onEvent(this, "setting_theme");
        // When checkVIP returns false nothing changes and the preview stays open. Otherwise the
        // panel closes, and a skin is saved and applied only if one is pending.
        if (UserManage.getInstance().checkVIP(this, "skin")) {
            previewPanel.setVisibility(View.GONE);
            if (pendingSkin != -1) {
                showSkinMark(pendingSkin);
                Skin skin = SkinKit.saveSkin(pendingSkin);
                updateSkin(skin);
            }
        }
    }

    @SuppressWarnings("unused")
    public void clickCancel(View v) {
        previewPanel.setVisibility(View.GONE);
        pendingSkin = -1;
    }

    /**
     * -1 means no skin is waiting to be applied. showPreview sets it and clickCancel clears it.
     */
    private int pendingSkin = -1;
    private void showPreview(int skIdx) {
        pendingSkin = skIdx;
        previewPanel.setVisibility(View.VISIBLE);
        Skin skin = SkinKit.getSkin(skIdx);
        previewBackground.setBackgroundResource(skin.homeRes);
        skinNameText.setText(skin.name);
    }

    private int skinIndexOf(int vid) {
        // Tiles skin_1 to skin_6 map to indexes 1 to 6, and any other view id returns 0.
        switch (vid) {
            case R.id.skin_1: return 1;
            case R.id.skin_2: return 2;
            case R.id.skin_3: return 3;
            case R.id.skin_4: return 4;
            case R.id.skin_5: return 5;
            case R.id.skin_6: return 6;
        }
        return 0;
    }
}
