/*
 * Encodes a text with zxing's QRCodeWriter into a bit matrix of the requested size and copies it
 * pixel by pixel into an ARGB_8888 bitmap. Invalid input and encoding failures both end in null.
 */
package com.quarero.app.dr.mstar_oli.eyes.setting.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws a text as a black-on-white QR code bitmap.
 */
public class QRCodeUtil {

    /**
     * Returns null for an empty text or a size below one pixel, which zxing cannot encode.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            // One int per pixel in row-major order, so pixel (x, y) sits at y * width + x; at
            // width 300, (5, 2) is index 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // BitMatrix.get takes the column first, then the row; a set bit becomes a
                    // black pixel.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // A failed encoding returns the same null as invalid input, so callers need only one
            // null check.
            e.printStackTrace();
            return null;
        }
    }
}
