/*
 * Builds the media list's tab layout: three top-level tabs, each holding one sub-tab (two video,
 * one photo) with its own MediaAction code. It also reports which tab position holds photos and
 * which holds videos.
 */
package com.quarero.app.dr.jieli.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {
    @Override
    public void onCreateTabs(MediaTabs outTabs) {
        List<MediaTab> tabs = new ArrayList<>();
        outTabs.setTabs(tabs);

        List<SubMediaTab> subTabs = new ArrayList<>();
        tabs.add(MediaTab.create("一般视频", 0, subTabs));
        subTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        List<SubMediaTab> subTabs2 = new ArrayList<>();
        tabs.add(MediaTab.create("紧急视频", 1, subTabs2));
        subTabs2.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));

        List<SubMediaTab> subTabs3 = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 3, subTabs3));
        subTabs3.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

    @Override
    public int getPhotoTabIdx() {
        // Returns 2 because the photo tab is the third one added to the list. The 3 passed to
        // MediaTab.create for that tab is a separate argument, not this position.
        return 2;
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }
}
