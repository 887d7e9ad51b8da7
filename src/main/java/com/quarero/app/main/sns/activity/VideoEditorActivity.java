/*
 * Trims one input video and then either opens the share screen or returns the clip to the caller.
 * The input comes from a direct file path or the first entry of a "files" list. Each launch wipes
 * a "share" folder under the cache directory. Non-mp4 input is first remuxed there with FFmpeg
 * before the trimmer view loads it. The trimmer's configuration depends on a VIP right; after the
 * VIP page is opened, the view is rebuilt on the next resume. The static helpers at the end
 * forward to private members for the anonymous listeners.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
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

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class VideoEditorActivity extends BaseActivity {
  private static final String TAG = "VideoEditorActivity";

  private static final String EXTRA_DISPLAY_TO_SHARE = "DISPLAY_TO_SHARE";
  private static final String EXTRA_DIRECT_SHARE_VIDEO = "DIRECT_SHARE_VIDEO";
  /**
   * Subfolder of the cache directory that holds the remuxed input and the trim result; it is
   * emptied on every onCreate.
   */
  private static final String SHARE_DIR = "share";

  private Activity activity;

  private VideoTrimmerView trimmerView;
  private LinearLayout trimmerPanel;
  private TimaLoadingDialog loadingDialog;
  private Toast currentToast;

  /**
   * Saved before any remux rewrites mediaFile.uri, so the share screen and the caller still get
   * the user's original path.
   */
  private String originUri;
  private String resultPath;
  private boolean displayToShare;

  private MediaFile mediaFile;

  private void hideLoading() {
      if (loadingDialog != null) {
          loadingDialog.dismiss();
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    mediaFile = readInputMediaFile();

    // Null means neither intent extra produced a file, so the screen closes before any layout is
    // set.
    if (mediaFile == null) {
      toast("无效的视频文件");
      finish();
      return;
    }

    originUri = mediaFile.uri;
    // Must run before resultPath is used, because it deletes everything in the folder.
    prepareShareCacheDir();
    resultPath = getCacheDir().getAbsolutePath()
        + File.separator
        + SHARE_DIR
        + "/sns_result.mp4";

    setContentView(R.layout.activity_video_trim);
    trimmerPanel = (LinearLayout) findViewById(R.id.trimmer_view_panel);
    setupTrimmer();
  }

  /**
   * Set when the VIP link is tapped; the next onResume rebuilds the trimmer so the right, if
   * granted, picks the other configuration.
   */
  private boolean needReload = false;
  @Override
  public void onResume() {
      super.onResume();
      resumeTrimmer();
      if(needReload) {
          setupTrimmer();
          needReload = false;
      }
  }

  @Override
  public void onPause() {
      super.onPause();
      pauseTrimmer();
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
      releaseTrimmer();
  }

  @Override
  public void onBackPressed() {
    // Trimmer cancel also comes here, so a cancelled trim always reports RESULT_CANCELED.
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Deletes and recreates the folder. An IOException is only printed, and setup carries on.
   */
  private void prepareShareCacheDir() {
    try {
      File shareFolder = FileUtils.getFile(
          getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR
      );
      FileUtils.deleteDirectory(shareFolder);
      FileUtils.forceMkdir(shareFolder);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Releases any existing view first so the panel never holds two trimmers. The VIP right
   * "sns_video_30s" selects the first set of init arguments; otherwise the second set is used.
   */
  private void setupTrimmer() {
    releaseTrimmer();

    TrimConfig conf = new TrimConfig();
    if(UserManage.getInstance().isVIP("sns_video_30s")) {
        conf.init(this, 30, 20, false);
    }else {
        conf.init(this, 15, 10, true);
    }

    trimmerView = new VideoTrimmerView(this, conf, new VideoTrimmerView.VipLinkListener() {
        @Override
        public void onClick() {
            setNeedReload(VideoEditorActivity.this, true);
            Small.openUri("main/vip?right=sns_video_30s", VideoEditorActivity.this);
        }
    });
    trimmerPanel.addView(trimmerView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    trimmerView.setOnTrimVideoListener(new VideoTrimListener() {
      @Override
      public void onTrim(long startMs, long endMs) {
        // The trimmer gives start and end times, but FFmpeg wants a duration: 2000 to 12000 ms
        // becomes start 2000, duration 10000.
        trimVideo(mediaFile.uri, startMs, endMs - startMs, resultPath);
      }

      @Override
      public void onCancel() {
        VideoEditorActivity.this.onBackPressed();
      }
    });

    loadVideo();
  }

  /**
   * Pauses, destroys and detaches the view, then nulls the field so the pause, resume and reload
   * paths skip it.
   */
  private void releaseTrimmer() {
    if (trimmerView != null) {
      trimmerView.onVideoPause();
      trimmerView.onDestroy();
      trimmerPanel.removeView(trimmerView);
      trimmerView = null;
    }
  }

  /**
   * Only an "mp4" extension, in any case, is loaded directly. Anything else, including a missing
   * extension, is remuxed into temp_cache.mp4 under a loading dialog, and a failed remux closes
   * the screen.
   */
  private void loadVideo() {
    String suffix = FilenameUtils.getExtension(mediaFile.uri);
    if (suffix.equalsIgnoreCase("mp4")) {
      trimmerView.initVideoByURI(Uri.parse(mediaFile.uri));
    } else {
      final String cachePath = getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR +
          "/temp_cache.mp4";

      transcodeToMp4(mediaFile.uri, cachePath, new ExecuteBinaryResponseHandler() {
        @Override
        public void onFailure(String s) {
          LogUtils.d(TAG, "SUCCESS with output : " + s);
          toast("无效的视频文件");
          finish();
        }

        @Override
        public void onSuccess(String s) {
          LogUtils.d(TAG, "SUCCESS with output : " + s);
          // Later trims read this remuxed file instead of the original.
          mediaFile.uri = cachePath;
          // The view may be gone if the activity was destroyed while FFmpeg ran.
          if (trimmerView != null) {
            trimmerView.initVideoByURI(Uri.parse(mediaFile.uri));
          }
        }

        @Override
        public void onProgress(String s) {
          LogUtils.d(TAG, "onProgress ffmpeg:" + s);
        }

        @Override
        public void onStart() {
          LogUtils.d(TAG, "onStart");
          showLoadingDialog(null);
        }

        @Override
        public void onFinish() {
          LogUtils.d(TAG, "onFinish");
          hideLoading();
        }
      });
    }
  }

  private void pauseTrimmer() {
    if (trimmerView != null) {
      trimmerView.onVideoPause();
      // Flags the view to restore its state when the activity resumes.
      trimmerView.setRestoreState(true);
    }
  }

  private void resumeTrimmer() {
    if (trimmerView != null) {
      trimmerView.onVideoResume();
    }
  }

  /**
   * Putting -ss before -i seeks the input to the start. Video is stream-copied, audio is
   * re-encoded to AAC only for .mov sources, and -y overwrites an earlier result. Locale.US keeps
   * a dot decimal, so 1500 ms becomes "1.500000" in every locale.
   */
  private void trimVideo(String inputFile, long startMs, final long durationMs, String resultPath) {
    String suffix = FilenameUtils.getExtension(mediaFile.uri);
    String audioType = suffix.equalsIgnoreCase("mov") ? "aac" : "copy";

    final String[] trimCmd = new String[] {
        "-ss", String.format(Locale.US, "%f", startMs / 1000f),
        "-t", String.format(Locale.US, "%f", durationMs / 1000f),
        "-i", inputFile,
        "-vcodec", "copy",
        "-acodec", audioType,
        resultPath,
        "-y"
    };

    LogUtils.d(TAG, "CMD:" + Arrays.toString(trimCmd));
    FFMpegKit.execute(trimCmd, new ExecuteBinaryResponseHandler() {
      @Override
      public void onFailure(String s) {
        LogUtils.d(TAG, "SUCCESS with output : " + s);
        showToastFor(VideoEditorActivity.this, "视频截取失败");
      }

      @Override
      public void onSuccess(String s) {
        LogUtils.d(TAG, "SUCCESS with output : " + s);
        showToastFor(VideoEditorActivity.this, "裁剪完成");
        if (isDisplayToShare(VideoEditorActivity.this)) {
          openShareScreenFor(VideoEditorActivity.this);
        } else {
          returnTrimmedFile(VideoEditorActivity.this);
        }
      }

      @Override
      public void onProgress(String s) {
        LogUtils.d(TAG, "onProgress ffmpeg:" + s);
      }

      @Override
      public void onStart() {
        LogUtils.d(TAG, "onStart");
        showLoadingDialogFor(VideoEditorActivity.this, "正在截取");
      }

      @Override
      public void onFinish() {
        LogUtils.d(TAG, "onFinish");
        dismissLoadingFor(VideoEditorActivity.this);
      }
    });
  }

  /**
   * Changes the container to mp4 without re-encoding video; audio follows the same .mov rule as
   * trimming.
   */
  private void transcodeToMp4(
      String inputFile, String out,
      ExecuteBinaryResponseHandler executeBinaryResponseHandler
  ) {
    String suffix = FilenameUtils.getExtension(mediaFile.uri);
    String audioType = suffix.equalsIgnoreCase("mov") ? "aac" : "copy";
    final String[] transPositionCmd = new String[] {
        "-i", inputFile,
        "-vcodec", "copy",
        "-acodec", audioType,
        out,
        "-y"
    };
    FFMpegKit.execute(transPositionCmd, executeBinaryResponseHandler);
  }

  /**
   * A direct path wins over the list, but only if that file exists. Otherwise the first list entry
   * is used and the rest are ignored. displayToShare is also read here as a side effect.
   */
  private MediaFile readInputMediaFile() {
    Intent it = getIntent();
    String directShareVideo = it.getStringExtra(EXTRA_DIRECT_SHARE_VIDEO);
    displayToShare = it.getBooleanExtra(EXTRA_DISPLAY_TO_SHARE, false);
    ArrayList<MediaFile> files =
        it.getParcelableArrayListExtra("files");
    MediaFile inputFile = null;

    if (directShareVideo != null) {
      File videoFile = new File(directShareVideo);
      if (videoFile.exists()) {
        inputFile = new MediaFile();
        inputFile.uri = videoFile.getAbsolutePath();
        inputFile.size = videoFile.length();
        inputFile.time = videoFile.lastModified();
      }
    } else if (files != null && files.size() > 0) {
      inputFile = files.get(0);
    }

    return inputFile;
  }

  /**
   * The intent naming PublishActivity is only returned through setResult, not started. It carries
   * the trimmed file, its original path and the caller's is_dcim flag. If FFmpeg left no output
   * file, only a toast is shown and the screen stays open.
   */
  private void returnTrimmedFile() {
    File resultFile = new File(resultPath);

    if (resultFile.exists()) {
      MediaFile newFile = new MediaFile();
      newFile.size = resultFile.length();
      newFile.uri = resultPath;
      newFile.originUri = originUri;
      Intent it = new Intent(this, PublishActivity.class);
      it.putExtra("is_video", true);
      it.putExtra("is_dcim", getIntent().getBooleanExtra("is_dcim", false));
      ArrayList<MediaFile> files = new ArrayList<>();
      files.add(newFile);
      it.putParcelableArrayListExtra("files", files);
      setResult(RESULT_OK, it);
      finish();
    } else {
      toast("视频截取失败！");
    }
  }

  /**
   * Hands both the trimmed and the original paths to the share screen, then closes this one.
   */
  private void openShareScreen() {
    Intent it = new Intent(activity, ShareMediaActivity.class);
    it.putExtra("TRIMMED_VIDEO_URL", resultPath);
    it.putExtra("ORIGIN_VIDEO_URL", originUri);
    startActivity(it);
    finish();
  }

  /**
   * Cancels the previous toast so quick messages replace each other instead of queuing.
   */
  private void toast(String message) {
      if (currentToast != null) {
          currentToast.cancel();
          currentToast = null;
      }
      currentToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
      currentToast.show();
  }

  /**
   * Creates the dialog once and reuses it; the remux path passes a null message.
   */
  public void showLoadingDialog(String message) {
      if (loadingDialog == null) {
          loadingDialog = new TimaLoadingDialog(this);
      }
      loadingDialog.setMsg(message);
      loadingDialog.show();
  }

  /**
   * Returns the value it stored, so callers can use it inline.
   */
  public static boolean setNeedReload(VideoEditorActivity param, boolean needReload) {
    param.needReload = needReload;
    return needReload;
  }

  public static MediaFile getMediaFile(VideoEditorActivity param) {
    return param.mediaFile;
  }

  public static void returnTrimmedFile(VideoEditorActivity param) {
    param.returnTrimmedFile();
  }

  public static String getResultPath(VideoEditorActivity param) {
    return param.resultPath;
  }

  public static void trimVideoFor(VideoEditorActivity param, String inputFile, long startMs, long durationMs, String resultPath) {
    param.trimVideo(inputFile, startMs, durationMs, resultPath);
  }

  public static VideoTrimmerView getTrimmerView(VideoEditorActivity param) {
    return param.trimmerView;
  }

  public static void showLoadingDialogFor(VideoEditorActivity param, String message) {
    param.showLoadingDialog(message);
  }

  public static void dismissLoadingFor(VideoEditorActivity param) {
    param.hideLoading();
  }

  public static void showToastFor(VideoEditorActivity param, String message) {
    param.toast(message);
  }

  public static boolean isDisplayToShare(VideoEditorActivity param) {
    return param.displayToShare;
  }

  public static void openShareScreenFor(VideoEditorActivity param) {
    param.openShareScreen();
  }
}
