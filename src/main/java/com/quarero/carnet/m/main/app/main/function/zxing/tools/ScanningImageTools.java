/*
 * Decodes a barcode or QR code from an image file on a new thread for each call and passes the
 * result to a callback on that thread; recode re-reads text that came out in the wrong charset.
 * The image is first measured without loading pixels, then loaded downsampled and passed to a
 * MultiFormatReader as RGB luminance with TRY_HARDER set.
 */
package com.quarero.carnet.m.main.app.main.function.zxing.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a code from a picture file, off the calling thread.
 */
public final class ScanningImageTools {

    public interface IZCodeCallBack {
        /**
         * Called on the worker thread, with null when the picture holds no code.
         */
        void ZCodeCallBackUi(Result content);
    }

    public static void scanningImage(final String path, final IZCodeCallBack callBack) {
        // The callback runs on this worker thread, so it has to post to the UI thread itself
        // before it touches any views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.ZCodeCallBackUi(decode(path));
            }
        }).start();
    }

    private static Result decode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Scaled to about 800 pixels on the long side, enough for a code.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 800);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // If the file is unreadable, the bounds pass leaves the sizes at -1, the sample size falls
        // back to 1, and this decode returns null.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Text that came out as ISO-8859-1 though its bytes were GB2312 is read again as GB2312.
     */
    public static String recode(String text) {
        try {
            // Only text made entirely of ISO-8859-1 characters is re-decoded. Any wider character
            // means the text is returned as it is, and so does any exception.
            if (Charset.forName("ISO-8859-1").newEncoder().canEncode(text)) {
                return new String(text.getBytes("ISO-8859-1"), "GB2312");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
