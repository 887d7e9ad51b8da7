/*
 * Builds three media tabs, each with one default sub-tab: two video tabs and one photo tab, each
 * sub-tab carrying its own MediaAction code.
 */
package com.quarero.app.dr.goke.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {

  @Override public void onCreateTabs(MediaTabs tabs) {
    final List<MediaTab> tabList = new ArrayList<>();
    tabs.setTabs(tabList);
    {
      final List<SubMediaTab> subTabList = new ArrayList<>();
      // Tab ids 0, 1 and 3 here equal the type values that getDirPath maps to the VIDEO, EVENT and
      // PIC folders.
      tabList.add(MediaTab.create("一般", 0, subTabList));

      subTabList.add(
          SubMediaTab.createVideo("默认分类", 0,
              new MediaAction(22)));
    }

    {
      final List<SubMediaTab> subTabList = new ArrayList<>(); tabList
          .add(MediaTab.create("锁定", 1, subTabList));

      subTabList.add(
          SubMediaTab.createVideo("默认分类", 0,
              new MediaAction(24)));

    }

    {
      final List<SubMediaTab> subTabList = new ArrayList<>();
      tabList.add(MediaTab.create("照片", 3, subTabList));

      subTabList.add(
          SubMediaTab.createPhoto("默认分类", 0,
              new MediaAction(18)));

    }
  }

  @Override public int getVideoTabIdx() {
    return 0;
  }

  @Override public int getPhotoTabIdx() {
    // The photo tab is the third added to tabList, hence index 2; the first video tab is index 0.
    return 2;
  }
}
