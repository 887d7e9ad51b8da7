/*
 * Builds the media-list tab layout: three tabs (general, emergency, photos), each with one sub-tab
 * for the default camera, the first two listing videos and the third listing photos.
 * getPhotoTabIdx and getVideoTabIdx return list positions 2 and 0, the positions of the photo tab
 * and the first video tab.
 */
package com.quarero.app.dr.novatek_bszy_ppg.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig{

    @Override
    public void onCreateTabs(MediaTabs baseTabs) {
        List<MediaTab> list = new ArrayList<>(3);
        baseTabs.setTabs(list);

        List<SubMediaTab> sub = new ArrayList<>(2);
        list.add(MediaTab.create("一般", 0, sub));
        sub.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        sub = new ArrayList<>(2);
        list.add(MediaTab.create("紧急", 1, sub));
        sub.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        sub = new ArrayList<>(2);
        // Tab numbers 0, 1 and 3 are the same type values that DrCallbackImpl.loadRemoteFiles
        // filters on.
        list.add(MediaTab.create("照片", 3, sub));
        sub.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

    @Override public int getPhotoTabIdx() {return 2;  }
    @Override public int getVideoTabIdx() {return 0;  }

}
