/*
 * Defines the media list layout for this device. onCreateTabs builds three top-level tabs, each
 * holding a single sub-tab, and the two index getters point into that list by position. The ids
 * passed to MediaTab.create (0, 1, 3) are separate from list positions, so getPhotoTabIdx has to
 * track where the photo tab sits in tabList, not its id.
 */
package com.quarero.app.dr.mstar.eyes.medialist.config.devices;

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

        List<SubMediaTab> subtabs;

        // 一般
        subtabs = new ArrayList<>();
        // Each tab is added with a sub-tab list that is still empty; the next line fills it. The
        // subtabs variable is then pointed at a fresh list for the next tab.
        tabList.add(MediaTab.create("\u4e00\u822c", 0, subtabs));
        subtabs.add(SubMediaTab.createVideo("\u9ed8\u8ba4\u5206\u7c7b", 0, new MediaAction(18)));
        // 报警
        subtabs = new ArrayList<>();
        tabList.add(MediaTab.create("\u62a5\u8b66", 1, subtabs));
        subtabs.add(SubMediaTab.createVideo("\u9ed8\u8ba4\u5206\u7c7b", 0, new MediaAction(18)));
        // 照片
        subtabs = new ArrayList<>();
        tabList.add(MediaTab.create("\u7167\u7247", 3, subtabs));
        subtabs.add(SubMediaTab.createPhoto("\u9ed8\u8ba4\u5206\u7c7b", 0, new MediaAction(18)));
    }

    @Override
    public int getPhotoTabIdx() {
        // Position 2 in tabList is the third tab added, the one built with createPhoto (id 3).
        // This must change if tabs are reordered or inserted.
        return 2;
    }

    @Override
    public int getVideoTabIdx() {
        // Position 0 is the first tab added, and its sub-tab is made with createVideo.
        return 0;
    }
}
