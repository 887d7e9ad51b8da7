/*
 * Defines the media list's tabs: general videos, emergency videos and photos, each with one
 * default-camera sub-tab. It also reports which tab positions hold photos and videos.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.medialist.config.devices;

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
        // The list is handed over empty and filled afterwards.
        mediaTabs.setTabs(tabs);
        List<SubMediaTab> videoTabs = new ArrayList<>();
        tabs.add(MediaTab.create("一般", 0, videoTabs));
        videoTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));
        List<SubMediaTab> eventSubTabs = new ArrayList<>();
        tabs.add(MediaTab.create("紧急", 1, eventSubTabs));
        eventSubTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));
        List<SubMediaTab> photoTabs = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 3, photoTabs));
        photoTabs.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));

    }

    @Override
    public int getPhotoTabIdx() {
        // Photos were added third, so their position is 2 although the tab was created with id 3.
        // Videos are position 0, the first tab added.
        return 2;
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }
}
