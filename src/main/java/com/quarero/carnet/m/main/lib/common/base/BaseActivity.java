/*
 * An abstract activity base that applies the current skin each time a layout is set, unless an
 * explicit status bar color was given. The skin sets the status bar color, light or dark status
 * bar content, the title background, and the tint of a fixed list of title and checking-mode
 * views. It also owns one loading dialog, created on first show and reused after that. Every show,
 * update and hide call is posted to the UI thread and does nothing once the activity is finishing.
 */
package com.quarero.carnet.m.main.lib.common.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.lib.main.common.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mContext = this;
    /**
     * True from onCreate until onDestroy.
     */
    protected boolean alive;
    private TimaLoadingDialog loadingDialog;
    /**
     * Null means the status bar follows the skin. Once the two-argument setContentView stores a
     * color, it stays set, so later single-argument calls reuse that color instead of the skin.
     */
    private Integer statusColor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;
    }

    @Override
    protected void onDestroy() {
        alive = false;
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be inflated first because updateSkin finds the title views by id. Before
        // inflation, those lookups would return null and only the status bar would change.
        super.setContentView(layoutResID);
        if (null == statusColor) {
            updateSkin(SkinKit.loadSkin());
        } else {
            StatusBarCompat.setStatusBarColor(this, statusColor);
        }

    }

    public void setContentView(int layoutResID, Integer statusBarColor) {
        // The color is stored before delegating so the overridden setContentView sees it. Passing
        // null falls back to the skin.
        statusColor = statusBarColor;
        setContentView(layoutResID);
    }

    public void setStatusBarColor(int statusBarColor) {
        StatusBarCompat.setStatusBarColor(this, statusBarColor);
    }

    /**
     * Public so a caller can reapply a newly chosen skin to a screen already shown. Any id missing
     * from the current layout is skipped. Light skins give black text and untinted images; all
     * others give white text and a white image filter.
     */
    public void updateSkin(Skin skin) {
        StatusBarCompat.setStatusBarColor(this, skin.status);
        StatusBarCompat.setLightStatusBar(getWindow(), skin.light);
        View bg = findViewById(R.id.base_title_bg);
        if (bg != null) {
            bg.setBackgroundResource(skin.topRes);
        }
        applySkinToView(skin, R.id.base_title_back);
        applySkinToView(skin, R.id.base_title);
        applySkinToView(skin, R.id.base_title_button);
        applySkinToView(skin, R.id.base_title_image);

        applySkinToView(skin, R.id.btn_checking_all);
        applySkinToView(skin, R.id.btn_unchecking_all);
        applySkinToView(skin, R.id.btn_exit_checking);
        applySkinToView(skin, R.id.btn_enter_checking);
        applySkinToView(skin, R.id.btn_title_close);
    }

    // 设置指定View的皮肤颜色
    private void applySkinToView(Skin skin, int id) {
        // Views that are neither a TextView nor an ImageView are left unchanged. A Button is a
        // TextView, so it gets a text color.
        View v = findViewById(id);
        if (v != null) {
            if (v instanceof TextView) {
                applyTextSkin(skin, (TextView) v);
            } else if (v instanceof ImageView) {
                applyImageSkin(skin, (ImageView) v);
            }
        }
    }

    // 设置图片颜色滤镜
    private void applyImageSkin(Skin skin, ImageView iv) {
        if (iv != null) {
            if (skin.light) {
                // Clearing the filter restores the drawable's own colors on light skins.
                iv.clearColorFilter();
            } else {
                iv.setColorFilter(Color.WHITE);
            }
        }
    }

    // 设置文本颜色
    private void applyTextSkin(Skin skin, TextView tv) {
        if (tv != null) {
            if (skin.light) {
                tv.setTextColor(Color.BLACK);
            } else {
                tv.setTextColor(Color.WHITE);
            }
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * runOnUiThread lets background threads call this. The dialog is built once, and later calls
     * only replace the message and show it again.
     */
    protected void showLoadingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!BaseActivity.this.isFinishing()) {
                    if (loadingDialog == null) {
                        loadingDialog = new TimaLoadingDialog(BaseActivity.this, null);
                    }
                    loadingDialog.setMsg(msg);
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Only changes the text of a dialog that already exists. It does not create or show one, so it
     * has no effect before the first showLoadingDialog.
     */
    protected void updateLoadingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!BaseActivity.this.isFinishing() && loadingDialog != null) {
                    loadingDialog.setMsg(msg);
                }
            }
        });
    }

    protected void updateLoadingDialog(final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!BaseActivity.this.isFinishing() && loadingDialog != null) {
                    loadingDialog.setMsg(msgId);
                }
            }
        });
    }

    protected void showLoadingDialog(final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!BaseActivity.this.isFinishing()) {
                    if (loadingDialog == null) {
                        loadingDialog = new TimaLoadingDialog(BaseActivity.this, null);
                    }
                    loadingDialog.setMsg(msgId);
                    loadingDialog.show();
                }
            }
        });
    }

    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The instance is kept after dismissal so the next show reuses it. The isShowing
                // check skips dismissing a dialog that is not on screen.
                if (!BaseActivity.this.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
