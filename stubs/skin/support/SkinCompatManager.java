package skin.support;

import skin.support.utils.SkinPreference;

/**
 * Stand-in for skin-support (not served by a registry): chooses the skin whose resources the app
 * builds in (a resource "name_skin" stands for "name" in skin "skin"); SkinCompatResources reads
 * them.
 */
public class SkinCompatManager {

    /** Skins built into the app's own resources. */
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 2;

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private static SkinCompatManager instance;

    public static synchronized SkinCompatManager getInstance() {
        if (instance == null) {
            instance = new SkinCompatManager();
        }
        return instance;
    }

    /**
     * Calls back before it returns and only saves the name; skin-support loads in the background
     * and then reskins the open views.
     */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        listener.onStart();
        if (strategy != SKIN_LOADER_STRATEGY_BUILD_IN) {
            listener.onFailed("Only built-in skins are supported");
            return;
        }
        SkinPreference.getInstance().setSkinName(skinName);
        listener.onSuccess();
    }

    public void restoreDefaultTheme() {
        SkinPreference.getInstance().setSkinName("");
    }
}
