/*
 * Declares the device's media-list layout: three top-level tabs, each holding one default sub-tab.
 * The sub-tab in the first two tabs is a video category and the one in the third is a photo
 * category. The two index getters point at the first and third tabs in the order they are added
 * here.
 */
package com.quarero.app.dr.mstar_lutu.eyes.medialist.config.devices;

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
        List<SubMediaTab> subTabs = new ArrayList<>();
        tabs.add(MediaTab.create("一般", 0, subTabs));
        subTabs.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction(18)));
        // Each tab gets a freshly allocated sub-tab list, so reassigning subTabs before the next
        // create keeps the sub-tabs of one tab out of another.
        subTabs = new ArrayList<>();
        tabs.add(MediaTab.create("报警", 1, subTabs));
        subTabs.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction(18)));
        subTabs = new ArrayList<>();
        // This tab is created with the value 3 but is the third entry added, so it sits at list
        // index 2.
        tabs.add(MediaTab.create("照片", 3, subTabs));
        subTabs.add(SubMediaTab.createPhoto("默认分类", 0, new MediaAction(18)));
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        // Matches the list position of the photo tab built in onCreateTabs, not the value 3 passed
        // to its create call.
        return 2;
    }
}
