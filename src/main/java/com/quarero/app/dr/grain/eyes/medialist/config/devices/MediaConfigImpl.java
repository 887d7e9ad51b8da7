/*
 * Builds the media list's tab layout: three top-level tabs, each holding one sub-tab, plus the
 * fixed indices the list uses to open its photo and video pages. onCreateTabs fills the MediaTabs
 * it is given, and getPhotoTabIdx and getVideoTabIdx point into that same tab order.
 */
package com.quarero.app.dr.grain.eyes.medialist.config.devices;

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
        List<MediaTab> mediaTabList = new ArrayList<>();
        mediaTabs.setTabs(mediaTabList);

        List<SubMediaTab> normalTabs = new ArrayList<>();
        // Tabs are appended in order, so this one sits at list position 0, which is the value
        // getVideoTabIdx returns.
        mediaTabList.add(MediaTab.create("一般", 0, normalTabs));
        normalTabs.add(SubMediaTab.createVideo(
                "默认摄像头",
                0,
                new MediaAction(18)
        ));

        List<SubMediaTab> eventTabs = new ArrayList<>();
        mediaTabList.add(MediaTab.create("紧急", 1, eventTabs));
        eventTabs.add(SubMediaTab.createVideo(
                "默认摄像头",
                0,
                new MediaAction(16)
        ));

        List<SubMediaTab> photoTabs = new ArrayList<>();
        // This is the third tab added, so its list position is 2, the value getPhotoTabIdx
        // returns; the number passed to create here is 3.
        mediaTabList.add(MediaTab.create("照片", 3, photoTabs));
        photoTabs.add(SubMediaTab.createPhoto(
                "默认摄像头",
                0,
                new MediaAction(18)
        ));
    }

    @Override
    public int getPhotoTabIdx() {
        return 2;
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }
}
