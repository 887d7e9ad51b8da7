/*
 * Abstract base for DR fragments: it stores a DRFragmentListener for reporting a failed init and a
 * plugin-init flag, false by default, and leaves handleWhy and showFragment to subclasses.
 */
package com.quarero.app.main.sns2.fragment;

import com.quarero.app.main.sns2.BaseFragment;

public abstract class DRFragmentBase extends BaseFragment {

    public DRFragmentListener drListener;
    public boolean initPluginOnCreate = false;// 是否在onCreate的时候初始化插件

    public void setDrFragmentListener(DRFragmentListener drFragmentListener) {
        this.drListener = drFragmentListener;
    }

    public void setInitPluginOnCreate(boolean initPluginOnCreate) {
        this.initPluginOnCreate = initPluginOnCreate;
    }

    public abstract void handleWhy(String why);

    public abstract void showFragment();

    public interface DRFragmentListener {

        void onDRInitFaild();
    }
}
