/*
 * Holds only the listener type, none of PhotoView's zoom behaviour.
 */
package uk.co.senab.photoview;

import android.view.View;

/**
 * Stand-in for the older chrisbanes PhotoView (package uk.co.senab.photoview): holds its tap
 * listener type.
 */
public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
