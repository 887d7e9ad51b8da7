/*
 * Reduces a bitmap by repeated halving, and each step makes a new scaled copy.
 */
package com.quarero.carnet.m.main.share;

import android.graphics.Bitmap;

/**
 * Shrinks a picture to share until it takes no more than a byte limit.
 */
public class ShareHelper {

    /**
     * Halves the width and height until the bitmap's pixels fit in maxBytes; a bitmap already
     * within the limit comes back as it is, null stays null.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxBytes) {
        Bitmap result = bitmap;
        // Example: a 1000×800 ARGB_8888 bitmap takes 3,200,000 bytes, and with maxBytes 1,000,000
        // one halving gives 500×400 at 800,000 bytes and stops. Halving also stops once either
        // side reaches 1, so the result can still exceed a tiny limit.
        while (result != null && result.getByteCount() > maxBytes && result.getWidth() > 1 && result.getHeight() > 1) {
            result = Bitmap.createScaledBitmap(result, result.getWidth() / 2, result.getHeight() / 2, true);
        }
        return result;
    }
}
