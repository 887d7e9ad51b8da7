/*
 * Holds a screen's profile strings together with the phone's model and OS release and a result
 * value, and converts them to and from JSON with Gson. Value equality over all nine strings lets
 * ScreenProfileUtil compare a new profile with the last uploaded one and skip unchanged uploads.
 */
package com.quarero.carnet.m.main.app.main.screenprofile;

import com.google.gson.Gson;

public class ScreenProfileInfo {

    private String mSolutionProvider;
    private String mManufacture;
    private String mIcChip;
    private String mVtSystemInfo;
    private String mVtAppVersion;
    private String mLinkMode;
    private String mMModel;
    private String mMSysVersion;
    private String mResult;

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        // Comparing getClass makes an instance of a subclass never equal to this class.
        if (obj != null && getClass() == obj.getClass()) {
            ScreenProfileInfo profile = (ScreenProfileInfo) obj;
            if (isEquals(mSolutionProvider, profile.mSolutionProvider) &&
                    isEquals(mManufacture, profile.mManufacture) &&
                    isEquals(mIcChip, profile.mIcChip) &&
                    isEquals(mVtSystemInfo, profile.mVtSystemInfo) &&
                    isEquals(mVtAppVersion, profile.mVtAppVersion) &&
                    isEquals(mLinkMode, profile.mLinkMode) &&
                    isEquals(mMModel, profile.mMModel) &&
                    isEquals(mMSysVersion, profile.mMSysVersion) &&
                    isEquals(mResult, profile.mResult)) {
                equals = true;
            }
        }
        return equals;
    }

    private boolean isEquals(String a, String b) {
        // Null-safe: two nulls match, a null and "x" don't, and "x" matches only "x".
        return a != null && a.equals(b) || a == null && b == null;
    }

    public String getSolutionProvider() {
        return mSolutionProvider;
    }

    public void setSolutionProvider(String solutionProvider) {
        mSolutionProvider = solutionProvider;
    }

    public String getManufacture() {
        return mManufacture;
    }

    public void setManufacture(String manufacture) {
        mManufacture = manufacture;
    }

    public String getIcChip() {
        return mIcChip;
    }

    public void setIcChip(String icChip) {
        mIcChip = icChip;
    }

    public String getVtSystemInfo() {
        return mVtSystemInfo;
    }

    public void setVtSystemInfo(String vtSystemInfo) {
        mVtSystemInfo = vtSystemInfo;
    }

    public String getVtAppVersion() {
        return mVtAppVersion;
    }

    public void setVtAppVersion(String vtAppVersion) {
        mVtAppVersion = vtAppVersion;
    }

    public String getLinkMode() {
        return mLinkMode;
    }

    public void setLinkMode(String linkMode) {
        mLinkMode = linkMode;
    }

    public String getMModel() {
        return mMModel;
    }

    public void setMModel(String MModel) {
        mMModel = MModel;
    }

    public String getMSysVersion() {
        return mMSysVersion;
    }

    public void setMSysVersion(String MSysVersion) {
        mMSysVersion = MSysVersion;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    /**
     * Gson maps JSON keys to the field names as written, for example "mIcChip", so the input must
     * use those names; a parse exception yields a blank profile, and Gson itself returns null for
     * null or empty input.
     */
    public static ScreenProfileInfo fromJson(String json) {
        ScreenProfileInfo profile;
        try {
            profile = new Gson().fromJson(json, ScreenProfileInfo.class);
        } catch (Exception e) {
            profile = new ScreenProfileInfo();
            e.printStackTrace();
        }
        return profile;
    }

    public String toJson() {
        // The output uses the same m-prefixed field names, so fromJson can read back what this
        // writes to storage.
        return new Gson().toJson(this);
    }
}
