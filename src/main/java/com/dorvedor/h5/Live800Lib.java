/*
 * Collects options for the chat screen and launches Live800ChattingActivity with them as intent
 * extras. Live800Lib.url(...) starts a Builder, chained calls set options, and ready() copies them
 * into a new Live800Lib through its private setters. startService then writes each value under the
 * activity's keys. The statusBar names map onto the activity's navigation bar settings, and the
 * defaults match the activity's own field defaults.
 */
package com.dorvedor.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

public class Live800Lib {
    private String url;
    private boolean fullScreen = false;
    private boolean statusBarEnable = true;
    private boolean statusBarServiceButtonEnable = false;
    private int statusBarColor = Color.parseColor("#008577");
    private int statusBarTitleColor = Color.WHITE;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * With the setters private, values other than the defaults can only arrive through
     * Builder.ready().
     */
    public Live800Lib() {
    }

    private void setUrl(String url) {
        this.url = url;
    }

    private void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    private void setStatusBarEnable(boolean statusBarEnable) {
        this.statusBarEnable = statusBarEnable;
    }

    private void setStatusBarServiceButtonEnable(boolean statusBarServiceButtonEnable) {
        this.statusBarServiceButtonEnable = statusBarServiceButtonEnable;
    }

    private void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    private void setStatusBarTitleColor(int statusBarTitleColor) {
        this.statusBarTitleColor = statusBarTitleColor;
    }

    private void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * statusBarEnable goes under the navigation bar key, statusBarServiceButtonEnable under the
     * switch button key, and both colors under the navigation bar color keys. Each call starts a
     * new activity instance.
     */
    public void startService(Activity activity) {
        Intent intent = new Intent(activity, Live800ChattingActivity.class);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_URL, url);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_IS_FULL_SCREEN_ACTIVITY, fullScreen);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_IS_NAV_BAR_ENABLE, statusBarEnable);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_IS_SWITCH_BTN_ENABLE, statusBarServiceButtonEnable);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_NAV_BAR_COLOR, statusBarColor);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_NAV_BAR_TITLE_COLOR, statusBarTitleColor);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_SCREEN_ORIENTATION, screenOrientation);
        activity.startActivity(intent);
    }

    public static Builder url(String url) {
        return new Builder(url);
    }

    public static String getVersionName() {
        return "2.2.230518";
    }


    public static class Builder {

        private String url;
        private boolean fullScreen = false;
        private boolean statusBarEnable = true;
        private boolean statusBarServiceButtonEnable = false;
        private int statusBarColor = Color.parseColor("#008577");
        private int statusBarTitleColor = Color.WHITE;
        private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        private Builder(String url) {
            this.url = url;
        }

        public Builder fullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        /**
         * Each call builds a separate instance from the current builder values, so one builder can
         * produce several configurations.
         */
        public Live800Lib ready() {
            Live800Lib live800Lib = new Live800Lib();
            live800Lib.setUrl(url);
            live800Lib.setFullScreen(fullScreen);
            live800Lib.setStatusBarEnable(statusBarEnable);
            live800Lib.setStatusBarServiceButtonEnable(statusBarServiceButtonEnable);
            live800Lib.setStatusBarColor(statusBarColor);
            live800Lib.setStatusBarTitleColor(statusBarTitleColor);
            live800Lib.setScreenOrientation(screenOrientation);
            return live800Lib;
        }

        /**
         * Expects an ActivityInfo orientation constant; the activity passes it straight to
         * setRequestedOrientation.
         */
        public Builder screenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        /**
         * Color.parseColor runs at once and throws IllegalArgumentException for an unknown string,
         * so a bad color fails here rather than at launch.
         */
        public Builder statusBarColor(String statusBarColorStr) {
            this.statusBarColor = Color.parseColor(statusBarColorStr);
            return this;
        }

        public Builder statusBarEnable(boolean statusBarEnable) {
            this.statusBarEnable = statusBarEnable;
            return this;
        }

        public Builder statusBarServiceButtonEnable(boolean statusBarServiceButtonEnable) {
            this.statusBarServiceButtonEnable = statusBarServiceButtonEnable;
            return this;
        }

        public Builder statusBarTitleColor(String statusBarTitleColorStr) {
            this.statusBarTitleColor = Color.parseColor(statusBarTitleColorStr);
            return this;
        }
    }
}
