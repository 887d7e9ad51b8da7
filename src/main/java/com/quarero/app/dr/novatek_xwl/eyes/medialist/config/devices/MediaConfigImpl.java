/*
 * Builds the media list layout for this device, with three tabs: normal video, emergency video and
 * photos. Each tab has a single default camera sub-tab. The class also reports which list
 * positions hold the photo and video tabs. The tab numbers 0, 1 and 3 are the same type values
 * that DrCallbackImpl.loadRemoteFiles uses to filter files.
 */
package com.quarero.app.dr.novatek_xwl.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {

    public static final int TAB_IDX_VIDEO = 0;
    /**
     * The photo tab is the third tab added, so its list position is 2, while its type number is 3.
     */
    public static final int TAB_IDX_PHOTO = 2;
    /**
     * The normal video and photo sub-tabs share this action id, and the emergency video sub-tab
     * uses 16.
     */
    public static final int TYPE_ACTION_START_ID_VIDEO = 18;

    @Override
    public void onCreateTabs(MediaTabs mediaTabs) {
        List<MediaTab> tabs = new ArrayList<>();
        mediaTabs.setTabs(tabs);

        List<SubMediaTab> subTabs1 = new ArrayList<>();
        tabs.add(MediaTab.create("一般视频", 0, subTabs1));
        subTabs1.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(TYPE_ACTION_START_ID_VIDEO)));

        List<SubMediaTab> subTabs2 = new ArrayList<>();
        tabs.add(MediaTab.create("紧急视频", 1, subTabs2));
        subTabs2.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));

        List<SubMediaTab> subTabs3 = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 3, subTabs3));
        subTabs3.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(TYPE_ACTION_START_ID_VIDEO)));
    }

    @Override
    public int getPhotoTabIdx() {
        return TAB_IDX_PHOTO;
    }

    @Override
    public int getVideoTabIdx() {
        return TAB_IDX_VIDEO;
    }
}
