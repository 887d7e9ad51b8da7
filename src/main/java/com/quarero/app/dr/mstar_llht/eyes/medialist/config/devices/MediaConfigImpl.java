/*
 * Defines this device's media-list tab layout: two video tabs and one photo tab. Each tab has a
 * single default sub-category bound to a MediaAction code. getVideoTabIdx and getPhotoTabIdx
 * return positions in that tab list. localFileNameWithCameraId asks for the camera id to be
 * included in local file names.
 */
package com.quarero.app.dr.mstar_llht.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {

    @Override
    public void onCreateTabs(MediaTabs tabs) {
        List<MediaTab> tabList = new ArrayList<>();
        tabs.setTabs(tabList);

        SubMediaTab subMediaTab;
        List<SubMediaTab> subList;
        //----------------------
        //      Video Tabs
        //----------------------
        subList = new ArrayList<>();
        tabList.add(MediaTab.create("一般", 0, subList));

        subMediaTab = SubMediaTab.createVideo("默认分类", 0, new MediaAction(18));
        subList.add(subMediaTab);


        subList = new ArrayList<>();
        tabList.add(MediaTab.create("报警", 1, subList));

        subMediaTab = SubMediaTab.createVideo("默认分类", 0, new MediaAction(16));
        subList.add(subMediaTab);

        //----------------------
        //      Photo Tabs
        //----------------------
        subList = new ArrayList<>();
        // The photo tab is created with id 3 but sits at list position 2, the value getPhotoTabIdx
        // returns. The first video tab has id 0 and position 0.
        tabList.add(MediaTab.create("照片", 3, subList));

        subMediaTab = SubMediaTab.createPhoto("默认分类", 0, new MediaAction(18));
        subList.add(subMediaTab);
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        return 2;
    }

    @Override
    public boolean localFileNameWithCameraId() {
        return true;
    }
}
