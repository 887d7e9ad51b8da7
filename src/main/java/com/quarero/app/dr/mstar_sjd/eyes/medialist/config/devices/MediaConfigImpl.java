/*
 * Builds the media list layout of four top-level tabs, indexed 0 to 3, each holding a single
 * default sub-tab. The first three sub-tabs list videos and the last lists photos. The photo and
 * video index getters return positions that must match this layout.
 */
package com.quarero.app.dr.mstar_sjd.eyes.medialist.config.devices;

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
        List<MediaTab> mediaTabs = new ArrayList<>();
        // The tab list is handed over empty and then filled by the blocks below, one block per
        // tab, in index order.
        tabs.setTabs(mediaTabs);
        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            mediaTabs.add(MediaTab.create("一般", 0, subTabs));
            subTabs.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction(18)));
        }
        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            mediaTabs.add(MediaTab.create("报警", 1, subTabs));
            subTabs.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction(18)));
        }
        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            mediaTabs.add(MediaTab.create("停车", 2, subTabs));
            subTabs.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction(18)));
        }
        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            mediaTabs.add(MediaTab.create("照片", 3, subTabs));
            // This is the only sub-tab built with createPhoto; the three above use createVideo.
            subTabs.add(SubMediaTab.createPhoto("默认分类", 0, new MediaAction(18)));
        }
    }

    @Override
    public int getPhotoTabIdx() {
        // Must equal the index given to the photo tab in onCreateTabs, which is 3; reordering the
        // tabs means changing this value as well.
        return 3;
    }

    @Override
    public int getVideoTabIdx() {
        // Points at the first video tab (index 0), not the other two video tabs at 1 and 2.
        return 0;
    }

}
