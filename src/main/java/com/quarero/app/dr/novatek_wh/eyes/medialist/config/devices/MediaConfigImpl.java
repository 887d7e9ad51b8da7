/*
 * Sets up three media-list tabs (normal video, emergency video and photos), each with one
 * default-camera sub-tab that carries a MediaAction code.
 */
package com.quarero.app.dr.novatek_wh.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备定制Tab
 */


public class MediaConfigImpl extends MediaConfig {
    @Override
    public void onCreateTabs(MediaTabs tabs) {
        List<MediaTab> list = new ArrayList<>();
        tabs.setTabs(list);
        List<SubMediaTab> videoSubTabs = new ArrayList<>();
        // Tab ids are 0, 1 and 3, so an id is not the tab's position in the list.
        list.add(MediaTab.create("一般视频", 0, videoSubTabs));
        // Normal video and photos both use MediaAction 18, while emergency video uses 16.
        videoSubTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        List<SubMediaTab> emergencySubTabs = new ArrayList<>();
        list.add(MediaTab.create("紧急视频", 1, emergencySubTabs));
        emergencySubTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));

        List<SubMediaTab> pictureSubTabs = new ArrayList<>();
        list.add(MediaTab.create("照片", 3, pictureSubTabs));
        pictureSubTabs.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        // Returns list position 2, the photo tab, even though that tab's id is 3.
        return 2;
    }
}
