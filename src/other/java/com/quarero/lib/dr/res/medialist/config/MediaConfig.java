/*
 * Singleton base for media storage settings. init fills in the folder paths from the root
 * directory, asks the subclass to build the remote tab layout, and creates the folders. The
 * constructor builds a fixed local tab layout with a video tab and a photo tab. getMediaTabs
 * returns one layout or the other depending on localListMode.
 */
package com.quarero.lib.dr.res.medialist.config;

import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.m.main.lib.common.config.Config;
import com.quarero.lib.dr.res.DRApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaConfig {
    public boolean localListMode;
    protected String filePath;
    protected String cachePath;
    protected String videoPath;
    protected String photoPath;
    protected MediaTabs mediaTabs = new MediaTabs();
    protected MediaTabs localMediaTabs;

    public MediaConfig() {
        initTabs();
    }

    /**
     * Builds the local layout. Type 0 is the video tab and type 1 is the photo tab. Each has one
     * sub-tab marked local that allows only DELETE.
     */
    private void initTabs() {
        localMediaTabs = new MediaTabs();
        List<MediaTab> tabs = new ArrayList<>();
        localMediaTabs.setTabs(tabs);

        List<SubMediaTab> s = new ArrayList<>();
        tabs.add(MediaTab.create("视频", 0, s));
        s.add(SubMediaTab.create("已下载视频", 0, true, new MediaAction(MediaAction.DELETE), true));

        s = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 1, s));
        s.add(SubMediaTab.create("已下载照片", 0, false, new MediaAction(MediaAction.DELETE), true));
    }

    /**
     * Depends on localListMode, so updateConfig changes what later callers get.
     */
    public MediaTabs getMediaTabs() {
        return localListMode ? localMediaTabs : mediaTabs;
    }

    // type: 0 video, 1 photo
    public abstract void onCreateTabs(MediaTabs data);

    public abstract int getVideoTabIdx();

    public abstract int getPhotoTabIdx();

    /**
     * Assumes the path ends with a separator, because the subfolder names are appended directly.
     * For example, "R/" gives "R/cache/", "R/videos/" and "R/photos/".
     */
    public void setFilePath(String path) {
        this.filePath = path;
        this.cachePath = this.filePath + "cache" + "/";
        this.videoPath = this.filePath + "videos" + "/";
        this.photoPath = this.filePath + "photos" + "/";
    }

    public String getFilePath() {
        return filePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    private static MediaConfig instance;

    /**
     * The order matters: paths are set before the path check, and a fresh MediaTabs is given to
     * onCreateTabs before any folder is created. A failed folder creation is only logged, and the
     * configured instance is still returned.
     */
    public static MediaConfig init(MediaConfig config) {
        instance = withRootPath(config);

        MediaTabs tabs = new MediaTabs();
        instance.mediaTabs = tabs;
        instance.onCreateTabs(tabs);

        if (TextUtils.isEmpty(instance.filePath) || TextUtils.isEmpty(instance.cachePath)) {
            throw new RuntimeException("call setPath to config path information");
        }

        // create mkdirs
        boolean ok = createDirs(instance.filePath,
                instance.cachePath,
                instance.videoPath,
                instance.photoPath);
        if (!ok) {
            Log.e("MediaConfig", "MediaConfig->init: Create folders error!");
        }
        return instance;
    }

    public void updateConfig(boolean localListMode) {
        this.localListMode = localListMode;
    }

    /**
     * Uses the root path below, so every config shares the same folder layout.
     */
    private static MediaConfig withRootPath(MediaConfig config) {
        config.setFilePath(getRootPath());
        return config;
    }

    public static String getRootPath() {
        // Ends with "/", which setFilePath relies on when it appends folder names.
        return Config.ROOTDIR + "dr/" + DRApplication.code() + "/";
    }

    /**
     * Tries every path even after one fails. It returns false if any folder was missing and could
     * not be created.
     */
    private static boolean createDirs(String... paths) {
        boolean ok = true;
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists() && !file.mkdirs()) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Returns null before init and after release.
     */
    public static MediaConfig getInstance() {
        return instance;
    }

    public static void release() {
        instance = null;
    }

}
