/*
 * Previews a trimmed video in a looping player and offers three ways to share it. It can copy the
 * video to the public DCIM folder, hand it to PublishActivity as a MediaFile, or copy it into the
 * app cache and send it through the system share chooser via a FileProvider URI. onCreate reads
 * the trimmed and original paths from the intent, sets up the player and fixes one timestamped
 * file name that every copy reuses. onResume and onPause start and pause playback, and onDestroy
 * stops it. Backing out always goes through a confirmation dialog.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.app.main.sns2.utils.SketchTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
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

	private static final String TAG = "ShareMediaActivity";

	/**
	 * Sub-folder of the app cache directory where clickShareMore places copies before exposing
	 * them through FileProvider.
	 */
	private static final String SHARE_DIR = "share";

	public static final String DATA_ORIGIN_VIDEO_URL = "ORIGIN_VIDEO_URL";
	/**
	 * The trimmed video path is read under this key, while the original path uses the public
	 * DATA_ORIGIN_VIDEO_URL key.
	 */
	private static final String TRIMMED_VIDEO_URL_KEY = "TRIMMED_VIDEO_URL";

	private Activity activity;

	private String videoPath;
	private String originVideoPath;
	private String fileName;//文件名

	private IjkVideoView videoView;

	private Toast toast;

	private TimaLoadingDialog loadingDialog;
	private TimaMsgDialog msgDialog;

	/**
	 * Drops the reference only after dismissing a dialog that is showing.
	 */
	private void dismissMsgDialog() {
		if (msgDialog != null && msgDialog.isShowing()) {
			msgDialog.dismiss();
			msgDialog = null;
		}
	}

	/**
	 * Replaces any dialog that is still up, so only one message shows at a time.
	 */
	private void showMsgDialog(String msg) {
		dismissMsgDialog();
		msgDialog = new TimaMsgDialog.Builder(this)
				.setMsg(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	private void startPlayback() {
		if (videoView != null && !videoView.isPlaying()) {
			videoView.start();
		}
	}

	private void pausePlayback() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

	/**
	 * The message is used only when the dialog is first created; later calls reuse that dialog
	 * with its first message. Nothing is shown once the activity is finishing.
	 */
	private void showLoading(String msg) {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new TimaLoadingDialog(this, msg);
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void toast(String msg) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		// An empty message only cancels the current toast.
		if (!TextUtils.isEmpty(msg)) {
			toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void clickBack(View v) {
		onBackPressed();
	}

	public void clickShareSaveAs(View v) {
		try {
			//复制文件
			File file = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/TimaStar/Videos/" + fileName);
			FileUtils.copyFile(FileUtils.getFile(videoPath), file);
			// Asks MediaUtils to update the media store for the new file, then shows the full path
			// in a dialog.
			MediaUtils.updateMediaStorage(this, file);
			showMsgDialog("视频已保存到手机相册：\n" + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			toast("处理视频异常");
		}

	}

	public void clickShareTima(View v) {
		File vFile = new File(videoPath);
		// getMediaInfo fills this array as width, height and duration, which are read back in that
		// order below.
		final int info[] = new int[3];
		// If the file is gone or its media info cannot be read, the tap does nothing.
		if (vFile.exists() && SnsUtils.getMediaInfo(videoPath, info)) {
			final MediaFile mediaFile = new MediaFile();
			mediaFile.size = vFile.length();
			mediaFile.uri = videoPath;
			mediaFile.originUri = originVideoPath;
			mediaFile.width = info[0];
			mediaFile.height = info[1];
			mediaFile.duration = info[2];

			// PublishActivity is opened only from the listener that SketchTool calls back, with
			// is_video set and a one-item files list.
			SketchTool.checkSketched(mContext, new SketchTool.CheckSketchedListener() {
				@Override
				public void onCheckSketchedListener() {
					Intent intent = new Intent(mContext, PublishActivity.class);
					intent.putExtra("is_video", true);
					ArrayList<MediaFile> files = new ArrayList<>();
					files.add(mediaFile);
					intent.putParcelableArrayListExtra("files", files);
					startActivity(intent);
				}
			});
		}
	}

	public void clickShareMore(View v) {
		File dir;
		try {
			dir = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR + File.separator + fileName);
			FileUtils.copyFile(FileUtils.getFile(videoPath), dir);
			// The authority string must match the FileProvider declared for the app. The read-URI
			// grant lets the receiving app open the cached copy.
			Uri vUri = FileProvider.getUriForFile(activity, "com.quarero.carnet.m.main", dir);
			Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
					.setType("video/*")
					.setStream(vUri)
					.createChooserIntent()
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(shareIntent);
		} catch (IOException e) {
			// Copy or URI failures are only logged, and no message is shown.
			e.printStackTrace();
		}
	}

	/**
	 * Every back action, including clickBack, asks for confirmation. The dialog is not cancelable,
	 * so the user must pick exit or continue.
	 */
	@Override
	public void onBackPressed() {
		Dialog dialog = new TimaMsgDialog.Builder(activity)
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
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		videoPath = getIntent().getStringExtra(TRIMMED_VIDEO_URL_KEY);
		originVideoPath = getIntent().getStringExtra(DATA_ORIGIN_VIDEO_URL);

		LogUtils.d(TAG, "video url:" + videoPath);

		// Without a trimmed path the activity closes before any layout or player is set up. That
		// is why onDestroy and the playback helpers check videoView for null.
		if (TextUtils.isEmpty(videoPath)) {
			toast("无有效的媒体文件");
			finish();
			return;
		}

		setContentView(R.layout.activity_share_media);

		//初始化播放器
		videoView = (IjkVideoView) findViewById(com.quarero.app.dr.ark.R.id.video_view);
		// ACTION_DOWN must return true so the view receives the matching ACTION_UP, where each tap
		// toggles between pause and play.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						return true;
					case MotionEvent.ACTION_UP:
						if (getVideoView(ShareMediaActivity.this).isPlaying()) {
							getVideoView(ShareMediaActivity.this).pause();
						} else {
							getVideoView(ShareMediaActivity.this).start();
						}
						return true;
				}
				return false;
			}
		});
		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer iMediaPlayer) {
				// Looping is switched on once the player is prepared, so the preview repeats until
				// paused.
				iMediaPlayer.setLooping(true);
			}
		});
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
				showToast(ShareMediaActivity.this, "视频预览错误！");
				// Shows a toast and returns true to mark the error as handled.
				return true;
			}
		});
		VideoUtil.setupMediaCodec(videoView, videoPath);
		videoView.setVideoPath(videoPath);

		//生成文件名
		fileName = "Tima_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date(System.currentTimeMillis())) + ".mp4";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any open message dialog and stops the player when the activity is destroyed.
		dismissMsgDialog();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses when leaving the foreground and resumes in onResume; both helpers act only when
		// the play state differs.
		pausePlayback();
	}

	@Override
	public void onResume() {
		super.onResume();
		startPlayback();
	}

	/**
	 * Static accessors that the anonymous listeners use to reach the player and the toast through
	 * the activity.
	 */
	public static IjkVideoView getVideoView(ShareMediaActivity activity) {
		return activity.videoView;
	}

	public static void showToast(ShareMediaActivity activity, String msg) {
		activity.toast(msg);
	}
}
