/*
 * Lays out this device's media list as three tabs, general, alarm and photos. Each tab has one
 * default sub-tab, and the class also gives the positions of the video and photo tabs.
 */
package com.quarero.app.dr.mstar_wykj_ex.eyes.medialist.config.devices;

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
        // The list is handed over empty and filled afterwards, so the tabs appear only if setTabs
        // keeps this same list.
        mediaTabs.setTabs(tabs);

        List<SubMediaTab> subMediaTabs = null;
        MediaTab tab = null;
        SubMediaTab subMediaTab = null;
        {
            // The assignment inside the call gives the tab a new sub-tab list and keeps a
            // reference to it, so the add below lands in this tab.
            tab = MediaTab.create(
                    "一般",
                    0,
                    subMediaTabs = new ArrayList<>());
            tabs.add(tab);

            subMediaTab =  SubMediaTab.createVideo("默认分类", 0, new MediaAction(18));
            subMediaTabs.add(subMediaTab);
        }
        {
            tab = MediaTab.create(
                    "报警",
                    1,
                    subMediaTabs = new ArrayList<>());
            tabs.add(tab);

            subMediaTab =  SubMediaTab.createVideo("默认分类", 0, new MediaAction(18));
            subMediaTabs.add(subMediaTab);

        }
        {
            tab = MediaTab.create(
                    "照片",
                    3,
                    subMediaTabs = new ArrayList<>());
            tabs.add(tab);

            // Only this tab uses createPhoto; the other two use createVideo.
            subMediaTab =  SubMediaTab.createPhoto("默认分类", 0, new MediaAction(18));
            subMediaTabs.add(subMediaTab);
        }

    }

    /**
     * 当前设备机型，视频栏索引
     */
    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    /**
     * 当前设备机型，照片栏索引
     */
    @Override
    public int getPhotoTabIdx() {
        // 2 is the photo tab's position in the list built above, as the third one added, even
        // though its create call passed 3.
        return 2;
    }
}
