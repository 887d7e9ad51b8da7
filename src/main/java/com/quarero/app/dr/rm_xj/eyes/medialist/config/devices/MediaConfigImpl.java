/*
 * Sets up the media list as three tabs (normal videos, locked videos and photos), each with a
 * single default-camera sub-tab. The two getters return the list positions of the video tab and
 * the photo tab.
 */
package com.quarero.app.dr.rm_xj.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {
    @Override
    public void onCreateTabs(MediaTabs mediaTabs) {
        List<MediaTab> tabs = new ArrayList<>();
        mediaTabs.setTabs(tabs);

        List<SubMediaTab> list = new ArrayList<>();
        tabs.add(MediaTab.create("普通视频", 0, list));
        list.add(SubMediaTab.createVideo("默认摄像头", 0,
                new MediaAction(18)));

        // Each tab gets a fresh list, which keeps each tab's sub-tabs separate.
        list = new ArrayList<>();
        tabs.add(MediaTab.create("锁定视频", 1, list));
        list.add(SubMediaTab.createVideo("默认摄像头", 0,
                new MediaAction(18)));

        list = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 3, list));
        list.add(SubMediaTab.createPhoto("默认摄像头", 0,
                new MediaAction(18)));
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        // This is a position in the tab list, not a tab id: the photo tab is third (index 2),
        // though it is created with id 3.
        return 2;
    }
}
