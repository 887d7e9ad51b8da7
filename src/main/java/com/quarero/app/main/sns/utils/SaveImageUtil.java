/*
 * Saves the picture an ImageView is currently drawing as a JPEG under the public DCIM folder,
 * named after the base name of the given uri, and then has MediaUtils register the file. Every
 * path ends in exactly one toast: not loaded, saved, or failed.
 */
package com.quarero.app.main.sns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存图片到手机相册 DCIM/TimaStar/Images
 */
public class SaveImageUtil {

    /**
     * 把ImageView显示的图片以原图文件名保存为jpg
     */
    public static void savaImageViewToDCIM(Context context, ImageView imageView, String uri) {
        Drawable drawable = imageView.getDrawable();
        // A drawable without an intrinsic size reports -1, which cannot size a bitmap, so it is
        // treated as not yet loaded.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            Toast.makeText(context, "图片未加载完成", Toast.LENGTH_SHORT).show();
            return;
        }
        // The drawable is redrawn into a fresh bitmap at its own intrinsic size, so the file keeps
        // the drawable's resolution, not the view's on-screen scale.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // Only the base name of uri is kept and .jpg is appended, so "img/cat.png" becomes
        // cat.jpg. An earlier file with the same name is overwritten.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/TimaStar/Images/" + FilenameUtils.getBaseName(uri) + ".jpg");
        // The result of mkdirs is ignored; if the folder is missing, opening the stream throws and
        // the failure toast follows.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 95. The media update and the success toast run only when compress returns
            // true, and the return skips the failure toast.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                MediaUtils.updateMediaStorage(context, file);
                Toast.makeText(context, "已保存到手机相册", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when compress returns false and when any exception is thrown while writing.
        Toast.makeText(context, "保存失败，请尝试截图保存", Toast.LENGTH_SHORT).show();
    }
}
