/*
 * Glide transformation that crops a bitmap to its centered square and paints it as a circle,
 * optionally ringed by a border. The two-color constructor builds the border paint once.
 * circleCrop draws the image circle first and then strokes the border over its edge.
 */
package com.quarero.app.main.sns.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;

/**
 * Glide圆形图片加载，可选边框
 */
public class GlideCircleTransform extends BitmapTransformation {
    /**
     * These fields hold the border of this instance only.
     * The one-argument constructor leaves it without a border.
     */
    private float borderWidth = 0;
    private Paint borderPaint = null;

    public GlideCircleTransform(Context context) {
        borderPaint = null;
    }

    public GlideCircleTransform(Context context, int borderDip, int borderColor) {
        // Converts dp to pixels with the system density; for example, 2 dp at density 3.0 gives a
        // 6 px stroke.
        float density = Resources.getSystem().getDisplayMetrics().density;
        borderWidth = density * borderDip;
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used: the result is as wide as the source's shorter side.
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        int size = Math.min(source.getWidth(), source.getHeight());
        // Offsets center the square: a 300x200 source gives size 200, x = 50, y = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // TODO this could be acquired from the pool too
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Reuses a pooled bitmap of the needed size and config when Glide has one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // squared has the canvas's size, so the shader maps it pixel for pixel and the circle
        // reveals only its round center.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderPaint != null) {
            // A stroke is centered on its path, so the radius is pulled in by half its width: size
            // 200 and a 6 px border give radius 97, painting from 94 to 100 inside the bitmap.
            float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull @NotNull MessageDigest messageDigest) {
        messageDigest.update(getClass().getName().getBytes());
    }
}
