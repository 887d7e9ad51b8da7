package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

import skin.support.utils.SkinPreference;

/**
 * Stand-in for skin-support (not served by a registry): a resource in the current skin, that is
 * "name_skin" when the app has it, else "name".
 */
public class SkinCompatResources {

    private static SkinCompatResources instance;

    public static synchronized SkinCompatResources getInstance() {
        if (instance == null) {
            instance = new SkinCompatResources();
        }
        return instance;
    }

    public int getColor(int resId) {
        Context context = Utils.getApp();
        return context.getResources().getColor(skinned(context, resId), context.getTheme());
    }

    private int skinned(Context context, int resId) {
        String skin = SkinPreference.getInstance().getSkinName();
        if (TextUtils.isEmpty(skin)) {
            return resId;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skin,
                res.getResourceTypeName(resId), context.getPackageName());
        return id == 0 ? resId : id;
    }
}
