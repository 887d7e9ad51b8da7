/*
 * Builds the three media-list tabs with ids 0, 1 and 3. These ids match the type values that
 * DrCallbackImpl.loadRemoteFiles filters on: plain videos, event videos and pictures. Each tab
 * holds one camera entry.
 */
package com.quarero.app.dr.ark.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {
    @Override
    public void onCreateTabs(MediaTabs result) {
        List<MediaTab> tabs = new ArrayList<>();
        result.setTabs(tabs);

        List<SubMediaTab> common = new ArrayList<>();
        tabs.add(MediaTab.create("一般", 0, common));
        // Tabs and sub-tab lists are created and added in this order, so a tab's position in the
        // list is its order of creation and not its id.
        common.add(SubMediaTab.createVideo("默认摄像头",0,new MediaAction(18)));

        List<SubMediaTab> urgent = new ArrayList<>();
        tabs.add(MediaTab.create("紧急",1,urgent));
        urgent.add(SubMediaTab.createVideo("默认摄像头",0,new MediaAction(16)));

        List<SubMediaTab> photos = new ArrayList<>();
        tabs.add(MediaTab.create("照片",3,photos));
        photos.add(SubMediaTab.createPhoto("默认摄像头",0,new MediaAction(18)));
    }

    @Override
    public int getPhotoTabIdx() {
        // This is a position in the tab list, not a tab id. The photo tab is the third one added,
        // so its index is 2 even though its id is 3.
        return 2;
    }

    @Override
    public int getVideoTabIdx() {
        // The first tab added, the one with id 0, is the video tab.
        return 0;
    }

}
