/*
 * Plays a trimmed video on a loop and offers three ways to share it. It can pass the video with
 * its size, dimensions and duration to the in-app publish screen, copy it to the cache and hand it
 * to the system share chooser, or copy it into the public DCIM directory and notify the media
 * store. onCreate reads the path from the intent and builds one timestamped output name, and the
 * click handlers depend on both. When the path is empty the activity finishes without setting a
 * layout, so the lifecycle methods check the video view for null.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.util.SnsUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.VideoUtil;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.ijkplayer.IjkVideoView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ShareMediaActivity extends BaseActivity {

    /**
     * Holds this activity so anonymous listeners and dialog builders can use it as a Context.
     */
    private Activity activity;
    private IjkVideoView videoView;
    private String videoUrl;
    private Toast toast;
    /**
     * Computed once per activity instance, so every copy made by the share and save handlers uses
     * the same name, and a repeated save overwrites the earlier file.
     */
    private String fileName;
    /**
     * Only the saved-location dialog is kept here; the exit confirmation dialog is local to
     * onBackPressed.
     */
    private TimaMsgDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        videoUrl = getIntent().getStringExtra("TRIMMED_VIDEO_URL");
        Log.d("ShareMediaActivity", "video url:" + videoUrl);
        // A null or empty path shows a toast and finishes before any layout is set, leaving
        // videoView null.
        if (TextUtils.isEmpty(videoUrl)) {
            showToast("无有效的媒体文件");
            finish();
        } else {
            setContentView(R.layout.activity_share_media);
            videoView = (IjkVideoView) findViewById(R.id.video_view);
            // Tap toggles between play and pause
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Consuming ACTION_DOWN is needed for the view to keep receiving the
                        // gesture, so the matching ACTION_UP arrives; other actions return false.
                        case MotionEvent.ACTION_DOWN:
                            return true;
                        case MotionEvent.ACTION_UP:
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            } else {
                                videoView.start();
                            }
                            return true;
                    }
                    return false;
                }
            });
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    // Set on every prepare, so the preview repeats instead of stopping at the end.
                    iMediaPlayer.setLooping(true);
                }
            });
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    showToast("视频预览错误！");
                    // Returning true marks the error as handled by this listener once the toast is
                    // shown.
                    return true;
                }
            });
            VideoUtil.setupMediaCodec(videoView, videoUrl);
            videoView.setVideoPath(videoUrl);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            // The pattern gives a 14-digit stamp down to the second, placed between the prefix and
            // .mp4. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            fileName = "Tima_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".mp4";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also starts playback the first time, because onCreate only sets the path and never calls
        // start.
        resumePlayback();
    }

    private void resumePlayback() {
        // The isPlaying checks let both helpers be called repeatedly without effect. The null
        // check covers the early finish in onCreate.
        if (null != videoView && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    private void pausePlayback() {
        if (null != videoView && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void clickShareTima(View view) {
        File file = new File(videoUrl);
        // readVideoMetadata fills this array; the code below reads index 0 as width, 1 as height
        // and 2 as duration.
        int[] meta = new int[3];
        // If the file is gone or the metadata read fails, the click does nothing and shows no
        // message.
        if (file.exists() && SnsUtils.readVideoMetadata(videoUrl, meta)) {
            MediaFile mediaFile = new MediaFile();
            mediaFile.size = file.length();
            mediaFile.uri = videoUrl;
            mediaFile.width = meta[0];
            mediaFile.height = meta[1];
            mediaFile.duration = meta[2];
            Intent intent = new Intent(this, PublishActivity.class);
            // PublishActivity receives a one-item list under "files" together with the video flag.
            intent.putExtra("is_video", true);
            ArrayList<MediaFile> list = new ArrayList<>();
            list.add(mediaFile);
            intent.putParcelableArrayListExtra("files", list);
            startActivity(intent);
        }
    }

    public void clickShareMore(View view) {
        try {
            // The copy goes to a share folder in the app's cache directory, which the file
            // provider has to expose. copyFile creates missing parent folders and replaces an
            // existing file of the same name.
            File dstFile = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + "share" + File.separator + fileName);
            FileUtils.copyFile(FileUtils.getFile(videoUrl), dstFile);
            // The authority must match a provider declared for this app, or getUriForFile throws
            // IllegalArgumentException.
            Uri urlToShare = FileProvider.getUriForFile(activity,
                    "com.quarero.carnet.m.main",
                    dstFile);
            // The builder produces a send intent carrying the content URI as its stream, wrapped
            // in a chooser so the user picks the target app.
            Intent intent = ShareCompat.IntentBuilder.from(activity)
                    .setType("video/*")
                    .setStream(urlToShare)
                    .createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Provide read access
            startActivity(intent);
        } catch (IOException e) {
            // A copy failure is only logged here; unlike save-as, the user sees no message.
            e.printStackTrace();
        }
    }

    public void clickShareSaveAs(View v) {
        try {
            // Any failure to create or write the destination surfaces as IOException and ends in
            // the toast below.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            File dstFile = FileUtils.getFile(path + "/TimaStar/Videos/" + fileName);
            FileUtils.copyFile(FileUtils.getFile(videoUrl), dstFile);
            // Registering the new file makes it visible to gallery apps before the dialog reports
            // its full path.
            MediaUtils.updateMediaStorage(this, dstFile);
            showMsgDialog("视频已保存到手机相册：\n" + dstFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            showToast("处理视频异常");
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference lets later calls tell that no dialog is open.
            dialog = null;
        }
    }

    private void showMsgDialog(String msg) {
        // Closes any earlier message dialog so only one is open and referenced. The positive
        // button has no listener, so it simply closes this dialog.
        dismissDialog();
        dialog = new TimaMsgDialog.Builder(this)
                .setMsg(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. Only the negative button finishes the activity; the positive
        // button just closes the prompt and stays on this screen.
        final TimaMsgDialog alertDialog = new TimaMsgDialog.Builder(activity)
                .setMsg("退出将丢失正在编辑的内容，是否继续？")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Not cancelable, so the back key or an outside tap cannot close the prompt without a
        // choice.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showToast(String msg) {
        if (toast != null) {
            // Cancelling the previous toast lets quick messages replace each other instead of
            // queueing; an empty message only clears.
            toast.cancel();
            toast = null;
        }
        if (!TextUtils.isEmpty(msg)) {
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog keeps it from outliving the window. stopPlayback releases the
        // player, and the null check covers the early finish.
        dismissDialog();
        if (null != videoView) {
            videoView.stopPlayback();
        }
    }
}
