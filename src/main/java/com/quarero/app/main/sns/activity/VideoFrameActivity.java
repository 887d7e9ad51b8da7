/*
 * Plays one video, whose path comes in the launching intent, through TimaFramePlayer in an
 * immersive full-screen window, and saves each frame snapshot the player reports as a PNG in the
 * public DCIM directory. A snapshot goes from the listener through handleSnapshot to saveSnapshot.
 * saveSnapshot writes the file on a new background thread and reports success or failure through
 * showToast. toast moves back to the UI thread, where the single toastView field holds the message
 * currently on screen. The player field stays null when the path extra is missing, and the
 * lifecycle callbacks check for that.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quarero.carnet.m.main.R;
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

    /**
     * Intent extra key for the video path; an absent or empty value makes onCreate close the
     * activity at once.
     */
    private static final String extraVideoPath = "CHECK_FRAME_VIDEO";
    private static final String logTag = VideoFrameActivity.class.getSimpleName();

    private Activity activity;

    private Toast toastView;

    private TimaFramePlayer player;

    /**
     * Player callback that hands each delivered bitmap to saveSnapshot, which does the disk work
     * on its own thread.
     */
    private TimaFramePlayer.SnapshotListener snapshotListener = new TimaFramePlayer.SnapshotListener() {

        @Override
        public void onSnapshot(Bitmap snapshot) {
            VideoFrameActivity.handleSnapshot(VideoFrameActivity.this, snapshot);
        }

    };

    public static void handleSnapshot(final VideoFrameActivity that, final Bitmap snapshot) {
        that.saveSnapshot(snapshot);
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode. The layout flags lay content
     * out as if the bars were absent, so it does not shift when a swipe briefly reveals them.
     */
    private void hideSystemUi() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(flag);
    }

    /**
     * Each call starts its own thread, so several snapshots can be written at the same time. The
     * name has one-second resolution: two snapshots in the same second get the same Tima_ name
     * with 14 digits, and the second write replaces the first file.
     */
    private void saveSnapshot(final Bitmap snapshot) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                            Locale.ENGLISH);
                    String saveName = "Tima_" + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".png";
                    File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File saveFile = FileUtils.getFile(externalDir.toString() + "/TimaStar/Images/" + saveName);
                    // 保证父路径都被创建
                    FileUtils.forceMkdirParent(saveFile);
                    FileOutputStream outputStream = new FileOutputStream(saveFile);
                    boolean saved;
                    // The stream is closed in finally even if compress throws; that exception then
                    // reaches the outer catch, which shows the failure toast.
                    try {
                        saved = snapshot.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } finally {
                        outputStream.close();
                    }
                    // compress returns false when encoding fails; in that case the file is not
                    // registered with the media store.
                    if (saved) {
                        // 为系统多媒体所收录
                        MediaUtils.updateMediaStorage(VideoFrameActivity.this, saveFile);
                        showToast(VideoFrameActivity.this, "截图已保存至手机相册");
                    } else {
                        showToast(VideoFrameActivity.this, "截图保存失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(VideoFrameActivity.this, "截图保存失败");
                }
            }
        }).start();
    }

    public static void showToast(final VideoFrameActivity that, final String msg) {
        that.toast(msg);
    }

    /**
     * Safe to call from the saving thread because the work is posted to the UI thread. Any toast
     * still held in toastView is cancelled before the new one is created and stored.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getToastView(VideoFrameActivity.this) != null) {
                    getToastView(VideoFrameActivity.this).cancel();
                    setToastView(VideoFrameActivity.this, null);
                }
                setToastView(VideoFrameActivity.this, Toast.makeText(VideoFrameActivity.this, msg, Toast.LENGTH_SHORT));
                getToastView(VideoFrameActivity.this).show();
            }
        });
    }

    public static Toast getToastView(final VideoFrameActivity that) {
        return that.toastView;
    }

    public static Toast setToastView(final VideoFrameActivity that, final Toast toastView) {
        that.toastView = toastView;
        return toastView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        String videoPath = intent.getStringExtra(extraVideoPath);
        // With a missing or empty path, toast runs immediately because onCreate is already on the
        // UI thread. The activity then finishes before any layout or player exists.
        if (TextUtils.isEmpty(videoPath)) {
            toast("无效的视频文件");
            finish();
            return;
        }
        setContentView(R.layout.activity_video_frame);
        hideSystemUi();
        player = new TimaFramePlayer(this);
        player.setSnapshotListener(snapshotListener);
        player.gesture(true);
        player.player(videoPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the player is not created when onCreate finished early
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when onCreate returned early on a missing path.
        if (player != null) {
            player.onPause();
        }
    }

    /**
     * Re-applies the immersive flags each time the window regains focus, for example after a
     * dialog, because the system can clear them while focus is elsewhere.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

}
