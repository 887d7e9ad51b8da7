/*
 * Plays a video file full screen in TimaFramePlayer, with gesture control on, so the user can
 * capture still frames. Each snapshot the player delivers is written as a PNG under
 * DCIM/TimaStar/Images on a worker thread and passed to MediaUtils.updateMediaStorage. The result
 * is then reported by a toast posted back to the UI thread.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.quarero.app.main.sns.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.ijkplayer.TimaFramePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class VideoFrameActivity extends AppCompatActivity {
    private TimaFramePlayer player;
    private Activity hostActivity;
    private Toast toast;

    private TimaFramePlayer.SnapshotListener snapshotListener = new TimaFramePlayer.SnapshotListener() {
        @Override
        public void onSnapshot(Bitmap image) {
            saveSnapshot(image);
        }
    };

    /**
     * Runs off the UI thread, and every outcome, including any exception, ends in a toast; this is
     * why showToast posts to the UI thread.
     */
    private void saveSnapshot(final Bitmap image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Names have one-second resolution, such as Tima_ followed by yyyyMMddHHmmss.
                    // Two snapshots in the same second get the same name, and FileOutputStream
                    // truncates the file, so the later snapshot replaces the earlier one.
                    String formattedTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
                    String imageName = "Tima_" + formattedTime + ".png";
                    File outputImage = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/TimaStar/Images/" + imageName);
                    FileUtils.forceMkdirParent(outputImage);
                    FileOutputStream fos = new FileOutputStream(outputImage);
                    boolean bitmapSuccess;
                    try {
                        // PNG is lossless, so the quality value 100 has no effect. The finally
                        // block closes the stream even if compress throws.
                        bitmapSuccess = image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } finally {
                        fos.close();
                    }
                    if (bitmapSuccess) {
                        MediaUtils.updateMediaStorage(VideoFrameActivity.this, outputImage);
                        showToast("截图已保存至手机相册");
                    } else {
                        showToast("截图保存失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("截图保存失败");
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;

        String filePath = getIntent().getStringExtra("CHECK_FRAME_VIDEO");
        // A null or empty path closes the activity before the player exists, which is why onPause
        // and onDestroy check player for null.
        if (TextUtils.isEmpty(filePath)) {
            showToast("无效的视频文件");
            finish();
            return;
        }

        setContentView(R.layout.activity_video_frame);
        hideSystemUi();
        player = new TimaFramePlayer(this);
        player.setSnapshotListener(snapshotListener);
        player.gesture(true);
        player.player(filePath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags can be cleared while the window is out of focus, for example under a
        // dialog, so they are set again whenever focus returns.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        // IMMERSIVE_STICKY keeps the bars hidden and shows them only briefly after an edge swipe.
        // The LAYOUT flags let the content draw where the bars would be, so it does not jump when
        // they appear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(VideoFrameActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
