package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the older chrisbanes PhotoView (package uk.co.senab.photoview): the newer
 * stand-in's view under its old listener type.
 */
public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(final PhotoViewAttacher.OnPhotoTapListener listener) {
        setOnPhotoTapListener(new com.github.chrisbanes.photoview.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                listener.onPhotoTap(view, x, y);
            }
        });
    }
}
