/*
 * Chooses media folder names for a recording type and tells the camera side from a folder name.
 * Types 0 to 3 map to the keywords norm, emr, park and photo, and any other type returns null. The
 * camera id depends only on the back-camera keywords.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaFoldersKit {

    private static final String[] BACK_CAM_KEYWORDS = {"back_", "b_"};

    public static List<String> getMediaFolders(List<String> dirs, int type) {
        // With no listing, the bare keyword is returned as the only folder name.
        if (dirs == null) {
            switch (type) {
                case 0:
                    return Collections.singletonList("norm");
                case 1:
                    return Collections.singletonList("emr");
                case 2:
                    return Collections.singletonList("park");
                case 3:
                    return Collections.singletonList("photo");
            }
        } else {
            // With a listing, every folder containing the keyword is kept, e.g.
            // ["norm_front","back_norm","emr"] with type 0 gives ["norm_front","back_norm"].
            switch (type) {
                case 0:
                    return filterByKeyword(dirs, "norm");
                case 1:
                    return filterByKeyword(dirs, "emr");
                case 2:
                    return filterByKeyword(dirs, "park");
                case 3:
                    return filterByKeyword(dirs, "photo");
            }
        }
        return null;
    }

    public static int parseCamId(String fodler) {
        // A folder matching a back-camera keyword gives 2; all others, including null, give 8.
        if (isBackCamFolder(fodler)) {
            return 2;
        } else {
            return 8;
        }
    }

    public static boolean isBackCamFolder(String camFolder) {
        if (camFolder != null) {
            // Matching here ignores case, so "Back_Norm" counts, while filterByKeyword is
            // case-sensitive.
            camFolder = camFolder.toLowerCase();
            for (String keyword : BACK_CAM_KEYWORDS) {
                if (camFolder.contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> filterByKeyword(List<String> dirs, String keyword) {
        List<String> matches = new ArrayList<>();
        for (String folder : dirs) {
            // Case-sensitive substring test; the input order is kept.
            if (folder.contains(keyword)) {
                matches.add(folder);
            }
        }
        return matches;
    }
}
