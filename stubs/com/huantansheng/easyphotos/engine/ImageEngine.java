package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for the EasyPhotos album library: the image loader an album is given.
 */
public interface ImageEngine {

    /**
     * EasyPhotos' interface also declares loadGifAsBitmap and getCacheBitmap.
     */
    void loadPhoto(Context context, Uri uri, ImageView imageView);

    void loadGif(Context context, Uri gifUri, ImageView imageView);
}
