/*
 * Defines the media-list tab layout for this device: two video tabs labelled 一般 and 紧急 and one
 * photo tab labelled 照片, each with a single 默认摄像头 sub-tab that carries a MediaAction. The base
 * MediaConfig calls onCreateTabs to fill the given MediaTabs, and the index getters point at
 * positions in that tab list.
 */
package com.quarero.app.dr.grain_hy.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {

    @Override
    public void onCreateTabs(MediaTabs target) {
        List<MediaTab> tabs = new ArrayList<>();
        target.setTabs(tabs);

        List<SubMediaTab> videoChildTabs = new ArrayList<>();
        tabs.add(MediaTab.create("一般", 0, videoChildTabs));
        videoChildTabs.add(SubMediaTab
                .createVideo("默认摄像头", 0, new MediaAction(18)));

        videoChildTabs = new ArrayList<>();
        tabs.add(MediaTab.create("紧急", 1, videoChildTabs));
        videoChildTabs.add(SubMediaTab
                .createVideo("默认摄像头", 0, new MediaAction(16)));

        List<SubMediaTab> imageChildTabs = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 3, imageChildTabs));
        imageChildTabs.add(
                SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

    @Override
    public int getVideoTabIdx() {
        // The 一般 video tab is the first entry added in onCreateTabs.
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        // The photo tab is the third entry added, so its list position is 2 even though it is
        // created with the number 3.
        return 2;
    }

}
