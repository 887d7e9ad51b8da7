/*
 * A lazily created singleton that the album library calls to load photos and GIFs with Glide. Each
 * load first asks Glidex whether the context is usable. If it is not, nothing is loaded and the
 * ImageView keeps what it showed.
 */
package com.quarero.app.main.sns2.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * The image loader that the EasyPhotos album draws its photos and GIFs with: Glide.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Synchronized, so two threads asking at the same moment still get the same single instance.
     */
    public static synchronized GlideEngine getInstance() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        if (Glidex.isValidContextForGlide(context)) {
            Glide.with(context).load(uri).into(imageView);
        }
    }

    @Override
    public void loadGif(Context context, Uri gifUri, ImageView imageView) {
        if (Glidex.isValidContextForGlide(context)) {
            // asGif makes Glide decode the uri as an animated GIF instead of a still bitmap.
            Glide.with(context).asGif().load(gifUri).into(imageView);
        }
    }
}
