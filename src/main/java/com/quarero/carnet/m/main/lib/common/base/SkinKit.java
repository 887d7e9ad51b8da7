/*
 * Holds a fixed table of seven skins and remembers the chosen index in the "SkinKit"
 * SharedPreferences under "skin". The resolved skin is cached in a static field. loadSkin reads
 * the preference only while that cache is empty, and saveSkin writes the new index and clears the
 * cache. Except on the home page, a user without VIP for "skin" always gets skin 0. Every method
 * is synchronized on the class.
 */
package com.quarero.carnet.m.main.lib.common.base;

import android.content.Context;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.user.UserManage;
import com.quarero.lib.main.common.R;

public class SkinKit {

    /**
     * Holds the stored choice whatever the user's VIP status; it is reset to null only by
     * saveSkin.
     */
    private static Skin cachedSkin;
    public static final Skin[] SKINS = new Skin[7];

    static {
        // Only skin 0 is light and has its own home drawable; the other six use the four-argument
        // constructor.
        SKINS[0] = new Skin(0, "默认皮肤", -1, R.drawable.skin_0, R.drawable.skin_0_home, true);
        SKINS[1] = new Skin(1, "炫彩蓝", -13477633, R.drawable.skin_1);
        SKINS[2] = new Skin(2, "炫彩绿", -14700150, R.drawable.skin_2);
        SKINS[3] = new Skin(3, "炫彩红", -41635, R.drawable.skin_3);
        SKINS[4] = new Skin(4, "灰蓝色", -10975037, R.drawable.skin_4);
        SKINS[5] = new Skin(5, "蓝绿色", -12272191, R.drawable.skin_5);
        SKINS[6] = new Skin(6, "灰粉色", -4491356, R.drawable.skin_6);
    }

    public synchronized static Skin loadSkin() {
        return loadSkin(false);
    }

    public synchronized static Skin loadSkin(boolean isHomePage) {
        if (cachedSkin == null) {
            int index = ContextForever.get().getSharedPreferences("SkinKit", Context.MODE_PRIVATE).getInt("skin", 0);
            try {
                // An out-of-range stored index, such as 9, throws ArrayIndexOutOfBoundsException
                // and falls back to SKINS[0]. That fallback is then cached.
                cachedSkin = SKINS[index];
            } catch (Exception e) {
                cachedSkin = SKINS[0];
            }
        }
        if (!isHomePage) {
            // VIP status is checked on every call rather than cached, so a change in status shows
            // at once, while the home page still gets the stored skin.
            if (!UserManage.getInstance().isVIP("skin")) {
                return SKINS[0];
            }
        }
        return cachedSkin;
    }

    public synchronized static Skin getSkin(int index) {
        Skin skin;
        try {
            skin = SKINS[index];
        } catch (Exception e) {
            skin = SKINS[0];
        }
        return skin;
    }

    public synchronized static Skin saveSkin(int index) {
        // apply() updates the in-memory preferences immediately, so the loadSkin below reads the
        // new index. The returned skin is the non-home result, which is skin 0 for a non-VIP user
        // even though the new index was saved.
        ContextForever.get().getSharedPreferences("SkinKit", Context.MODE_PRIVATE).edit().putInt("skin", index).apply();
        cachedSkin = null; // 需要重新加载
        return loadSkin();
    }

    public synchronized static boolean isLight() {
        return loadSkin().light;
    }
}
