/*
 * Sets up the media list screen with three tabs, general, alarm and photo, in that order. Each tab
 * has one default sub-tab built with MediaAction(18). The two index getters return list positions:
 * video at 0 and photo at 2.
 */
package com.quarero.app.dr.mstar_oli.eyes.medialist.config.devices;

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
        // The list is passed to tabs while still empty and filled afterwards.
        tabs.setTabs(tabList);

        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            tabList.add(MediaTab.create("一般", 0, subTabs));
            subTabs.add(SubMediaTab.createVideo("默认分类", 0,
                    new MediaAction(18)));
        }

        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            tabList.add(MediaTab.create("报警", 1, subTabs));
            subTabs.add(SubMediaTab.createVideo("默认分类", 0,
                    new MediaAction(18)));
        }

        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            // This is the third tab added, at list position 2, which is what getPhotoTabIdx
            // returns even though the create call here passes 3.
            tabList.add(MediaTab.create("照片", 3, subTabs));
            subTabs.add(SubMediaTab.createPhoto("默认分类", 0,
                    new MediaAction(18)));
        }

    }

    @Override
    public int getVideoTabIdx() {
        // Points at the general tab added first.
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
