/*
 * Describes the media list for this device. onCreateTabs builds three tabs with one sub-tab each,
 * and the two index getters point into that tab list by position. Each list is handed over before
 * it is filled, so items go into the same lists already passed in.
 */
package com.quarero.app.dr.novatek_wjc.eyes.medialist.config.devices;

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

        List<SubMediaTab> tab1List = new ArrayList<>();
        tabList.add(MediaTab.create("一般", 0, tab1List));
        tab1List.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        List<SubMediaTab> tab2List = new ArrayList<>();
        tabList.add(MediaTab.create("紧急", 1, tab2List));
        tab2List.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));

        List<SubMediaTab> tab4List = new ArrayList<>();
        tabList.add(MediaTab.create("照片", 3, tab4List));
        tab4List.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

    @Override
    public int getPhotoTabIdx() {
        // Position 2 is the third tab added, the photo tab, even though it was created with id 3.
        // Position 0 is the first video tab.
        return 2;
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }
}
