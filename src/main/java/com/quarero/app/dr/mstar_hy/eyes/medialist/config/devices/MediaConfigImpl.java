/*
 * Builds three media list tabs: two video tabs and one photo tab. Each tab has a single default
 * sub-tab, and all three sub-tabs use the same action value. The two getters report which list
 * positions hold the video and photo tabs.
 */
package com.quarero.app.dr.mstar_hy.eyes.medialist.config.devices;

import com.quarero.lib.dr.res.medialist.config.MediaAction;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.MediaTabs;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {
	@Override
	public void onCreateTabs(MediaTabs configs) {
		List<MediaTab> tabs = new ArrayList<>();
		configs.setTabs(tabs);
		{
			List<SubMediaTab> subs = new ArrayList<>();
			tabs.add(MediaTab.create("一般", 0, subs));
			{
				// The action value is (1 << 4) + (1 << 1) = 16 + 2 = 18, with bits 4 and 1 set.
				subs.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction((0x01 << 4) + (0x01 << 1))));
			}
		}
		{
			List<SubMediaTab> subs = new ArrayList<>();
			tabs.add(MediaTab.create("报警", 0x01, subs));
			{
				subs.add(SubMediaTab.createVideo("默认分类", 0x00, new MediaAction((0x01 << 4) + (0x01 << 1))));
			}
		}

		{
			List<SubMediaTab> subs = new ArrayList<>();
			// The tab ids are 0, 1 and 3, while their positions in tabs are 0, 1 and 2.
			tabs.add(MediaTab.create("照片", 0x03, subs));
			{
				subs.add(SubMediaTab.createPhoto("默认分类", 0, new MediaAction((0x01 << 4) + (0x01 << 1))));
			}
		}
	}

	@Override
	public int getVideoTabIdx() {
		// Position 0 is the first video tab.
		return 0;
	}

	@Override
	public int getPhotoTabIdx() {
		// 2 is the photo tab's position in tabs, not its id 0x03.
		return 2;
	}
}
