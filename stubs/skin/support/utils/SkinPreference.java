package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for skin-support (not served by a registry): the chosen skin's name, kept in the app's
 * preferences; "" is the default skin.
 */
public class SkinPreference {

    private static SkinPreference instance;

    private final SharedPreferences prefs;

    private SkinPreference(Context context) {
        prefs = context.getSharedPreferences("skin_support_pref", Context.MODE_PRIVATE);
    }

    public static synchronized SkinPreference getInstance() {
        if (instance == null) {
            instance = new SkinPreference(Utils.getApp());
        }
        return instance;
    }

    public String getSkinName() {
        return prefs.getString("skin-name", "");
    }

    public SkinPreference setSkinName(String skinName) {
        prefs.edit().putString("skin-name", skinName).apply();
        return this;
    }
}
