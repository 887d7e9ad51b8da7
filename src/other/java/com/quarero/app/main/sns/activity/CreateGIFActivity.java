/*
 * Plays a set of image files as a looping preview and turns them into a GIF with ffmpeg. onCreate
 * reads the "files" and "video" extras, builds a Handler runnable that shows the next file and
 * re-posts itself after frameDelay, and preloads every file with Glide; when all loads have
 * finished, ready is set and the loop starts. The seek bar sets frameDelay and pauses the loop
 * while dragged. Each action button copies the files into numbered JPGs in the cache, encodes them
 * at a frame rate derived from frameDelay, then hands the output path to publish, share or save.
 */
package com.quarero.app.main.sns.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quarero.app.main.sns.R;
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

    /**
     * Frame order; the same order gives the numbered file names that ffmpeg reads.
     */
    private ArrayList<String> filePaths;
    private AspectRatioImageView previewImage;
    private SeekBar speedBar;
    /**
     * Milliseconds between preview frames, from 250 to 2000 as set by onProgressChanged; encodeGif
     * also turns it into the GIF frame rate.
     */
    private long frameDelay;

    private Handler frameHandler;
    private Runnable frameRunnable;
    /**
     * Starts at 0 and is raised before use, so with two or more files the first frame drawn is
     * index 1.
     */
    private int frameIndex;

    /**
     * Used only to reject a missing extra and to name the output GIF.
     */
    private String videoPath;

    /**
     * Set once every preload has finished; startAnimation does nothing before that.
     */
    private boolean ready;

    private TimaLoadingDialog loadingDialog;

    /**
     * The last toast shown, kept so a newer message can cancel it.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gif);

        //get path params
        Intent intent = getIntent();
        filePaths = intent.getStringArrayListExtra("files");
        videoPath = intent.getStringExtra("video");

        // Both extras are required and the file list must not be empty; otherwise the screen
        // closes before any view is set up.
        if (videoPath == null || filePaths == null || filePaths.size() == 0) {
            showToast("无效的图片文件");
            finish();
            return;
        }

        //preview image
        previewImage = (AspectRatioImageView) findViewById(R.id.gif_preview);
        //set speed bar
        speedBar = (SeekBar) findViewById(R.id.gif_speed);
        speedBar.setOnSeekBarChangeListener(this);
        frameHandler = new Handler();
        frameRunnable = new Runnable() {
            @Override
            public void run() {
                frameIndex++;
                // Wraps to the first file after the last one.
                if (frameIndex >= filePaths.size()) {
                    frameIndex = 0;
                }
                final String path = filePaths.get(frameIndex);
                Glide.with(CreateGIFActivity.this)
                        .load(path)
                        .override(480, 480)
                        .placeholder(previewImage.getDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .dontTransform()
                        .into(previewImage);
                // frameDelay is read on each tick, so a speed change applies from the next frame.
                frameHandler.postDelayed(frameRunnable, frameDelay);
            }
        };
        //设置初始值
        speedBar.setProgress(50);
        //下载资源
        preloadFrames();
    }

    private void preloadFrames() {
        showLoading();
        // A one-element array lets the listeners change the counter. Failed loads are counted
        // too, so the animation starts once every file has finished loading.
        final int[] loaded = {0};
        for (String path : filePaths) {
            Glide.with(this)
                    .load(path)
                    .override(480, 480)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            Log.w("CreateGIFActivity", "onException:" + model, e);
                            // A failure is routed through onResourceReady with a null drawable so
                            // it advances the counter the same way a success does.
                            return onResourceReady(null, model, target, false, isFirstResource);
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            Log.d("CreateGIFActivity", "onResourceReady:" + model);
                            loaded[0]++;
                            if (loaded[0] >= filePaths.size()) {
                                // Starting the loop and closing the dialog are posted to the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ready = true;
                                        startAnimation();
                                        hideLoading();
                                    }
                                });
                            }
                            return false;
                        }
                    })
                    .dontAnimate()
                    .dontTransform().preload();
        }
    }

    private void startAnimation() {
        if (ready) {
            // Removing any pending post first keeps a single loop running when this is called
            // again, for example from onResume after the preload has already started it.
            frameHandler.removeCallbacks(frameRunnable);
            frameHandler.post(frameRunnable);
        }
    }

    private void stopAnimation() {
        // Only pending ticks are removed; ready stays set so the loop can resume.
        frameHandler.removeCallbacks(frameRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnimation();
    }

    private void showLoading() {
        if (!isFinishing()) {
            // Created once and reused on later calls.
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        // Skips dismissing while finishing or when the dialog was never created or is not showing.
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posts hideLoading to the UI thread for use from the encode failure callback.
     */
    private void hideLoadingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    /**
     * Produces the arguments for one ffmpeg run: read numbered images at fps frames per second
     * through the image2 input format, scale to the given width with -1 keeping the aspect ratio
     * for the height, and write to outputFile, whose .gif extension selects the output format.
     * Example: fps 1.0 and width 480 give -framerate 1.0 -f image2 -i <dir>/%03d.jpg -vf
     * scale=480:-1 <out>.gif.
     */
    private String[] buildFfmpegCommand(float fps, String inputFile, int scale, String outputFile) {
        List<String> cmds = new ArrayList<>();
        cmds.add("-framerate");
        cmds.add(String.valueOf(fps));

        cmds.add("-f");
        cmds.add("image2");

        cmds.add("-i");
        cmds.add(inputFile);

        cmds.add("-vf");
        cmds.add("scale=" + scale + ":-1");

        cmds.add(outputFile);

        String[] commands = new String[cmds.size()];
        cmds.toArray(commands);
        Log.d("CreateGIFActivity", "CMD:" + Arrays.toString(commands));
        return commands;
    }

    private void handleShareAction(final int action) {
        // The dialog stays up through copying and encoding; every outcome below hides it.
        showLoading();
        // Frames are copied on the calling thread before encoding starts; null means the copy
        // failed.
        File file = buildFrameSequence();
        if (file == null) {
            hideLoading();
            showToast("创建GIF失败，请稍后再试");
        } else {
            encodeGif(file, new EncodeCallback() {
                @Override
                public void onSuccess(final String outputPath) {
                    // The success result is handled on the UI thread before the chosen action
                    // starts.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            dispatchAction(outputPath, action);
                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    hideLoadingOnUiThread();
                    // showToast posts itself to the UI thread.
                    showToast("创建GIF失败：" + error);
                }
            });
        }
    }

    private void dispatchAction(String outputPath, int action) {
        // The output is checked on disk before acting on it.
        if (!new File(outputPath).exists()) {
            showToast("操作失败：文件不存在");
            return;
        }
        // Action codes match the three click handlers: 0 publish, 1 share, 2 save; any other value
        // does nothing.
        switch (action) {
            case 0:
                publishImage(outputPath);
                break;
            case 1:
                shareMore(outputPath);
                break;
            case 2:
                saveToAlbum(outputPath);
                break;
            default:
        }
    }

    private void publishImage(final String outputPath) {
        // The GIF is loaded here only to read its pixel size for the MediaFile passed to
        // PublishActivity.
        Glide.with(this)
                .load(outputPath)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        showToast("分享文件失败：获取信息失败");
                        // Returning true tells Glide the failure was handled here after the toast.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        final MediaFile mediaFile = new MediaFile();
                        mediaFile.size = new File(outputPath).length();
                        mediaFile.uri = outputPath;
                        mediaFile.width = resource.getIntrinsicWidth();
                        mediaFile.height = resource.getIntrinsicHeight();
                        Intent intent = new Intent(CreateGIFActivity.this, PublishActivity.class);
                        intent.putExtra("is_video", false);
                        ArrayList<MediaFile> MediaFiles = new ArrayList<>();
                        MediaFiles.add(mediaFile);
                        intent.putParcelableArrayListExtra("files", MediaFiles);
                        startActivity(intent);
                        return true;
                    }
                })
                .preload();
    }

    private void shareMore(String outputPath) {
        try {
            // The authority must match a FileProvider declared for the app, and the GIF's folder
            // must be one it exposes; otherwise getUriForFile throws and the catch shows the
            // error.
            Uri contentUri = FileProvider.getUriForFile(this, "com.quarero.carnet.m.main", new File(outputPath));
            Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                    .setType("image/*")
                    .setStream(contentUri)
                    .createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("分享GIF失败：" + e.getMessage());
        }
    }

    //保存到相册
    private void saveToAlbum(String outputPath) {
        String albumPath = MediaConfig.getInstance().getPhotoPath();
        // The saved copy keeps the GIF's file name, appended directly to the photo folder path.
        albumPath += FilenameUtils.getName(outputPath);
        try {
            FileUtils.copyFile(new File(outputPath), new File(albumPath));
            // Registers the copy with the media store so galleries list it.
            MediaUtils.updateMediaStorage(this, new File(albumPath));
            showToast("GIF已保存到本地相册");
        } catch (Exception e) {
            e.printStackTrace();
            showToast("保存GIF失败：" + e.getMessage());
        }
    }

    private File buildFrameSequence() {
        File outputDir = new File(getCacheDir(), "frame_tmp");
        try {
            // Old frames and earlier GIFs in the folder are removed so the %03d pattern reads only
            // this run's files; a failed delete is only logged.
            FileUtils.deleteDirectory(outputDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FileUtils.forceMkdir(outputDir);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int i = 0;
        for (String path : filePaths) {
            // Names run 000.jpg, 001.jpg and so on in list order, matching the input pattern in
            // encodeGif; the copy keeps the source bytes whatever their format.
            String name = String.format("%03d.jpg", (i++));
            File output = new File(outputDir, name);
            try {
                File input = new File(path);
                FileUtils.copyFile(input, output);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failed copy aborts the whole sequence.
                return null;
            }
        }
        return outputDir;
    }

    interface EncodeCallback {
        void onSuccess(String path);

        void onFailure(String error);
    }

    private void encodeGif(File inputDir, final EncodeCallback callback) {
        // The frame rate is the inverse of the preview delay. Example: 1125 ms gives about 0.89
        // fps, and 250 ms gives 4 fps.
        float fps = 1000f / frameDelay;
        String outputName = FilenameUtils.getName(videoPath) + "_" + System.currentTimeMillis() + ".gif";
        // The GIF is written inside the frame folder, which the next buildFrameSequence call
        // deletes.
        final String outputPath = new File(inputDir, outputName).getAbsolutePath();

        final String[] command = buildFfmpegCommand(
                fps,
                inputDir.getAbsolutePath() + "/" + "%03d.jpg",
                480,
                outputPath);
        // The callback is invoked straight from these handler methods with no thread switch, so
        // callers post UI work themselves.
        FFMpegKit.execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                Log.d("CreateGIFActivity", "onStart CMD:" + Arrays.toString(command));
            }

            @Override
            public void onProgress(String message) {
                Log.d("CreateGIFActivity", "ffmpeg onProgress:" + message);
            }

            @Override
            public void onSuccess(String message) {
                Log.d("CreateGIFActivity", "ffmpeg onSuccess!");
                callback.onSuccess(outputPath);
            }

            @Override
            public void onFailure(String error) {
                Log.d("CreateGIFActivity", "ffmpeg onFailure!");
                callback.onFailure(error);
            }

            @Override
            public void onFinish() {
                Log.d("CreateGIFActivity", "onFinish CMD:" + Arrays.toString(command));
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress 0 to 100 onto 2000 to 250 ms, so higher progress means a faster preview.
        // Example: 80 gives 250 + 1750 × 20 / 100 = 600 ms.
        frameDelay = (long) (250 + 1750f * (100 - progress) / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The loop is paused while the thumb is dragged.
        stopAnimation();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts the loop on release, now using the new delay.
        startAnimation();
    }

    public void clickShareTima(View view) {
        handleShareAction(0);
    }

    public void clickShareMore(View view) {
        handleShareAction(1);
    }

    public void clickSave(View view) {
        handleShareAction(2);
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Posted to the UI thread so it can be called from Glide, ffmpeg and other callbacks; the
     * earlier toast is cancelled so messages replace each other rather than queue.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(CreateGIFActivity.this, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
