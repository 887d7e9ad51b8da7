/*
 * Lays out the media list for this device as three tabs: normal video, emergency video and photos.
 * Each tab holds one default-camera sub-tab with its own MediaAction code.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        // Returns 3 because that is the index given to the photo tab in onCreateTabs, even though
        // it is the third entry in the list (position 2). Changing one of the two values without
        // the other makes them disagree.
        return 3;
    }

    @Override
    public void onCreateTabs(MediaTabs tabs) {
        List<MediaTab> list = new ArrayList<>();
        // The list is handed to tabs while still empty and is filled afterwards through the same
        // reference.
        tabs.setTabs(list);

        {
            List<SubMediaTab> subList = new ArrayList<>();
            list.add(MediaTab.create("一般", 0, subList));
            subList.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));
        }

        {
            List<SubMediaTab> subList = new ArrayList<>();
            list.add(MediaTab.create("紧急", 1, subList));
            // The emergency tab uses action 16, while the normal video tab uses 18.
            subList.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));
        }

        {
            List<SubMediaTab> subList = new ArrayList<>();
            list.add(MediaTab.create("照片", 3, subList));
            // The photo sub-tab reuses action 18, the same code as the normal video tab.
            subList.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
        }
    }
}
