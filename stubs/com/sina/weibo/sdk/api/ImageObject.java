package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo share SDK's image object (obfuscated names as called): h is a local
 * image path, a(Bitmap) sets the picture itself.
 */
public class ImageObject {
    public String h;
    public Bitmap bitmap;

    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
