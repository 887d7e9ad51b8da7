/*
 * A single, eagerly created instance hands each call to Glide, which loads the URL asynchronously
 * and ties the request to the lifecycle of the given context.
 */
package com.quarero.carnet.m.main.sns.dao.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a network image (a video's thumbnail) in an ImageView.
 */
public class ImageLoader2 {
    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    public void displayImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }
}
