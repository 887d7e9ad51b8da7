/*
 * Provides an abstract, application-wide singleton that holds storage paths and the two tab
 * layouts. init installs a subclass instance, derives the paths from the root directory, builds a
 * fresh remote tab set through the subclass's onCreateTabs, checks the paths and creates the
 * folders. The constructor builds the fixed local tab set, and getMediaTabs returns either the
 * local or the remote set depending on localListMode, which updateConfig toggles. getInstance
 * returns null before init and after release.
 */
package com.quarero.lib.dr.res.medialist.config;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.lib.common.config.Config;
import com.quarero.lib.dr.res.DRApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaConfig {
    private static MediaConfig instance;
    public String cachePath;
    public String videoPath;
    public String photoPath;
    public String filePath;
    public MediaTabs mediaTabs = new MediaTabs();
    public boolean localListMode;
    public MediaTabs localMediaTabs;

    /**
     * Runs initTabs, so localMediaTabs already exists before init is called.
     */
    public MediaConfig() {
        initTabs();
    }

    public abstract void onCreateTabs(MediaTabs tabs);

    public boolean localFileNameWithCameraId() {
        return false;
    }

    public abstract int getVideoTabIdx();

    public abstract int getPhotoTabIdx();

    private static MediaConfig withRootPath(MediaConfig instance) {
        instance.setFilePath(getRootPath());
        return instance;
    }

    /**
     * Keeps going after a failure and reports false if any folder could not be created; a folder
     * that already exists counts as success.
     */
    private static boolean createDirs(String... dirs) {
        boolean ret = true;
        for (String dirPath : dirs) {
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }
    /**
     * Builds two top tabs, video (type 0) and photo (type 1), each with one sub tab of type 0 that
     * allows only DELETE and is marked local. The sub list is added to its tab before it is
     * filled, which works because MediaTab keeps the same list reference.
     */
    private void initTabs() {
        localMediaTabs = new MediaTabs();
        List<MediaTab> mediaTabs = new ArrayList<>();
        localMediaTabs.setTabs(mediaTabs);
        List<SubMediaTab> subMediaTabs = new ArrayList<>();
        mediaTabs.add(MediaTab.create("视频", 0, subMediaTabs));
        subMediaTabs.add(SubMediaTab.create("已下载视频", 0, true, new MediaAction(MediaAction.DELETE), true));
        subMediaTabs = new ArrayList<>();
        mediaTabs.add(MediaTab.create("照片", 1, subMediaTabs));
        subMediaTabs.add(SubMediaTab.create("已下载照片", 0, false, new MediaAction(MediaAction.DELETE), true));
    }
    public static MediaConfig getInstance() {
        return instance;
    }

    /**
     * The order matters: the paths are set before onCreateTabs runs, so the subclass can read
     * them. The empty-path check runs afterwards, so it catches a subclass that cleared filePath.
     * A failure to create folders is only logged and does not stop init.
     */
    public static MediaConfig init(MediaConfig i) {
        instance = i;
        instance = withRootPath(instance);
        // Replaces the tab set created by the field initializer with a fresh, empty one for the
        // subclass to fill.
        MediaTabs tabs = new MediaTabs();
        instance.mediaTabs = tabs;
        instance.onCreateTabs(tabs);
        if (TextUtils.isEmpty(instance.filePath) || TextUtils.isEmpty(instance.cachePath))
            throw new RuntimeException("call setPath to config path information");

        if (!createDirs(instance.filePath, instance.cachePath, instance.videoPath, instance.photoPath)) {
            LogUtils.e("MediaConfig", "MediaConfig->init: Create folders error!");
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    /**
     * Ends with "/" because setFilePath appends the sub-folder names directly to this string.
     */
    public static String getRootPath() {
        return Config.ROOTDIR + "dr/" + DRApplication.code() + "/";
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }


    /**
     * Returns the local layout while localListMode is true and the subclass-built layout
     * otherwise.
     */
    public MediaTabs getMediaTabs() {
        return localListMode?localMediaTabs:mediaTabs;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Derives the other three paths by plain concatenation, so filePath must end with a separator.
     * Example: "root/" gives "root/cache/", "root/videos/" and "root/photos/".
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        this.cachePath = this.filePath + "cache/";
        this.videoPath = this.filePath + "videos/";
        this.photoPath = this.filePath + "photos/";
    }

    public void updateConfig(boolean local) {
        localListMode = local;

    }
}
