package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for chrisbanes PhotoView: a tap on the photo, x and y as shares (0 to 1) of its width
 * and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
