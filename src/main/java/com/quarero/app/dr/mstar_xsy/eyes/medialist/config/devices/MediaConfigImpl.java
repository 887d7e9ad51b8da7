/*
 * Defines three top media tabs, two for video and one for photos, each with a single default
 * sub-tab. The sub-tab lists are filled after their tabs are created and the tab list is handed to
 * setTabs.
 */
package com.quarero.app.dr.mstar_xsy.eyes.medialist.config.devices;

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
		List<MediaTab> mediaTabs = new ArrayList<>();
		tabs.setTabs(mediaTabs);

		List<SubMediaTab> normal = new ArrayList<>();
		mediaTabs.add(MediaTab.create("一般", 0, normal));
		normal.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction(18)));

		List<SubMediaTab> emergency = new ArrayList<>();
		mediaTabs.add(MediaTab.create("报警", 1, emergency));
		emergency.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction(18)));

		List<SubMediaTab> photo = new ArrayList<>();
		mediaTabs.add(MediaTab.create("照片", 3, photo));
		photo.add(SubMediaTab.createPhoto("默认分类", 0, new MediaAction(18)));
	}

	@Override
	public int getVideoTabIdx() {
		// The first tab added, at position 0, is a video tab.
		return 0;
	}

	@Override
	public int getPhotoTabIdx() {
		// The photo tab is the third tab added, at position 2, even though it is created with 3 as
		// its second argument.
		return 2;
	}
}
