/*
 * Plays a list of image files as a looping preview and encodes them into a GIF with FFmpeg, which
 * is then saved to the album, shared through the system chooser or handed to PublishActivity.
 * onCreate reads the "files" and "video" extras and preloads every frame through Glide; the
 * Handler-driven preview loop starts only after all those loads have finished. The speed SeekBar
 * sets frameDurationMs, which is both the preview delay and, as 1000 / frameDurationMs, the FFmpeg
 * input frame rate. A button click copies the frames into a numbered temp directory and runs
 * FFmpeg, and GifResultCallback carries the output path back to the UI thread, where the chosen
 * action runs.
 */
package com.quarero.app.main.sns.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.view.aspectration.AspectRatioImageView;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.quarero.lib.ffmpeg.FFMpegKit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class CreateGIFActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private final static String TAG = "CreateGIFActivity";
    private final static long MAX_FRAME_DURATION_MS = 2000L;
    private final static long MIN_FRAME_DURATION_MS = 250L;
    private final static int TARGET_WIDTH = 480;
    private final static int TARGET_HEIGHT = 480;
    private final static String VIDEO_URL_KEY = "VIDEO_URL";

    /**
     * Action codes passed through generateGif and GifResultCallback to handleGifAction to pick
     * what happens to the finished GIF.
     */
    private final static int TYPE_SHARE_TIMA = 0x00;
    private final static int TYPE_SHARE_MORE = 0x01;
    private final static int TYPE_SAVE = 0x02;

    /**
     * Milliseconds each frame stays on screen, from 250 to 2000; set only by onProgressChanged and
     * read by the preview loop and by encodeGif.
     */
    private long frameDurationMs;
    /**
     * Becomes true only once preloadFrames has seen every image finish, so onResume and
     * onStopTrackingTouch cannot start the loop earlier.
     */
    private boolean playing;
    private AspectRatioImageView previewView;
    private SeekBar speedSeekBar;
    private String videoPath;
    private Handler handler;
    /**
     * Index of the frame last shown; the runnable advances it before loading, so it wraps to 0
     * after the last image.
     */
    private int frameIndex;
    private Runnable frameRunnable;
    private ArrayList<String> imagePaths;

    private TimaLoadingDialog loadingDialog;
    private Toast toast;

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quarero.carnet.m.main.R.layout.activity_create_gif);

        Intent intent = getIntent();
        imagePaths = intent.getStringArrayListExtra("files");
        // The video path is used only to name the output GIF, but it and a non-empty image list
        // are both required or the screen closes at once.
        videoPath = intent.getStringExtra("video");
        if (videoPath == null || imagePaths == null || imagePaths.size() == 0) {
            toast("无效的图片文件");
            finish();
            return;
        }

        previewView = ((AspectRatioImageView) findViewById(com.quarero.carnet.m.main.R.id.gif_preview));
        speedSeekBar = ((SeekBar) findViewById(com.quarero.carnet.m.main.R.id.gif_speed));
        speedSeekBar.setOnSeekBarChangeListener(this);

        // The handler is bound to the main looper here, so frameRunnable and the Glide loads it
        // starts run on the UI thread.
        handler = new Handler();
        frameRunnable = new Runnable() {
            @Override
            public void run() {
                frameIndex++;
                if (frameIndex >= imagePaths.size()) {
                    frameIndex = 0;
                }
                String path = imagePaths.get(frameIndex);
                // The current drawable is passed as the placeholder, so the previous frame stays
                // visible while the next one loads.
                Glide.with(CreateGIFActivity.this).load(path)
                        .override(TARGET_WIDTH, TARGET_HEIGHT).placeholder(previewView.getDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().dontTransform()
                        .into(previewView);
                // The runnable reschedules itself, forming the loop; stopFrameLoop breaks it by
                // removing the pending post.
                handler.postDelayed(frameRunnable, frameDurationMs);
            }
        };

        // The listener is attached first, so this change reaches onProgressChanged and sets the
        // starting speed: (100 - 50) * 1750 / 100 + 250 = 1125 ms per frame.
        speedSeekBar.setProgress(50);
        preloadFrames();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loop stops while the screen is in the background; onResume restarts it only if
        // preloading has finished.
        stopFrameLoop();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress linearly so a higher value means faster playback: progress 0 gives 2000
        // ms, 100 gives 250 ms, 80 gives 20 * 1750 / 100 + 250 = 600 ms.
        frameDurationMs = (long) ((100 - progress) * (MAX_FRAME_DURATION_MS - MIN_FRAME_DURATION_MS)
                / 100f + MIN_FRAME_DURATION_MS);
    }

    @Override
    public void onResume() {
        super.onResume();
        startFrameLoopIfPlaying();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback pauses while the thumb is dragged and restarts from onStopTrackingTouch with
        // the new duration.
        stopFrameLoop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startFrameLoopIfPlaying();
    }

    public void clickSave(View view) {
        generateGif(TYPE_SAVE);
    }

    public void clickShareMore(View view) {
        generateGif(TYPE_SHARE_MORE);
    }

    public void clickShareTima(View view) {
        generateGif(TYPE_SHARE_TIMA);
    }

    private void startFrameLoopIfPlaying() {
        if (playing) {
            // Removing any pending post first keeps a single chain of runnables; posting again
            // without it would run two loops and double the speed.
            handler.removeCallbacks(frameRunnable);
            handler.post(frameRunnable);
        }
    }

    private void stopFrameLoop() {
        handler.removeCallbacks(frameRunnable);
    }

    private void preloadFrames() {
        showLoading();
        // A one-element array serves as a mutable counter that the anonymous listeners can update.
        final int[] loaded = new int[]{0};
        for (String path : imagePaths) {
            Glide.with(this).load(path).override(TARGET_WIDTH, TARGET_HEIGHT)
                    .diskCacheStrategy(DiskCacheStrategy.DATA).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                            Target<Drawable> target, boolean isFirstResource) {
                    // A failed frame still counts toward the total.
                    return onResourceReady(null, model, target, null, isFirstResource);
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                               Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    LogUtils.d(TAG, "onResourceReady:" + resource);
                    // Every finished load is counted, failed or not, so playback starts and the
                    // dialog hides once all images have finished loading.
                    loaded[0]++;
                    // Once the count reaches the list size, playback is turned on and the dialog
                    // hidden; the work is posted to the UI thread because it touches views and the
                    // handler.
                    if (loaded[0] >= imagePaths.size()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playing = true;
                                startFrameLoopIfPlaying();
                                hideLoading();
                            }
                        });
                    }
                    return false;
                }
            }).dontAnimate().dontTransform().preload();
        }
    }

    /**
     * Rebuilds cacheDir/frame_tmp with copies named 000.jpg, 001.jpg, … in list order, the
     * sequence the FFmpeg %03d pattern reads; returns null if the directory cannot be created or
     * any copy fails.
     */
    private File copyFramesToTempDir() {
        File tempDir = new File(getCacheDir(), "frame_tmp");
        try {
            // A failed delete is only logged; the old directory, including any earlier GIF written
            // into it, may then remain.
            FileUtils.deleteDirectory(tempDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FileUtils.forceMkdir(tempDir);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int index = 0;
        for (String path : imagePaths) {
            // Every frame gets a .jpg name whatever its source format, e.g. the third path becomes
            // 002.jpg.
            String name = String.format("%03d.jpg", index++);
            File target = new File(tempDir, name);
            try {
                FileUtils.copyFile(new File(path), target);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return tempDir;
    }

    /**
     * Builds an image2 FFmpeg command that reads the numbered frames at the given frame rate and
     * scales them to the given width; the height of -1 keeps the aspect ratio.
     */
    private String[] buildFfmpegCommand(float fps, String framesDir,
                                        int width, String output) {
        List<String> command = new ArrayList<>();
        // 设置输入帧率
        command.add("-framerate");
        command.add(String.valueOf(fps));
        command.add("-f");
        command.add("image2");
        command.add("-i");
        command.add(framesDir);
        command.add("-vf");
        command.add("scale=" + width + ":-1");
        command.add(output);
        String[] array = new String[command.size()];
        command.toArray(array);
        LogUtils.d(TAG, "CMD:" + Arrays.toString(array));
        return array;
    }

    private void showLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null) {
            // The dialog is created once and reused by later showLoading calls.
            loadingDialog = new TimaLoadingDialog(this, null);
        }

        loadingDialog.show();
    }

    /**
     * Copies frames on the calling thread, then hands encoding to FFmpeg with a callback that
     * remembers which action to run on success.
     */
    private void generateGif(int next) {
        showLoading();
        File frameDir = copyFramesToTempDir();
        if (frameDir == null) {
            hideLoading();
            toast("创建GIF失败，请稍后再试");
        } else {
            encodeGif(frameDir, new GifResultCallback(this, next));
        }
    }

    private void toast(final String message) {
        // Posted to the UI thread because it is also called from FFmpeg callbacks; cancelling the
        // previous toast keeps messages from queueing up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                toast = Toast.makeText(CreateGIFActivity.this, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private void encodeGif(File frameDir, final GifResultListener resultListener) {
        // Converts the frame duration to frames per second, e.g. 1125 ms gives about 0.889 fps, so
        // the GIF plays at the preview speed.
        float fps = 1000f / frameDurationMs;
        // The GIF is named from the video file name plus a timestamp and written inside the frame
        // directory, which the next copyFramesToTempDir run clears.
        String name = FilenameUtils.getName(videoPath) + "_" + System.currentTimeMillis() + ".gif";
        File gifFile = new File(frameDir, name);
        final String gif = gifFile.getAbsolutePath();
        String framesDir = frameDir.getAbsolutePath() + "/%03d.jpg";
        final String[] command = buildFfmpegCommand(fps, framesDir, TARGET_WIDTH, gif);
        FFMpegKit.execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String ffmpegOutput) {
                LogUtils.d(TAG, "ffmpeg onFailure!");
                resultListener.onFailed(ffmpegOutput);
            }

            @Override
            public void onSuccess(String ffmpegOutput) {
                LogUtils.d(TAG, "ffmpeg onSuccess!");
                // Passes the absolute output path, which handleGifAction checks for existence
                // before use.
                resultListener.onSuccess(gif);
            }

            @Override
            public void onProgress(String ffmpegOutput) {
                LogUtils.d(TAG, "ffmpeg onProgress:" + ffmpegOutput);
            }

            @Override
            public void onStart() {
                LogUtils.d(TAG, "onStart CMD:" + Arrays.toString(command));
            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "onFinish CMD:" + Arrays.toString(command));
            }
        });
    }

    private void hideLoading() {
        // Skipped while the activity is finishing, as in showLoading.
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void saveGifToAlbum(String gif) {
        // The file name is appended straight to getPhotoPath() with no separator added.
        String path = MediaConfig.getInstance().getPhotoPath() + FilenameUtils.getName(gif);
        try {
            FileUtils.copyFile(new File(gif), new File(path));
            // Notifies media storage of the new file so it shows up in the album.
            MediaUtils.updateMediaStorage(this, new File(path));
            toast("GIF已保存到本地相册");
        } catch (Exception e) {
            e.printStackTrace();
            toast("保存GIF失败：" + e.getMessage());
        }
    }

    private void shareGifFile(String gif) {
        try {
            File gifFile = new File(gif);
            // Turns the cache file into a content URI under this authority; the read-permission
            // flag added below lets the receiving app open it.
            Uri uri = FileProvider.getUriForFile(this, "com.quarero.carnet.m.main", gifFile);
            Intent shareIntent = ShareCompat.IntentBuilder
                    .from(this)
                    .setType("image/*")
                    .setStream(uri)
                    .createChooserIntent()
                    .addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            toast("分享GIF失败：" + e.getMessage());
        }
    }

    private void openPublishScreen(final String gif) {
        // Loads the GIF only to learn its intrinsic width and height, which the MediaFile passed
        // to PublishActivity needs.
        Glide.with(this).load(gif)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        toast("分享文件失败：获取信息失败");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.size = new File(gif).length();
                        mediaFile.uri = gif;
                        mediaFile.width = resource.getIntrinsicWidth();
                        mediaFile.height = resource.getIntrinsicHeight();

                        Intent intent = new Intent(CreateGIFActivity.this, PublishActivity.class);
                        intent.putExtra("is_video", false);
                        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
                        mediaFiles.add(mediaFile);
                        intent.putParcelableArrayListExtra("files", mediaFiles);
                        startActivity(intent);
                        // Returning true marks the resource as handled by this listener.
                        return true;
                    }
                }).preload();
    }

    private void handleGifAction(String gif, int action) {
        // Guards against the output being missing even after FFmpeg reported success; an action
        // code that matches no case does nothing.
        if (!new File(gif).exists()) {
            toast("操作失败：文件不存在");
            return;
        }

        switch (action) {
            case TYPE_SHARE_TIMA:
                openPublishScreen(gif);
                break;
            case TYPE_SHARE_MORE:
                shareGifFile(gif);
                break;
            case TYPE_SAVE:
                saveGifToAlbum(gif);
                break;
        }
    }

    public interface GifResultListener {
        void onSuccess(String gif);

        void onFailed(String output);
    }

    /**
     * Static class holding an explicit activity reference plus the action code; success and
     * failure may arrive off the UI thread, so both are routed back onto it.
     */
    private static class GifResultCallback implements GifResultListener {
        private final CreateGIFActivity activity;
        private final int next;

        GifResultCallback(CreateGIFActivity activity, int next) {
            this.activity = activity;
            this.next = next;
        }

        @Override
        public void onSuccess(final String gif) {
            // GifResultDelivery hides the dialog and runs the action on the UI thread.
            activity.runOnUiThread(new GifResultDelivery(this, gif));
        }

        @Override
        public void onFailed(String output) {
            // Hiding is posted to the UI thread, and toast posts itself, so this is safe from any
            // thread.
            activity.postHideLoading();
            activity.toast("创建GIF失败：" + output);
        }
    }

    private void postHideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    /**
     * Runnable posted from GifResultCallback.onSuccess that reads the activity and action code
     * from that callback.
     */
    private static class GifResultDelivery implements Runnable {
        private final GifResultCallback callback;
        private final String gif;

        GifResultDelivery(GifResultCallback callback, String gif) {
            this.callback = callback;
            this.gif = gif;
        }

        @Override
        public void run() {
            callback.activity.hideLoading();
            callback.activity.handleGifAction(gif, callback.next);
        }
    }
}
