/*
 * Groups static helpers for the sns module: copying an asset to a file, reading a video's width,
 * height and duration, fitting and decoding images, building Glide requests with a Referer header,
 * reading the current user from UserManage, and storing flags in the sns_sp preferences file.
 * Image loading runs through loadBitmap, which reads the EXIF orientation, then decodeSampled,
 * which measures the bounds and picks a power-of-two sample size through calculateInSampleSize;
 * the result is rotated afterwards.
 */
package com.quarero.app.main.sns.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.quarero.app.main.sns.dao.media.download.StreamCopier;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.TimaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * sns 模块工具类
 *
 */
public class SnsUtils {
    private static DecimalFormat decimalFormat = new DecimalFormat("#.00");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat timeMillisFormat = new SimpleDateFormat("mm:ss:SSS");
    private static Date scratchDate = new Date();

    /**
     * 拷贝资产assets目录下文件
     *
     * @param context   context
     * @param assetName 待拷贝文件名
     * @param destPath  目的路径 带文件名
     * @return 成功 true
     */
    public static boolean copyAssets(Context context, String assetName, String destPath) {
        // Both streams start null so the finally block can pass them to closeIO whichever step
        // throws.
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            fileOutputStream = new FileOutputStream(new File(destPath));
            // Any existing file at destPath is truncated and overwritten by the copy.
            StreamCopier.copy(inputStream, fileOutputStream);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SnsUtils.java",
                    "Error copy file:" + assetName + " to:" + destPath, e);
            return false;
        } finally {
            TimaUtils.closeIO(inputStream);
            TimaUtils.closeIO(fileOutputStream);
        }
    }

    /**
     * 读取视频元数据
     *
     * @param videoPath     视频路径本地路径
     * @param widthHeightMs width height ms 长度必须为3 width height duration_ms
     * @return true 成功
     */
    public static boolean getMediaInfo(String videoPath, int[] widthHeightMs) {
        // Rejects a missing or wrong-sized array before any media work; the three slots receive
        // width, height and duration in milliseconds.
        if (widthHeightMs == null || widthHeightMs.length != 3) return false;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            String widthStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String durationStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing key yields null, so parseInt throws and the catch returns false; any slots
            // already written keep their new values.
            widthHeightMs[0] = Integer.parseInt(widthStr);
            widthHeightMs[1] = Integer.parseInt(heightStr);
            widthHeightMs[2] = Integer.parseInt(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SnsUtils.java", "MediaMetadataRetriever exception " + e);
            return false;
        } finally {
            // release runs on success and on failure alike, so the retriever's native resources
            // are freed either way.
            try {
                retr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 竖屏视频（高大于宽）返回 true，读不到元数据时返回 false
     */
    public static boolean isMediaPortraite(String videoPath) {
        int[] widthHeightMs = new int[3];
        // When metadata cannot be read, the && stops at false. A square video also returns false,
        // because height must strictly exceed width.
        return getMediaInfo(videoPath, widthHeightMs) && widthHeightMs[1] > widthHeightMs[0];
    }

    /**
     * 根据最大尺寸限制 给定宽高
     *
     * @param inWidth  宽
     * @param inHeight 高
     * @param maxWidth 最大宽
     * @param maxHeigh 最大高
     * @return 返回宽高
     */
    public static float[] fitImageSize(float inWidth, float inHeight, float maxWidth, float maxHeigh) {
        // Sizes within both limits come back unchanged, so the result is never scaled up.
        if (inWidth > maxWidth || inHeight > maxHeigh) {
            float scale;
            // Compares aspect ratios to find the tighter limit. For example, 2000x1000 into
            // 1000x1000 gives 1.0 > 0.5, so scale is 0.5 and the result is 1000x500; equal ratios
            // take the height branch with the same scale.
            if (maxHeigh / maxWidth > inHeight / inWidth) { // 按width压缩
                scale = maxWidth / inWidth;
            } else { // 按height压缩
                scale = maxHeigh / inHeight;
            }
            return new float[]{inWidth * scale, inHeight * scale};
        }
        return new float[]{inWidth, inHeight};
    }

    //从PATH读取图片生成bitmap
    public static Bitmap loadBitmap(String imgpath, int defWidth, int defHeight) {
        // An unreadable file or a missing EXIF tag leaves degree at 0, so the image is returned
        // unrotated; mirrored orientations also stay at 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imgpath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sampling uses the stored orientation, so defWidth and defHeight are compared against the
        // unrotated dimensions.
        Bitmap ret = decodeSampled(imgpath, defWidth, defHeight);
        if (ret != null && degree != 0) {
            //旋转图片
            Matrix m = new Matrix();
            m.postRotate(degree);
            // For 90 and 270 degrees the rotated copy swaps width and height; filtering is on for
            // smoother output.
            ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), m, true);
        }
        return ret;
    }

    private static Bitmap decodeSampled(String imgpath, int width, int height) {
        // Null or empty paths return null before any decoding.
        if (TextUtils.isEmpty(imgpath)) return null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgpath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes pixels at 1/inSampleSize of each dimension, and it can return
        // null if the file cannot be decoded.
        return BitmapFactory.decodeFile(imgpath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero requested side turns sampling off, and the full-size image is decoded.
        if (reqWidth == 0 || reqHeight == 0) {
            return inSampleSize;
        }
        int height = options.outHeight;
        int width = options.outWidth;

        // Double the sample size while both halved dimensions still exceed the requested size
        while (true) {
            // Each side is halved before it is checked, so the chosen size keeps both decoded
            // sides larger than the request. For example, 4000x3000 with a 1000x1000 request
            // halves to 2000 and 1500, doubles the sample to 2, then stops at 1000, giving a
            // 2000x1500 bitmap. A failed bounds read leaves -1 sizes, so with positive requests
            // the loop exits at once and returns 1.
            height >>= 1;
            if (height <= reqHeight) {
                break;
            }
            width >>= 1;
            if (width <= reqWidth) {
                break;
            }
            // Powers of two match how BitmapFactory applies inSampleSize.
            inSampleSize <<= 1;
        }

        return inSampleSize;
    }

    /**
     * 启用通知我功能
     *
     * @param context context
     */
    public static void notifyNewPublish(Context context) {
        // Stores the flag under notify_me_key in sns_sp. Read it back with getBoolean.
        putBoolean("notify_me_key", true);
    }

    /**
     * @param url 构造referer http header， URL
     * @return GlideUrl
     */
    public static GlideUrl buildGlideUrl(String url) {
        // Null or empty input returns null rather than a GlideUrl; otherwise every request for url
        // carries the fixed Referer header.
        return TextUtils.isEmpty(url) ? null : new
                GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "*.vendor.example")
                .build());
    }

    /**
     * 获取 分享页面 URL
     */
    public static String getSharePortalUrl() {
        // Returns a format template, not a finished URL; callers fill the %d with an id, for
        // example through String.format.
        return TimaConfig.hosts().HOST_COMMUNITY + "/share_portal/?id=%d";
    }

    /**
     * 获取user token
     */
    public static String getUserToken() {
        // The user helpers below delegate to the UserManage singleton, so they reflect whatever
        // user it holds at the time, including after ErrorHandler clears it.
        return UserManage.getInstance().getUserToken();
    }

    public static long getUserId() {
        return UserManage.getInstance().getUserId();
    }

    public static boolean isLogin() {
        return UserManage.getInstance().isLogin();
    }

    /**
     * 获取用户名
     */
    public static String getUserName() {
        return UserManage.getInstance().getUserName();
    }

    /**
     * 获取用户昵称
     */
    public static String getUserNickname() {
        return UserManage.getInstance().getUserNickName();
    }

    /**
     * sharedpreference 工具方法
     */
    public static void putString(String key, String value) {
        // All the sp helpers share the sns_sp file, which is separate from CacheManager's
        // sns_cache_db.
        SPUtils.getInstance("sns_sp").put(key, value);
    }

    public static String getString(String key) {
        // Keys that were never stored return null.
        return SPUtils.getInstance("sns_sp").getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        SPUtils.getInstance("sns_sp").put(key, value);
    }

    /**
     * defValue is returned when the key was never stored, for example before notifyNewPublish has
     * run.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return SPUtils.getInstance("sns_sp").getBoolean(key, defValue);
    }
}
