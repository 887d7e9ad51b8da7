/*
 * Keeps process-wide upgrade state in one lazily created instance: three upgrade presenters, an
 * arbitrary saved object, the current UpgradeInfo and two flags. Each getter returns whatever its
 * setter last stored, so presenters and objects read as null and flags as false until something
 * sets them.
 */
package com.quarero.carnet.base.upgrade.model;

import android.content.Context;

import com.quarero.carnet.base.upgrade.bean.UpgradeInfo;
import com.quarero.carnet.base.upgrade.presenter.UpgradePresenter;

public class CacheModel {
    private static CacheModel mInstance;
    private Context mContext;
    private UpgradePresenter mainUP;
    private UpgradePresenter newPluginUP;
    private UpgradePresenter OEMUP;
    private Object mSaveInstance;
    private UpgradeInfo mUpgradeInfo;
    // 是否有新版本
    private boolean mHasUpgrade = false;
    /**
     * Set through setNew and read through hasNew, independently of mHasUpgrade; nothing here ties
     * the two flags together.
     */
    private boolean mHasNew = false;

    private CacheModel(Context context) {
        mContext = context;
    }

    /**
     * The Context passed on the first call is the one kept; later calls get the same instance and
     * their argument is ignored.
     */
    public static CacheModel getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CacheModel(context);
        }
        return mInstance;
    }

    public UpgradePresenter getMainUpgrade() {
        return mainUP;
    }

    public UpgradePresenter getNewPluginUpgrade() {
        return newPluginUP;
    }

    public UpgradePresenter getOEMUpgrade() {
        return OEMUP;
    }

    public Object getSaveInstance() {
        return mSaveInstance;
    }

    public UpgradeInfo getUpgradeInfo() {
        return mUpgradeInfo;
    }

    public boolean hasNew() {
        return mHasNew;
    }

    public boolean hasUpgrade() {
        return mHasUpgrade;
    }

    public void setMainUpgrade(UpgradePresenter mainUpgrade) {
        this.mainUP = mainUpgrade;
    }

    public void setNew(boolean hasNew) {
        this.mHasNew = hasNew;
    }

    public void setNewPluginUpgrade(UpgradePresenter newPluginUpgrade) {
        this.newPluginUP = newPluginUpgrade;
    }

    public void setOEMUpgrade(UpgradePresenter oEMUpgrade) {
        this.OEMUP = oEMUpgrade;
    }

    public void setSaveInstance(Object saveInstance) {
        this.mSaveInstance = saveInstance;
    }

    public void setUpgrade(boolean hasUpgrade) {
        this.mHasUpgrade = hasUpgrade;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.mUpgradeInfo = upgradeInfo;
    }

}
