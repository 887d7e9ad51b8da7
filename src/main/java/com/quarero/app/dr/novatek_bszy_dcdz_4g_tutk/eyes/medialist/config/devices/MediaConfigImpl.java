/*
 * Defines the recorder's media browser layout: onCreateTabs builds three top tabs, normal and
 * urgent video plus photos, each holding one default-camera sub-tab, and the index getters point
 * the video and photo views at the first and third of them.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.eyes.medialist.config.devices;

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
        // 2 is photoTab's position in the list that onCreateTabs builds (normal 0, urgent 1, photo
        // 2), which differs from the 3 given to MediaTab.create.
        return 2;
    }

    @Override
    public void onCreateTabs(MediaTabs tabs) {
        List<MediaTab> mediaTabs = new ArrayList<>();
        tabs.setTabs(mediaTabs);

        List<SubMediaTab> normalVideo = new ArrayList<>();
        MediaTab normal = MediaTab.create(
                "一般",
                0,
                normalVideo
        );
        mediaTabs.add(normal);

        normalVideo.add(
                SubMediaTab.createVideo(
                        "默认摄像头",
                        0,
                        new MediaAction(18)
                )
        );

        List<SubMediaTab> urgentVideo = new ArrayList<>();
        MediaTab urgent = MediaTab.create(
                "紧急",
                1,
                urgentVideo
        );
        mediaTabs.add(urgent);
        // The urgent sub-tab gets MediaAction 16, while the normal video and photo sub-tabs both
        // use 18.
        urgentVideo.add(
                SubMediaTab.createVideo(
                        "默认摄像头",
                        0,
                        new MediaAction(16)
                )
        );

        List<SubMediaTab> photo = new ArrayList<>();
        MediaTab photoTab = MediaTab.create(
                "照片",
                3,
                photo
        );
        mediaTabs.add(photoTab);

        photo.add(
                SubMediaTab.createPhoto(
                        "默认摄像头",
                        0,
                        new MediaAction(18)
                )
        );
    }
}
