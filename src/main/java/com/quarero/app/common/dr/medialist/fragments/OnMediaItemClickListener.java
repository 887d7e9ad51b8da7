/*
 * Receives taps and long presses on a media list item, together with the item and its position in
 * the list.
 */
package com.quarero.app.common.dr.medialist.fragments;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;

public interface OnMediaItemClickListener {
    void onItemClick(MediaItem data, int pos);

    void onItemLongClick(MediaItem data, int pos);
}
