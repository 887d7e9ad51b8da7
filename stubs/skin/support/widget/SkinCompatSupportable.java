package skin.support.widget;

/**
 * Stand-in for skin-support (not served by a registry): something that redraws itself in the
 * current skin.
 */
public interface SkinCompatSupportable {
    void applySkin();
}
