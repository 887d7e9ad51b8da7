/*
 * Lays out this device's media list as three top-level tabs (general videos, urgent videos and
 * photos), each with a single sub-tab for the default camera, and reports which tab positions hold
 * videos and photos.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.medialist.config.devices;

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

        List<SubMediaTab> subTabsVideo = new ArrayList<>();
        tabs.add(MediaTab.create("一般", 0, subTabsVideo));
        subTabsVideo.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        List<SubMediaTab> urgentVideos = new ArrayList<>();
        tabs.add(MediaTab.create("紧急", 1, urgentVideos));
        urgentVideos.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));

        List<SubMediaTab> subTabsPhoto = new ArrayList<>();
        // The photo tab is given id 3 but sits third in the list, at position 2; getPhotoTabIdx
        // returns 2, matching that position rather than the id.
        tabs.add(MediaTab.create("照片", 3, subTabsPhoto));
        subTabsPhoto.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        return 2;
    }
}
