/*
 * Builds the media list's tab layout with three top-level tabs. The first two each hold one video
 * sub-tab, and the last holds one photo sub-tab; all three use the same MediaAction.
 * getPhotoTabIdx and getVideoTabIdx return positions in mediaTabList, not the numbers passed to
 * MediaTab.create.
 */
package com.quarero.app.dr.mstar_wykj.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig
{
    @Override
    public void onCreateTabs(MediaTabs mediaTabs) {
        List<MediaTab> mediaTabList = new ArrayList<>();
        mediaTabs.setTabs(mediaTabList);

        //常规
        List<SubMediaTab> subTabList = new ArrayList<>();
        mediaTabList.add(MediaTab.create("一般", 0, subTabList));
        subTabList.add(
                SubMediaTab.createVideo("默认分类", 0, new MediaAction(18))
        );

        //报警
        subTabList = new ArrayList<>();
        mediaTabList.add(MediaTab.create("报警", 1, subTabList));
        subTabList.add(
                SubMediaTab.createVideo("默认分类", 0, new MediaAction(18))
        );

        //照片
        subTabList = new ArrayList<>();
        // This tab is created with the number 3 but sits at position 2 of mediaTabList, and 2 is
        // the value getPhotoTabIdx returns.
        mediaTabList.add(MediaTab.create("照片", 3, subTabList));
        subTabList.add(
                SubMediaTab.createPhoto("默认分类", 0, new MediaAction(18))
        );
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
