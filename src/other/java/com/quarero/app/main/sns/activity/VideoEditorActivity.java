/*
 * Lets the user trim one video and then passes the result on. The source comes from the intent; a
 * non-MP4 source is first remuxed to an MP4 in the cache by FFmpeg, then shown in a
 * VideoTrimmerView whose limits depend on VIP status. A trim request runs FFmpeg again to write
 * share/sns_result.mp4 under the cache dir, then either opens ShareMediaActivity or returns the
 * file to the caller. mediaFile is shared state: its uri is replaced by the temporary MP4 after
 * remuxing, and each FFmpeg step reads its extension.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.quarero.lib.ffmpeg.FFMpegKit;
import com.quarero.video.trimmer.TrimConfig;
import com.quarero.video.trimmer.VideoTrimListener;
import com.quarero.video.trimmer.VideoTrimmerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.wequick.small.Small;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class VideoEditorActivity extends BaseActivity {
    private LinearLayout trimmerPanel;
    private VideoTrimmerView trimmerView;
    private MediaFile mediaFile;
    private String outputPath;
    private TimaLoadingDialog loadingDialog;
    private Activity hostActivity;
    /**
     * Read from the intent. True sends the trimmed file to the share screen instead of returning
     * it as a result.
     */
    private boolean displayToShare;
    /**
     * Set when the user leaves for the VIP page; onResume then rebuilds the trimmer so that the
     * new VIP state applies.
     */
    private boolean vipReturnPending = false;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        mediaFile = readIntentMedia();
        // A missing file or an empty intent finishes here, before any layout is set, so no trimmer
        // is ever created.
        if (mediaFile == null) {
            showToast("无效的视频文件");
            finish();
            return;
        }

        // Clearing the share folder first means an earlier run's output or temporary MP4 cannot be
        // taken for this run's result.
        cleanShareCache();
        outputPath = getCacheDir().getAbsolutePath() + File.separator + "share/sns_result.mp4";

        setContentView(R.layout.activity_video_trim);
        trimmerPanel = (LinearLayout) findViewById(R.id.trimmer_view_panel);
        setupTrimmer();
    }

    private void setupTrimmer() {
        // Destroys and removes any earlier trimmer, so a rebuild after the VIP page leaves only
        // one view in the panel.
        releaseTrimmer();
        TrimConfig config = new TrimConfig();
        // Users with the "sns_video_30s" right get the first set of trim limits and others the
        // second; only the non-VIP config passes true as its last flag.
        if (UserManage.getInstance().isVIP("sns_video_30s")) {
            config.init(this,  30, 20, false);
        } else {
            config.init(this,  15, 10, true);
        }
        trimmerView = new VideoTrimmerView(this, config, new VideoTrimmerView.VipLinkListener() {
            @Override
            public void onClick() {
                vipReturnPending = true;
                Small.openUri("main/vip?right=sns_video_30s", hostActivity);
            }
        });
        trimmerPanel.addView(trimmerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        trimmerView.setOnTrimVideoListener(new VideoTrimListener() {
            @Override
            public void onTrim(long startMs, long endMs) {
                // The trimmer gives a start and an end, but FFmpeg takes a start and a length.
                // Example: 2000 to 17000 ms becomes start 2000 and duration 15000.
                trimVideo(mediaFile.uri, startMs, endMs - startMs, outputPath);
            }

            @Override
            public void onCancel() {
                // Cancel goes through onBackPressed, so it also sets RESULT_CANCELED.
                onBackPressed();
            }
        });

        loadVideoSource();
    }

    private void pauseVideo() {
        if (trimmerView != null) {
            trimmerView.onVideoPause();
            // Flags the view to restore its playback state on the next resume.
            trimmerView.setRestoreState(true);
        }
    }

    private void resumeVideo() {
        if (trimmerView != null) {
            trimmerView.onVideoResume();
        }
    }

    private void releaseTrimmer() {
        if (trimmerView != null) {
            trimmerView.onVideoPause();
            trimmerView.onDestroy();
            trimmerPanel.removeView(trimmerView);
            trimmerView = null;
        }
    }

    private void cleanShareCache() {
        try {
            File shareDir = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + "share");
            FileUtils.deleteDirectory(shareDir);
            FileUtils.forceMkdir(shareDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called: back sets RESULT_CANCELED and finishes, so the caller sees a cancel
        // for every back press.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeVideo();
        if (vipReturnPending) {
            // This runs after resumeVideo, so the old trimmer is resumed and then replaced. The
            // flag is cleared so that later resumes do not rebuild again.
            setupTrimmer();
            vipReturnPending = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseTrimmer();
    }

    private MediaFile readIntentMedia() {
        MediaFile mediaFile = null;
        Intent intent = getIntent();
        String directVideo = intent.getStringExtra("DIRECT_SHARE_VIDEO");
        displayToShare = intent.getBooleanExtra("DISPLAY_TO_SHARE", false);
        ArrayList<MediaFile> chosenMedia = intent.getParcelableArrayListExtra("files");
        // A direct path takes priority over the picked list. If it names a missing file, null is
        // returned and the list is not checked. From a picked list only the first entry is used.
        if (directVideo != null) {
            File sourceFile = new File(directVideo);
            if (sourceFile.exists()) {
                mediaFile = new MediaFile();
                mediaFile.uri = sourceFile.getAbsolutePath();
                mediaFile.size = sourceFile.length();
                mediaFile.time = sourceFile.lastModified();
            }
        } else if (chosenMedia != null && chosenMedia.size() > 0) {
            mediaFile = chosenMedia.get(0);
        }
        return mediaFile;
    }

    private void loadVideoSource() {
        // An MP4 is played as it is; any other container is first copied into
        // share/temp_cache.mp4.
        if (FilenameUtils.getExtension(mediaFile.uri).equalsIgnoreCase("mp4")) {
            trimmerView.initVideoByURI(Uri.parse(mediaFile.uri));
        } else {
            final String tempPath = getCacheDir().getAbsolutePath() + File.separator + "share/temp_cache.mp4";
            transcodeToMp4(mediaFile.uri, tempPath, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    Log.d("VideoEditorActivity", "SUCCESS with output : " + s);
                    showToast("无效的视频文件");
                    // A failed remux closes the activity with an invalid-file message.
                    finish();
                }

                @Override
                public void onSuccess(String s) {
                    Log.d("VideoEditorActivity", "SUCCESS with output : " + s);
                    // From here on mediaFile.uri points at the temporary MP4, so later extension
                    // checks see "mp4".
                    mediaFile.uri = tempPath;
                    // This callback can arrive after onDestroy has released the trimmer, so a null
                    // trimmerView is skipped.
                    if (trimmerView != null) {
                        trimmerView.initVideoByURI(Uri.parse(mediaFile.uri));
                    }
                }

                @Override
                public void onProgress(String s) {
                    Log.d("VideoEditorActivity", "onProgress ffmpeg:" + s);
                }

                @Override
                public void onStart() {
                    Log.d("VideoEditorActivity", "onStart");
                    showLoading(null);
                }

                @Override
                public void onFinish() {
                    Log.d("VideoEditorActivity", "onFinish");
                    hideLoading();
                }
            });
        }
    }

    private void transcodeToMp4(String filePath, String destPath, ExecuteBinaryResponseHandler responseHandler) {
        // The video stream is copied unchanged. Audio is re-encoded to AAC only for a .mov source
        // and copied otherwise. "-y" overwrites an existing destination.
        String[] shell = {"-i", filePath, "-vcodec", "copy", "-acodec", FilenameUtils.getExtension(mediaFile.uri).equalsIgnoreCase("mov") ? "aac" : "copy", destPath, "-y"};
        FFMpegKit.execute(shell, responseHandler);
    }

    private void trimVideo(String srcPath, long startMs, long durationMs, String destPath) {
        // Decided from mediaFile.uri, which after a remux is the temporary .mp4. Audio from a
        // remuxed .mov source is therefore copied here, since it is already AAC.
        String audioCodec = FilenameUtils.getExtension(mediaFile.uri).equalsIgnoreCase("mov") ? "aac" : "copy";
        // "-ss" and "-t" take seconds, and Locale.US keeps a period as the decimal separator.
        // Example: startMs 2500 gives "2.500000". Placing "-ss" before "-i" makes FFmpeg seek in
        // the input.
        String[] shell = {"-ss", String.format(Locale.US, "%f", startMs / 1000f), "-t", String.format(Locale.US, "%f", durationMs / 1000f), "-i", srcPath, "-vcodec", "copy", "-acodec", audioCodec, destPath, "-y"};
        Log.d("VideoEditorActivity", "CMD:" + Arrays.toString(shell));
        FFMpegKit.execute(shell, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                Log.d("VideoEditorActivity", "SUCCESS with output : " + s);
                showToast("视频截取失败");
            }

            @Override
            public void onSuccess(String s) {
                Log.d("VideoEditorActivity", "SUCCESS with output : " + s);
                showToast("裁剪完成");
                // With displayToShare set, the file goes to ShareMediaActivity; otherwise it goes
                // back to the caller.
                if (displayToShare) {
                    openShareScreen();
                } else {
                    finishWithResult();
                }
            }

            @Override
            public void onProgress(String s) {
                Log.d("VideoEditorActivity", "onProgress ffmpeg:" + s);
            }

            @Override
            public void onStart() {
                Log.d("VideoEditorActivity", "onStart");
                showLoading("正在截取");
            }

            @Override
            public void onFinish() {
                Log.d("VideoEditorActivity", "onFinish");
                hideLoading();
            }
        });
    }

    private void finishWithResult() {
        File outFile = new File(outputPath);
        // Checks the file on disk rather than relying on FFmpeg's success callback. A missing file
        // leaves the activity open with an error toast.
        if (outFile.exists()) {
            // The intent names PublishActivity but is only passed to setResult, so the caller gets
            // it as result data and decides what to start.
            Intent resultIntent = new Intent(hostActivity, PublishActivity.class);
            resultIntent.putExtra("is_video", true);
            ArrayList<MediaFile> chosenFiles = new ArrayList<>();
            MediaFile mediaFile = new MediaFile();
            mediaFile.size = outFile.length();
            mediaFile.uri = outputPath;
            chosenFiles.add(mediaFile);
            resultIntent.putParcelableArrayListExtra("files", chosenFiles);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            showToast("视频截取失败！");
        }
    }

    private void openShareScreen() {
        Intent shareIntent = new Intent(hostActivity, ShareMediaActivity.class);
        shareIntent.putExtra("TRIMMED_VIDEO_URL", outputPath);
        hostActivity.startActivity(shareIntent);
        finish();
    }

    private void showLoading(String loadingMsg) {
        // One dialog is created on first use and reused; the remux passes a null message.
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this);
        }
        loadingDialog.setMsg(loadingMsg);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showToast(String msg) {
        // The previous toast is cancelled so a new message replaces it at once instead of waiting
        // in a queue.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
