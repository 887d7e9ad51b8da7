package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

/**
 * Stand-in for the Toro list-autoplay library: helpers for players in a list.
 */
public final class ToroUtil {

    /**
     * The share (0 to 1) of the player's view that its parent shows, or -1 when the view is not
     * attached to that parent.
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View playerView = player.getPlayerView();
        if (playerView == null || parent == null || playerView.getHeight() <= 0 || playerView.getWidth() <= 0) {
            return -1;
        }
        Rect drawRect = new Rect();
        if (!playerView.getGlobalVisibleRect(drawRect)) {
            return 0;
        }
        return (float) (drawRect.width() * drawRect.height()) / (playerView.getWidth() * playerView.getHeight());
    }
}
