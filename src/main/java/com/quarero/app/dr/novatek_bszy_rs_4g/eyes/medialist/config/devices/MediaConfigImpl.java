/*
 * Builds the media list's tabs for this device, which are a normal video tab, an urgent video tab
 * and a photo tab, each with one default-camera sub-tab, and reports where the photo and video
 * tabs sit in that list, so the two getters must follow any reordering in onCreateTabs.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.eyes.medialist.config.devices;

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
        final List<MediaTab> tabs = new ArrayList<>();
        mediaTabs.setTabs(tabs);
        final List<SubMediaTab> normalVideo = new ArrayList<>();
        tabs.add(MediaTab.create("一般", 0, normalVideo));
        normalVideo.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));
        final List<SubMediaTab> urgentVideo = new ArrayList<>();
        tabs.add(MediaTab.create("紧急", 1, urgentVideo));
        urgentVideo.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));
        final List<SubMediaTab> lstPhoto = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 3, lstPhoto));
        lstPhoto.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

    @Override
    public int getPhotoTabIdx() {
        // Position 2 is the photo tab because it is the third tab added; its id of 3 is a separate
        // value.
        return 2;
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }
}
