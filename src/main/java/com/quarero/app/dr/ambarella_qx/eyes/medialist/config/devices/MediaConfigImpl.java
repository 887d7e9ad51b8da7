/*
 * Describes the media list layout: three top tabs (general video, emergency video and photos),
 * each with one sub tab for the default camera. The order they are added fixes their list
 * positions at 0, 1 and 2, which the two index getters return.
 */
package com.quarero.app.dr.ambarella_qx.eyes.medialist.config.devices;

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
        // 创建 tab -> sub tab
        List<MediaTab> mediaTabs = new ArrayList<>();
        tabs.setTabs(mediaTabs);

        List<SubMediaTab> videoTabs = new ArrayList<>();
        MediaTab tab0 = MediaTab.create("一般视频", 0, videoTabs);
        mediaTabs.add(tab0);

        // The number given to MediaAction differs between the two video sub tabs, 18 here and 16
        // for emergency, while the photo sub tab reuses 18.
        SubMediaTab subTab0 = SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18));
        videoTabs.add(subTab0);


        List<SubMediaTab> videoTabs1 = new ArrayList<>();
        MediaTab tab1 = MediaTab.create("紧急视频", 1, videoTabs1);
        mediaTabs.add(tab1);

        SubMediaTab subTab01 = SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16));
        videoTabs1.add(subTab01);


        List<SubMediaTab> photoTabs = new ArrayList<>();
        MediaTab tab2 = MediaTab.create("照片", 3, photoTabs);
        mediaTabs.add(tab2);

        SubMediaTab subTab2 = SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18));
        photoTabs.add(subTab2);

    }


    @Override
    public int getPhotoTabIdx() {
        // 2 is the photo tab's place in the list as the third one added, not the 3 passed to
        // MediaTab.create.
        return 2;
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }
}
