/*
 * Decides screen orientation and applies system bar visibility. A static, synchronized cache
 * remembers whether the display is landscape, computed once from the display size and recomputed
 * only through resetLandScreen. Each instance wraps one Activity with a pair of system UI flag
 * sets; hideSystemBar and showSystemBar apply them, and autoStatusBar picks between them from the
 * Activity's current configuration.
 */
package com.quarero.lib.dr.res.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.quarero.carnet.m.main.kit.ContextForever;

public class VisibilityKit {
	/**
	 * Immersive sticky full screen with hidden navigation, keeping the layout stable so content
	 * does not jump when the bars toggle.
	 */
	public static final int DEF_HIDE_VIS =
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LOW_PROFILE;
	/**
	 * Zero clears every system UI flag, bringing the bars back.
	 */
	public static final int DEF_SHOW_VIS = 0;

	/**
	 * Null means not yet computed.
	 */
	private static Boolean landScreenCache = null;
	public static synchronized void resetLandScreen() {
		landScreenCache = null;
		// Recomputes at once so the next read sees the current display.
		isLandScreen();
	}
	//是否是横屏
	public static synchronized boolean isLandScreen() {
		if (landScreenCache == null) {
			try {
				WindowManager wm = (WindowManager) ContextForever.get().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				// A square display counts as landscape.
				landScreenCache = (dm.widthPixels >= dm.heightPixels);
			} catch (Exception e) {
				// Falls back to the configured orientation if reading the display metrics throws.
				landScreenCache = ContextForever.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return landScreenCache;
	}
	public static synchronized boolean isPortraitScreen() {
		return !isLandScreen();
	}

	private Activity activity;
	private int hideFlags;
	private int showFlags;

	private VisibilityKit(Activity activity, int hideFlags, int showFlags) {
		this.activity = activity;
		this.hideFlags = hideFlags;
		this.showFlags = showFlags;
	}

	public static VisibilityKit newInstance(Activity activity, int hideFlags, int showFlags) {
		return new VisibilityKit(activity, hideFlags, showFlags);
	}

	public static VisibilityKit newInstance(Activity activity) {
		return new VisibilityKit(activity, DEF_HIDE_VIS, DEF_SHOW_VIS);
	}

	public void hideSystemBar() {
		activity.getWindow().getDecorView().setSystemUiVisibility(hideFlags);
	}
	public void showSystemBar() {
		activity.getWindow().getDecorView().setSystemUiVisibility(showFlags);
	}

	public boolean isLand() {
		// Reads the Activity's live configuration on every call and does not use the static cache.
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void autoStatusBar() {
		// Landscape hides the bars and portrait shows them.
		if (isLand()) {
			hideSystemBar();
		} else {
			showSystemBar();
		}
	}

}
