/*
 * Defines the media list layout for this device: three top-level tabs, each holding a single
 * default-camera sub-tab, plus the list positions of the video and photo tabs. The tab ids 0, 1
 * and 3 are the same type values that DrCallbackImpl.loadRemoteFiles filters on.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.medialist.config.devices;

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
    /** 在此初始化MediaList的tab **/
    List<MediaTab> tabs = new ArrayList<>();
    mediaTabs.setTabs(tabs);

    List<SubMediaTab> subTabs = new ArrayList<>();
    tabs.add(MediaTab.create("一般", 0, subTabs));
    subTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));

    // A fresh list is made for each tab, so each tab keeps its own sub-tabs; the earlier tab still
    // holds the previous list.
    subTabs = new ArrayList<>();
    tabs.add(MediaTab.create("紧急", 1, subTabs));
    subTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));

    subTabs = new ArrayList<>();
    tabs.add(MediaTab.create("照片", 3, subTabs));
    subTabs.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
  }

  @Override
  public int getVideoTabIdx() {
    return 0;
  }

  @Override
  public int getPhotoTabIdx() {
    // This is the position in the tab list, not the tab id: the photo tab is third in the list
    // (index 2), though it is created with id 3.
    return 2;
  }
}
