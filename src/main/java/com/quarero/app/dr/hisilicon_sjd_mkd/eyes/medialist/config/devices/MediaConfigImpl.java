/*
 * Declares the media list layout: four top-level tabs (general, emergency, time-lapse, photos)
 * with indexes 0 to 3. Each tab has one default-camera sub-tab carrying a MediaAction code. Tabs 0
 * to 2 hold video sub-tabs and tab 3 holds a photo sub-tab, matching the indexes that
 * getVideoTabIdx and getPhotoTabIdx return. Reordering the tabs means updating those two overrides
 * as well.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.medialist.config.devices;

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
        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            tabs.add(MediaTab.create("一般", 0, subTabs));

            subTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));
        }

        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            tabs.add(MediaTab.create("紧急", 1, subTabs));

            // The emergency tab is the only one whose action code differs; the general, time-lapse
            // and photo tabs share the same code.
            subTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));
        }

        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            tabs.add(MediaTab.create("缩时录影", 2, subTabs));

            subTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));
        }

        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            tabs.add(MediaTab.create("照片", 3, subTabs));

            subTabs.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
        }

    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }


    @Override
    public int getPhotoTabIdx() {
        return 3;
    }


}
