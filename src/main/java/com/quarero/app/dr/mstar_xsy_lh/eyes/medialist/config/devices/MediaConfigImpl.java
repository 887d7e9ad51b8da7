/*
 * Defines the media browser's tabs for this device: general and alarm video tabs and a photo tab,
 * each with a single default sub-tab built with MediaAction(18). The video and photo index getters
 * return 0 and 2, the list positions of the first and third tabs, while MediaTab.create receives
 * 0, 1 and 3 as its numeric argument.
 */
package com.quarero.app.dr.mstar_xsy_lh.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {

    @Override
    public int getVideoTabIdx() {return 0;}

    @Override
    public int getPhotoTabIdx() {return 2;}

    @Override
    public void onCreateTabs(MediaTabs mediaTabs) {
        List<MediaTab> tabs = new ArrayList<>();
        mediaTabs.setTabs(tabs);

        List<SubMediaTab> subTabs = new ArrayList<>();
        tabs.add(MediaTab.create("一般",0,subTabs));
        subTabs.add(SubMediaTab.createVideo("默认分类",0,new MediaAction(18)));

        // A fresh list per tab keeps each tab's sub-tabs apart.
        subTabs = new ArrayList<>();
        tabs.add(MediaTab.create("报警",1,subTabs));
        subTabs.add(SubMediaTab.createVideo("默认分类",0,new MediaAction(18)));

        subTabs = new ArrayList<>();
        tabs.add(MediaTab.create("照片",3,subTabs));
        subTabs.add(SubMediaTab.createPhoto("默认分类",0,new MediaAction(18)));
    }
}
