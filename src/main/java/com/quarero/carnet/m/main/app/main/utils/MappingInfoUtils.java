/*
 * Keeps an in-memory index of MappingInfo by code and rebuilds it in init. When a raw update is
 * stored, init merges it over the saved full list (or over the bundled asset if nothing is saved),
 * then stores the merged list and broadcasts a refresh. Without an update it only loads the saved
 * list or the asset into memory. find reads from the index, and fillMappingInfo completes one
 * entry's display name, identification code and hideLogo flag. Loading and index access are
 * synchronized on the class, so init and find never interleave.
 */
package com.quarero.carnet.m.main.app.main.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.api.response.PartnerMappingResponse;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.kit.ETagKit;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mappings by code come from three sources, tried in this order: a small update stored raw in
 * prefs, the last full list saved in prefs, and the bundled code_book.json asset.
 */
public class MappingInfoUtils {

    /**
     * Replaced only by setMappings and read by getMappingInfo, both synchronized on the class.
     */
    private static HashMap<String, MappingInfo> mappingsByCode = new HashMap<>();

    // region 刷新到存储中

    // 从存储中读取原始的映射更新数据
    public static synchronized List<MappingInfo> loadFromPrefs(Context context) {
        // The raw update and the full list both live in the private "MAPPING_INFOS" prefs file,
        // under all_mapping_infos_raw and all_mapping_infos.
        SharedPreferences commonPrefs = context
                .getSharedPreferences("MAPPING_INFOS", Context.MODE_PRIVATE);
        String partnerMappingListRaw = commonPrefs.getString("all_mapping_infos_raw", null);
        if (!TextUtils.isEmpty(partnerMappingListRaw)) {
            Gson gson = new GsonBuilder().create();
            List<MappingInfo> mappingList = null;
            try {
                PartnerMappingResponse mappingResponse =
                        gson.fromJson(partnerMappingListRaw, PartnerMappingResponse.class);
                // An update counts only if it is successful and carries an eTag, which is then
                // saved. No eTag, a failed response or a parse error all give null, so refresh
                // falls back to the cached or bundled list.
                if (mappingResponse != null && mappingResponse.isSuccessful()) {
                    mappingList = mappingResponse.partnerMappingList;
                    if (!TextUtils.isEmpty(mappingResponse.eTag)) {
                        // The eTag is saved as soon as parsing succeeds, before init merges or
                        // stores anything.
                        ETagKit.saveIfNotNull("partnerMapping",
                                mappingResponse.eTag);
                    } else {
                        mappingList = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw string stays in prefs, and nothing in this class clears it, so every init
            // applies the same update again.
            return mappingList;
        }

        return null;
    }

    // 刷新映射数据
    public static synchronized void init(Context context) {
        // 1. 先更新预置配置JSON中的数据
        List<MappingInfo> minifiedMappings = loadFromPrefs(context);
        // Only a merged list is written to prefs and broadcast. A cached or bundled list used
        // unchanged is loaded into memory only.
        if (minifiedMappings != null) {
            // Both branches merge the update over a base list and save the result with a
            // broadcast; they differ only in whether the base comes from prefs or from the asset.
            List<MappingInfo> fullMappings = loadCachedMappings(context);
            if (fullMappings != null) { // 更新其中的数据
                fullMappings = mergeMappings(fullMappings, minifiedMappings);
                setMappings(context, fullMappings, true);
            } else {
                fullMappings = loadBundledMappings(context);
                fullMappings = mergeMappings(fullMappings, minifiedMappings);
                setMappings(context, fullMappings, true);
            }
        } else {
            // 2. 如果没有更新则从存储中获取数据
            List<MappingInfo> cachedMappings = loadCachedMappings(context);
            if (cachedMappings != null) {
                setMappings(context, cachedMappings, false);
            } else {
                List<MappingInfo> fullMappings = loadBundledMappings(context);
                setMappings(context, fullMappings, false);
            }
        }
    }

    // 用比较小的更新JSON内容替换更新完整的JSON内容中的相应内容
    private static List<MappingInfo> mergeMappings(List<MappingInfo> originalList, List<MappingInfo> newList) {
        // Update entries replace original entries with the same code, and new codes are added. For
        // example, A,B with update B',C gives A,B',C. Within one list the last duplicate wins, and
        // the result comes out in HashMap order.
        HashMap<String, MappingInfo> updates = indexByCode(newList);
        HashMap<String, MappingInfo> mappingsForRet = indexByCode(originalList);
        // 更新预置JSON中的数据
        mappingsForRet.putAll(updates);
        return new ArrayList<>(mappingsForRet.values());
    }

    private static HashMap<String, MappingInfo> indexByCode(List<MappingInfo> mappingInfos) {
        HashMap<String, MappingInfo> indexed = new HashMap<>();
        // The list must not be null, since iterating a null list throws NullPointerException.
        for(MappingInfo info : mappingInfos) {
            indexed.put(info.code, info);
        }
        return indexed;
    }

    // 从存储中获取上一次缓存的完整映射列表
    private static synchronized List<MappingInfo> loadCachedMappings(Context context) {
        // Returns null when nothing is stored or the stored JSON cannot be parsed.
        Type type = new TypeToken<List<MappingInfo>>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        List<MappingInfo> mappingsFromDisk = null;

        SharedPreferences sp = context.getSharedPreferences("MAPPING_INFOS", Context.MODE_PRIVATE);
        String infoStr = sp.getString("all_mapping_infos", null);
        if (!TextUtils.isEmpty(infoStr)) {
            try {
                // A JSON null literal also parses to null, which init treats as having no cache.
                mappingsFromDisk = gson.fromJson(infoStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mappingsFromDisk;
    }

    // 从包预置 assets/code_book.json 中加载所有映射
    private static synchronized List<MappingInfo> loadBundledMappings(Context context) {
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<MappingInfo>>() {
        }.getType();
        try {
            // There is no lower source to fall back to. A missing asset becomes a
            // RuntimeException, and a JSON syntax error escapes unchanged.
            List<MappingInfo> fullMappings = gson.fromJson(
                    new InputStreamReader(context.getAssets().open("code_book.json")), type);
            return fullMappings;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("cood_book.json is broken");
        }
    }

    // endregion

    public static synchronized void setMappings(Context context, List<MappingInfo> infos, boolean saveListToPrefs) {
        // The in-memory map is rebuilt from infos alone, and a duplicate code keeps its last
        // entry. The saved list keeps all duplicates.
        mappingsByCode.clear();
        for (MappingInfo mappingInfo : infos) {
            mappingsByCode.put(mappingInfo.code, mappingInfo);
        }
        if (saveListToPrefs) {
            Gson gson = new GsonBuilder().create();
            // apply() writes in the background, but the in-memory map is already rebuilt, so find
            // sees the new list before the write finishes.
            context.getSharedPreferences("MAPPING_INFOS", Context.MODE_PRIVATE)
                    .edit()
                    .putString("all_mapping_infos", gson.toJson(infos))
                    .apply();

            // Listeners are told only when the list was written to prefs.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.quarero.main.plugin.refresh.LOCAL_BROADCAST"));
        }
    }

    public static synchronized MappingInfo find(String code) {
        // Returns null for a code that is not in the index, including before init has run.
        return mappingsByCode.get(code);
    }

    /**
     * Changes info in place. showName is filled only when empty, so a name from the mapping data
     * always wins over the built-in defaults.
     */
    public static void fillMappingInfo(Context context, MappingInfo info) {
        if (TextUtils.isEmpty(info.showName)) {
            // deviceType must not be null, because a switch on a null String throws
            // NullPointerException. Any other type keeps its empty name.
            switch (info.deviceType) {
                case "TACHOGRAPH":
                    info.showName = context.getString(R.string.plugin_default_r);
                    break;
                case "REAR_VIEW_MIRROR":
                    info.showName = context.getString(R.string.plugin_default_b);
                    break;
                case "AVN":
                    info.showName = context.getString(R.string.home_mirroring);
                    break;
            }
        }
        // Reads the in-memory map, so an unknown code gives an empty identification code.
        info.identificationCode = PluginUtils.getIdentificationCode(context, info.code);
        // Only exactly "Y" hides the logo; null and any other value keep it.
        info.hideLogo = "Y".equals(info.hidelogo);
    }
}
