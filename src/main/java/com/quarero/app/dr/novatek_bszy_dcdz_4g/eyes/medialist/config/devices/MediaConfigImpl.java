/*
 * Defines the media browser's tabs for this camera: a normal and an emergency video tab and a
 * photo tab, each with one sub-tab for the default camera. Each tab's sub-tab list is attached
 * before it is filled. The two index getters return 2 and 0, which match the photo tab's and the
 * first video tab's positions in that list.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {

    @Override
    public int getPhotoTabIdx() {
        // 2 is the photo tab's position as the third tab added, not the id 3 it is given in
        // MediaTab.create.
        return 2;
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public void onCreateTabs(MediaTabs mediaTabs) {
        List<MediaTab> tabs = new ArrayList<>();
        mediaTabs.setTabs(tabs);


        List<SubMediaTab> subMediaTabs = new ArrayList<>();
        tabs.add(MediaTab.create("一般", 0, subMediaTabs));
        subMediaTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        // 紧急
        subMediaTabs = new ArrayList<>();
        tabs.add(MediaTab.create("紧急", 1, subMediaTabs));
        // Emergency videos use MediaAction 16, while normal videos and photos both use 18.
        subMediaTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));


        // 照片
        subMediaTabs = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 3, subMediaTabs));
        subMediaTabs.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

}
