/*
 * Defines the media browser's tabs for this device: a normal-video tab, an emergency-video tab and
 * a photo tab, each holding one sub-tab for the default camera.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.medialist.config.devices;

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
        List<SubMediaTab> tempList = new ArrayList<>();
        tabList.add(MediaTab.create("一般", 0, tempList));
        tempList.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        // A new list is made for each tab so that the next tab's sub-tabs are not added to the
        // previous tab's list.
        tempList = new ArrayList<>();
        tabList.add(MediaTab.create("紧急", 1, tempList));
        tempList.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));

        tempList = new ArrayList<>();
        // The photo tab uses id 3, not 2, and the photo sub-tab uses the same MediaAction code as
        // the normal-video sub-tab.
        tabList.add(MediaTab.create("照片", 3, tempList));
        tempList.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

    @Override
    public int getPhotoTabIdx() {
        // Matches the id passed to MediaTab.create for the photo tab.
        return 3;
    }

    @Override
    public int getVideoTabIdx() {
        // Matches the id of the normal-video tab.
        return 0;
    }
}
