/*
 * Works out which device mappings the app currently has, and turns a mapping into an
 * identification code or a stored record. getPlugin is the entry point: it collects the user's
 * locally loaded mappings, and when there are none it falls back to a one-time OEM mapping read
 * from preferences; getMainPluginCode takes the first of these. saveTachograph writes a mapping as
 * JSON into the "Tachograph" preferences. getIdentificationCode looks a mapping up by code and
 * combines its chip, solution and manufacturer with the app's client version. The "key_init_oem"
 * flag in "main_sp_name" is the shared state that makes the OEM fallback one-shot.
 */
package com.quarero.carnet.m.main.app.main.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.home.bean.Tachograph;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.lib.common.utils.IdentificationCode;
import com.quarero.carnet.util.MobileInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class PluginUtils {
    public static String getIdentificationCode(Context context, String code) {
        String clientVersion = MobileInfoUtil.getClientVersion(context);
        MappingInfo info = MappingInfoUtils.find(code);
        // A code with no cached mapping gives an empty string.
        if (info == null) {
            return "";
        }
        return IdentificationCode.getIdentificationCode(info.icChip, info.solution, info.manufacturer, clientVersion);
    }

    public static void saveTachograph(MappingInfo info) {
        if (info != null) {
            // The stored record carries only these five fields copied from the mapping.
            Tachograph tachograph = new Tachograph();
            tachograph.code = info.code;
            tachograph.icChip = info.icChip;
            tachograph.solution = info.solution;
            tachograph.manufacturer = info.manufacturer;
            tachograph.identificationCode = info.identificationCode;
            // Null fields are stored as explicit nulls. Entries are keyed by mapping code, so
            // saving the same code again overwrites the earlier entry.
            Gson gson = new GsonBuilder().serializeNulls().create();
            String value = gson.toJson(tachograph);
            SPUtils.getInstance("Tachograph").put(info.code, value);
        }
    }

    public static String getMainPluginCode() {
        // getPlugin(false) never sets the OEM flag, so asking for the main code leaves a pending
        // OEM mapping available to later calls.
        List<MappingInfo> mappingInfos = getPlugin(false);
        // Takes the first entry in plugin order, or null when there are no mappings.
        if (mappingInfos.size() > 0) {
            return mappingInfos.get(0).code;
        }
        return null;
    }

    /**
     * 获取当前设备的各项映射信息
     */
    public static List<MappingInfo> getPlugin(boolean canInitOem) {
        //我的设备
        List<MappingInfo> mappingInfos = new ArrayList<>();
        // The user's plugins take priority. The OEM mapping is only tried when there are none, so
        // the two never mix.
        addMineMappings(mappingInfos);
        if (mappingInfos.size() == 0) {
            addOemMapping(mappingInfos, canInitOem);
        }
        return mappingInfos;
    }

    public static void addMineMappings(List<MappingInfo> mappingInfos) {
        // A null or empty result adds nothing and leaves the list empty, so getPlugin goes on to
        // the OEM path.
        List<MappingInfo> pluginInfos = PluginManage.loadLocalMappings();
        if (pluginInfos != null && pluginInfos.size() > 0) {
            mappingInfos.addAll(pluginInfos);
        }
    }

    /**
     * Appends at most one mapping. For example, with the flag false and an oem_code of "1234" that
     * MappingInfoUtils finds, the list gains that mapping, and when canSet is true the flag
     * becomes true, so every later call adds nothing.
     */
    public static void addOemMapping(List<MappingInfo> mappingInfos, boolean canSet) {
        //oem
        boolean initOem = SPUtils.getInstance("main_sp_name").getBoolean("key_init_oem", false);
        // The OEM mapping is offered until the flag is set, and never after that. Only calls with
        // canSet set the flag, and only after a known mapping was found.
        if (!initOem) {
            String oemCode = SPUtils.getInstance("oem_code_sp").getString("oem_code");
            // The code 2000, like a missing code, adds nothing.
            if (TextUtils.isEmpty(oemCode) || "2000".equals(oemCode)) {
                return;
            }
            // A code with no cached mapping adds nothing and leaves the flag unset, so a later
            // call tries the lookup again.
            MappingInfo info = MappingInfoUtils.find(oemCode);
            if (info != null) {
                mappingInfos.add(info);
                if (canSet) {
                    SPUtils.getInstance("main_sp_name").put("key_init_oem", true);
                }
            }
        }
    }
}
