/*
 * Defines the media-list tabs for this device and reports which tab index holds videos and which
 * holds photos. There are four tabs, indexed 0 to 3, and each has one default-camera sub-tab. Tabs
 * 0 to 2 are built as video lists and tab 3 as a photo list.
 */
package com.quarero.app.dr.hisilicon_sjd.eyes.medialist.config.devices;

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

        List<SubMediaTab> movieType = new ArrayList<>();
        tabList.add(MediaTab.create("一般", 0, movieType));
        movieType.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        List<SubMediaTab> emergencyType = new ArrayList<>();
        tabList.add(MediaTab.create("紧急", 1, emergencyType));
        emergencyType.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));

        List<SubMediaTab> photoType = new ArrayList<>();
        // The time-lapse tab lists videos, so it uses createVideo and the same action number as
        // the normal tab.
        tabList.add(MediaTab.create("缩时录影", 2, photoType));
        photoType.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

        List<SubMediaTab> hotType = new ArrayList<>();
        tabList.add(MediaTab.create("照片", 3, hotType));
        // The photo tab is the only one built with createPhoto.
        hotType.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
    }

  @Override
  public int getVideoTabIdx() {
    // Index 0 is the normal recordings tab, created first in onCreateTabs.
    return 0;
  }

  @Override
  public int getPhotoTabIdx() {
    // Index 3 matches the photo tab, the last one added.
    return 3;
  }
}
