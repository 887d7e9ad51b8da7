/*
 * Describes the media list layout as three tabs, each holding a single default-camera sub-tab: two
 * list videos and one lists photos.
 */
package com.quarero.app.dr.hisilicon.eyes.medialist.config.devices;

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

        List<SubMediaTab> tabSubs1 = new ArrayList<>();
        // getVideoTabIdx returns 0, the number given to this first tab when it is created.
        tabs.add(MediaTab.create("一般", 0, tabSubs1));
        tabSubs1.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        List<SubMediaTab> tabSubs2 = new ArrayList<>();
        tabs.add(MediaTab.create("紧急", 1, tabSubs2));
        tabSubs2.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));

        List<SubMediaTab> tabSubs4 = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 3, tabSubs4));
        tabSubs4.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        // Returns 3, the number passed when the photo tab was created, although that tab is the
        // third added (list position 2), so the value follows the creation number rather than list
        // order.
        return 3;
    }

}
