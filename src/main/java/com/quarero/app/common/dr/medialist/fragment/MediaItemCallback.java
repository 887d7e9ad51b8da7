/*
 * Callback for a list item being clicked or checked, each passing the item and its position.
 */
package com.quarero.app.common.dr.medialist.fragment;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;

public interface MediaItemCallback {
    void onItemClicked(MediaItem item, int position);

    void onItemChecked(MediaItem item, int positon);
}
