/*
 * Wraps whichever host the caller has, a Context, Activity or one of two Fragment types, so async
 * code can call isAlive before touching the UI; each constructor fills context and, for fragments,
 * the matching fragment field.
 */
package com.quarero.lib.ffmpeg;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * 通用可点活性描述者
 */
public class AliveObject {
    public Context context;
    public Activity activity;
    public Fragment fragment;
    public androidx.fragment.app.Fragment fragmentV4;

    public AliveObject(Context context) {
        this.context = context;
    }

    public AliveObject(Activity activity) {
        this.context = activity;
    }

    public AliveObject(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    public AliveObject(androidx.fragment.app.Fragment fragment) {
        this.fragmentV4 = fragment;
        this.context = fragment.getContext();
    }

    /**
     * 是否存活
     */
    public boolean isAlive() {
        // Defaults to alive, so a plain non-Activity Context is never judged dead.
        boolean alive = true;
        //activity
        if (activity != null) {
            alive = !activity.isFinishing();
        } else if (fragmentV4 != null) {
            alive = fragmentV4.isAdded();
        } else if (fragment != null) {
            alive = fragment.isAdded();
        } else if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            alive = false;
        }
        return alive;
    }
}
