/*
 * Turns the capability codes in DeviceKit.exts into setting items for the settings screen. Each
 * update method reads one code, picks a fixed list of device ids and display texts through
 * OptionList, and wraps them with a localized title and a key from Keys via
 * ItemWrapper.fromIdsAndTexts. A code the method does not cover gives null instead of an item, and
 * the boolean methods report only whether a feature is supported. All of them read the shared
 * static DeviceKit state at call time, so their results follow whatever exts and settings hold
 * when they are called.
 */
package com.quarero.app.dr.mstar_oli.eyes.setting.config;

import com.quarero.app.dr.mstar_oli.R;
import com.quarero.app.dr.mstar_oli.device.DeviceKit;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.lib.dr.res.setting.config.ItemWrapper;

import java.util.ArrayList;
import java.util.List;

public class ExtsKit {

    // 生成录像循环
    public static ItemWrapper updateRecordLoop() {
        OptionList list = new OptionList();
        int p10 = DeviceKit.exts.p10;
        // A p10 of -1 is treated the same as 0. For example, p10 = 2 gives the ids 1MIN, 3MIN and
        // 5MIN, and p10 = 5 gives null.
        if (p10 == -1 || p10 == 0) {
            OptionList.addOption(list, "30SEC", "30SEC");
            OptionList.addOption(list, "1MIN", "1MIN");
            OptionList.addOption(list, "3MIN", "3MIN");
        } else if (p10 == 1) {
            OptionList.addOption(list, "1MIN", "1MIN");
            OptionList.addOption(list, "2MIN", "2MIN");
            OptionList.addOption(list, "3MIN", "3MIN");
        } else if (p10 == 2) {
            OptionList.addOption(list, "1MIN", "1MIN");
            OptionList.addOption(list, "3MIN", "3MIN");
            OptionList.addOption(list, "5MIN", "5MIN");
        } else {
            return null;
        }
        // Ids and texts are identical here, so the device value and the shown label are the same
        // string.
        return ItemWrapper.fromIdsAndTexts(ContextForever.get().getString(R.string.record_loop_oli),
                Keys.KEY_LOOPING_VIDEO, list.ids, list.texts);
    }

    // 是否支持防闪烁设置
    public static boolean updateFlicker() {
        int p = DeviceKit.exts.p12;
        // Only the value 1 reports support; any other p12, including -1, gives false.
        return p == 1;
    }

    // 视频分辨率
    public static ItemWrapper updateVideoItems() {
        OptionList list = new OptionList();
        // The suffix follows the form of the current resolution value. If videoRes is
        // "1080P30fps", case 0 yields the ids "1080P30fps" and "720P30fps"; if the lookup throws,
        // the suffix stays empty.
        String suffix = "";
        try {
            if (DeviceKit.settings.videoRes.endsWith("fps")) suffix = "fps";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only some cases append the suffix; cases 9 to 11 and 13 to 22 use fixed ids. There is no
        // case 6, so 6 falls to default and returns null.
        switch (DeviceKit.exts.p3_4) {
            case 0: {
                OptionList.addOption(list, "1080P30" + suffix, "1080P30");
                OptionList.addOption(list, "720P30" + suffix, "720P30");
                break;
            }
            case 1: {
                OptionList.addOption(list, "1080P30" + suffix, "1080P30");
                OptionList.addOption(list, "720P30" + suffix, "720P30");
                OptionList.addOption(list, "1080P25" + suffix, "1080P25");
                OptionList.addOption(list, "720P25" + suffix, "720P25");
                break;
            }
            case 2: {
                OptionList.addOption(list, "1296P30" + suffix, "1296P30");
                OptionList.addOption(list, "1080P30" + suffix, "1080P30");
                OptionList.addOption(list, "720P30" + suffix, "720P30");
                break;
            }
            case 3: {
                OptionList.addOption(list, "1080P30" + suffix, "1080P30");
                OptionList.addOption(list, "720P30" + suffix, "720P30");
                OptionList.addOption(list, "1080P27.5" + suffix, "1080P27.5");
                OptionList.addOption(list, "720P27.5" + suffix, "720P27.5");
                break;
            }
            case 4: {
                // In this case the ids carry the resolution and the texts show the labels FHD and
                // HD.
                OptionList.addOption(list, "1080P30" + suffix, "FHD");
                OptionList.addOption(list, "720P29.1" + suffix, "HD");
                break;
            }
            case 5: {
                OptionList.addOption(list, "1296P30" + suffix, "1296P30");
                OptionList.addOption(list, "720P30" + suffix, "720P30");
                break;
            }
            case 7: {
                OptionList.addOption(list, "1080P27.5" + suffix, "1080P27.5");
                OptionList.addOption(list, "720P27.5" + suffix, "720P27.5");
                break;
            }
            case 8: {
                OptionList.addOption(list, "1080P30" + suffix, "1296P 30fps HDR");
                OptionList.addOption(list, "720P30" + suffix, "1080P 30fps HDR");
                break;
            }
            case 9: {
                OptionList.addOption(list, "2160P30fps", "2160P 30fps");
                OptionList.addOption(list, "1440P30fps", "1440P 30fps");
                OptionList.addOption(list, "1080P30fps", "1080P 30fps");
                break;
            }
            case 10: {
                OptionList.addOption(list, "1080P30fpsHDR", "1080P 30fps HDR");
                OptionList.addOption(list, "720P30fpsHDR", "720P 30fps HDR");
                break;
            }
            case 11: {
                OptionList.addOption(list, "1080P30fpsHDR", "1080P 30fps HDR");
                OptionList.addOption(list, "720P30fpsHDR", "720P 30fps HDR");
                OptionList.addOption(list, "1080P27.5fpsHDR", "1080P 27.5fps HDR");
                OptionList.addOption(list, "720P27.5fpsHDR", "720P 27.5fps HDR");
                break;
            }
            case 12: {
                OptionList.addOption(list, "1440P30" + suffix, "1440P30");
                OptionList.addOption(list, "1296P30" + suffix, "1296P30");
                OptionList.addOption(list, "1080P30" + suffix, "1080P30");
                OptionList.addOption(list, "720P30" + suffix, "720P30");
                break;
            }
            case 13: {
                OptionList.addOption(list, "2160P30fps", "2160P");
                OptionList.addOption(list, "1440P30fps", "1440P");
                OptionList.addOption(list, "1080P30fps", "1080P");
                break;
            }
            case 14: {
                OptionList.addOption(list, "1600P30fps", "1600P");
                OptionList.addOption(list, "1080P30fps", "1080P");
                OptionList.addOption(list, "720P30fps", "720P");
                break;
            }
            case 15: {
                // Only this case and case 16 and 17 spell the rate in upper case as FPS, so their
                // ids differ from the fps ids of cases 9, 13, 19 and 21.
                OptionList.addOption(list, "2160P30FPS", "2160P 30fps");
                OptionList.addOption(list, "1440P30FPS", "1440P 30fps");
                OptionList.addOption(list, "1080P30FPS", "1080P 30fps");
                OptionList.addOption(list, "2160P25FPS", "2160P 25fps");
                OptionList.addOption(list, "1440P25FPS", "1440P 25fps");
                OptionList.addOption(list, "1080P25FPS", "1080P 25fps");
                break;
            }
            case 16: {
                OptionList.addOption(list, "1600P30FPS", "1600P");
                OptionList.addOption(list, "1440P30FPS", "1440P");
                OptionList.addOption(list, "1080P30FPS", "1080P");
                OptionList.addOption(list, "720P30FPS", "720P");
                break;
            }
            case 17: {
                OptionList.addOption(list, "1440P30FPS", "1440P");
                OptionList.addOption(list, "1080P30FPS", "1080P");
                OptionList.addOption(list, "720P30FPS", "720P");
                break;
            }
            case 18: {
                OptionList.addOption(list, "1296P", "1296P");
                OptionList.addOption(list, "1080P", "1080P");
                break;
            }
            case 19: {
                OptionList.addOption(list, "2160P30fps", "2160P");
                OptionList.addOption(list, "1600P30fps", "1600P");
                OptionList.addOption(list, "1440P30fps", "1440P");
                OptionList.addOption(list, "1080P30fps", "1080P");
                break;
            }
            case 20: {
                OptionList.addOption(list, "1080P", "1080P");
                OptionList.addOption(list, "720P", "720P");
                break;
            }
            case 21: {
                OptionList.addOption(list, "2160P25fps", "2160P 25fps");
                OptionList.addOption(list, "1440P25fps", "1440P 25fps");
                OptionList.addOption(list, "1080P25fps", "1080P 25fps");
                break;
            }
            case 22: {
                OptionList.addOption(list, "1944P30fps", "1944P");
                OptionList.addOption(list, "1600P30fps", "1600P");
                OptionList.addOption(list, "1440P30fps", "1440P");
                break;
            }
            default:
                return null;
        }
        return ItemWrapper.fromIdsAndTexts(ContextForever.get().getString(R.string.setting_video),
                Keys.KEY_VIDEO_RESOLUTION, list.ids, list.texts);
    }

    /**
     * Returns two flags derived from p9 that match the item methods below: res[0] is true exactly
     * when updateParkGuardItems returns an item (p9 of 1 or 3), and res[1] exactly when
     * updateGSensorItems does (p9 of 1, 2 or 3).
     */
    public static boolean[] updateGsensorVisibility() {
        int p = DeviceKit.exts.p9;
        boolean[] res = new boolean[2];
        res[0] = false;
        res[1] = false;
        if (p == 1 || p == 3) {
            res[0] = true;
            res[1] = true;
        } else if (p == 2) {
            res[1] = true;
        }
        return res;
    }

    // 车检
    public static ItemWrapper updateParkGuardItems() {
        OptionList list = new OptionList();
        int p = DeviceKit.exts.p9;
        // With p9 of 3, the list has an off entry plus three levels. The id of the off entry
        // depends on settings.isParkingGuard: DISABLE when it is false, OFF when it is true. The
        // shown text stays the same either way.
        if (p == 3) {
            if (!DeviceKit.settings.isParkingGuard)
                OptionList.addOption(list, "DISABLE", "关");
            else OptionList.addOption(list, "OFF", "关");
            OptionList.addOption(list, "LEVEL4", "高");
            OptionList.addOption(list, "LEVEL2", "中");
            OptionList.addOption(list, "LEVEL0", "低");
        } else if (p == 1) {
            // With p9 of 1, the list is a two-way switch whose id pair is DISABLE/ENABLE or
            // OFF/ON, chosen the same way by isParkingGuard.
            if (!DeviceKit.settings.isParkingGuard) {
                OptionList.addOption(list, "DISABLE", "关");
                OptionList.addOption(list, "ENABLE", "开");
            } else {
                OptionList.addOption(list, "OFF", "关");
                OptionList.addOption(list, "ON", "开");
            }
        } else {
            // A p9 of 2 ends here, so parking guard gets no item while the G-sensor item is still
            // built.
            return null;
        }
        return ItemWrapper.fromIdsAndTexts(ContextForever.get().getString(R.string.parking_guard_oli),
                Keys.KEY_PARKING_GUARD, list.ids, list.texts);
    }

    public static ItemWrapper updateGSensorItems() {
        OptionList list = new OptionList();
        int p = DeviceKit.exts.p9;
        // p9 values 1–3 share one list. Any other value gives null, matching the all-false case of
        // updateGsensorVisibility.
        if (p == 1 || p == 2 || p == 3) {
            OptionList.addOption(list, "OFF", "关");
            OptionList.addOption(list, "LEVEL4", "高");
            OptionList.addOption(list, "LEVEL2", "中");
            OptionList.addOption(list, "LEVEL0", "低");
        } else {
            return null;
        }
        return ItemWrapper.fromIdsAndTexts(ContextForever.get().getString(R.string.gsensor_oli),
                Keys.KEY_GSENSOR, list.ids, list.texts);
    }

    // 延时摄影
    public static ItemWrapper[] updateTimeLapseItems() {
        // Two lists are filled in parallel, one for the time-lapse rate and one for the power-off
        // duration; their titles start at the default strings and only case 2 replaces both.
        OptionList tl = new OptionList();
        OptionList tlPo = new OptionList();
        tl.titleResId = R.string.timelapse_oli;
        tlPo.titleResId = R.string.timelapse_power_off_oli;
        switch (DeviceKit.exts.p5) {
            // Cases 1 and 3 offer the same rates and differ only in durations: 12h and 24h against
            // 8h and 12h.
            case 1: {
                OptionList.addOption(tl, "1fps/s", "1fps/s");
                OptionList.addOption(tl, "2fps/s", "2fps/s");
                OptionList.addOption(tl, "5fps/s", "5fps/s");
                OptionList.addOption(tlPo, "OFF", "关");
                OptionList.addOption(tlPo, "12h", "12h");
                OptionList.addOption(tlPo, "24h", "24h");
                break;
            }
            case 3: {
                OptionList.addOption(tl, "1fps/s", "1fps/s");
                OptionList.addOption(tl, "2fps/s", "2fps/s");
                OptionList.addOption(tl, "5fps/s", "5fps/s");
                OptionList.addOption(tlPo, "OFF", "关");
                OptionList.addOption(tlPo, "8h", "8h");
                OptionList.addOption(tlPo, "12h", "12h");
                break;
            }
            case 2: {
                tl.titleResId = R.string.timelapse_oli_2;
                tlPo.titleResId = R.string.timelapse_power_off_oli_2;
                OptionList.addOption(tl, "1fps/s", "1fps/s");
                OptionList.addOption(tl, "2fps/s", "2fps/s");
                OptionList.addOption(tl, "5fps/s", "5fps/s");
                // Case 2 is the only case that puts the off entry last in the rate list instead of
                // first.
                OptionList.addOption(tl, "OFF", "关");
                OptionList.addOption(tlPo, "OFF", "关");
                OptionList.addOption(tlPo, "12h", "12h");
                OptionList.addOption(tlPo, "24h", "24h");
                break;
            }
            case 4: {
                OptionList.addOption(tl, "OFF", "关");
                // Case 4 reduces the rate to a switch: the on entry sends the id 1fps/s, and the
                // durations go up to 48h.
                OptionList.addOption(tl, "1fps/s", "开");
                OptionList.addOption(tlPo, "OFF", "关");
                OptionList.addOption(tlPo, "12h", "12h");
                OptionList.addOption(tlPo, "24h", "24h");
                OptionList.addOption(tlPo, "48h", "48h");
                break;
            }
            default:
                // An unknown p5 gives null for the whole array, so neither time-lapse item is
                // built.
                return null;
        }
        ItemWrapper item1 = ItemWrapper.fromIdsAndTexts(ContextForever.get().getString(tl.titleResId),
                Keys.KEY_TIMELAPSE, tl.ids, tl.texts);
        ItemWrapper item2 = ItemWrapper.fromIdsAndTexts(ContextForever.get().getString(tlPo.titleResId),
                Keys.KEY_TIMELAPSE_POWER_OFF, tlPo.ids, tlPo.texts);
        // The order is fixed: index 0 is the rate item and index 1 the power-off item.
        return new ItemWrapper[]{item1, item2};
    }

    // 时间水印
    public static ItemWrapper updateTimestamp() {
        OptionList list = new OptionList();
        // The value is read from exts.p8 and stored in the local p7.
        int p7 = DeviceKit.exts.p8;
        // A value of 0 gives three watermark modes with OFF first; 1 gives only ON and OFF, with
        // ON first; any other value gives null.
        if (p7 == 0) {
            OptionList.addOption(list, "OFF", "OFF");
            OptionList.addOption(list, "DATE", "时间水印");
            OptionList.addOption(list, "DATELOGO", "时间和Logo水印");
        } else if (p7 == 1) {
            OptionList.addOption(list, "ON", "ON");
            OptionList.addOption(list, "OFF", "OFF");
        } else {
            return null;
        }
        return ItemWrapper.fromIdsAndTexts(ContextForever.get().getString(R.string.timestamp_oli),
                Keys.KEY_TIMESTAMP, list.ids, list.texts);
    }

    // 是否支持音量设置
    public static boolean updateVolume() {
        // As with updateFlicker, only the value 1 reports support.
        return DeviceKit.exts.p14 == 1;
    }

    /**
     * Holds parallel id and text lists. Adding only through addItem keeps them the same length and
     * order. titleResId is set only by updateTimeLapseItems.
     */
    public static class OptionList {
        /**
         * Left at 0 unless set, so it holds a resource id only for the time-lapse lists.
         */
        public int titleResId;
        public List<String> ids = new ArrayList<>();
        public List<String> texts = new ArrayList<>();

        public OptionList() {

        }

        /**
         * Static entry point used by all the update methods; it delegates to the private addItem
         * on the given list.
         */
        public static void addOption(OptionList list, String id, String text) {
            list.addItem(id, text);
        }

        private void addItem(String id, String text) {
            ids.add(id);
            texts.add(text);
        }
    }
}
