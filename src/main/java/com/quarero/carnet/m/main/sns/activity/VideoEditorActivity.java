/*
 * Lets the user choose a segment of one video, trims it with an ffmpeg runner, and passes the
 * resulting file on to PublishActivity. onCreate takes the video from the intent and sets up an
 * IjkVideoView player and a seek bar scaled 0 to 200. It also starts a handler loop that runs
 * every 200 ms to refresh the time text and, in preview mode, to loop playback inside the chosen
 * range. The range is held in startTime and endTime, in milliseconds, and is set from the player
 * position or moved in one-second steps. The range editors push its span toward MAX_RANGE to
 * MAX_RANGE_MILLS. clickNext only trims once onCreate's loadFfmpeg has copied the watermark and
 * loaded the ffmpeg binary.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.carnet.ffmpeg.FfmpegLoadListener;
import com.quarero.carnet.ffmpeg.FfmpegResponseListener;
import com.quarero.carnet.ffmpeg.FfmpegRunner;
import com.quarero.carnet.ffmpeg.exception.FfmpegCommandAlreadyRunningException;
import com.quarero.carnet.ffmpeg.exception.FfmpegNotSupportedException;
import com.quarero.carnet.ijkplayer.IjkVideoView;
import com.quarero.carnet.m.common.ui.widget.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.LoginChecker;
import com.quarero.carnet.m.main.sns.entity.MediaFile;
import com.quarero.carnet.m.main.sns.view.VideoEditorSeekBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoEditorActivity extends Activity {

    private static final String TAG = "VideoEditorActivity";

    /**
     * Message code for the handler loop; onResume posts it as the literal 0.
     */
    private static final int MSG_PROGRESS = 0;

    /**
     * Smallest span in milliseconds that the range editors aim for; videos shorter than this
     * cannot be edited.
     */
    private static final int MAX_RANGE = 5000;
    /**
     * Amount in milliseconds that each add or reduce button moves a range edge.
     */
    private static final int RANGE_STEP = 1000;
    /**
     * Largest span in milliseconds that the range editors allow.
     */
    private static final int MAX_RANGE_MILLS = 15000;

    private VideoEditorSeekBar seekBar;
    private MediaFile mediaFile;
    private Button previewButton;
    /**
     * True while the user drags the seek bar, so that the handler loop does not overwrite the
     * thumb.
     */
    private boolean seeking;
    /**
     * Set in onPause and cleared in onResume; while it is true the handler loop stops rescheduling
     * itself.
     */
    private boolean paused;

    private Handler handler;
    private IjkVideoView videoView;
    private TextView timeText;
    private String outputPath;
    private String waterMarkPath;

    private Button startButton;

    private ImageButton startReduceButton;

    private TextView startTimeText;

    private ImageButton startAddButton;

    private Button endButton;

    private ImageButton endAddButton;

    private TextView endTimeText;

    private ImageButton endReduceButton;

    /**
     * When true, playback is confined to startTime..endTime and the edit buttons are disabled.
     */
    private boolean previewing;

    /**
     * Video length in milliseconds from onPrepared; 0 means the player is not ready, and most
     * actions do nothing until it is set.
     */
    private int duration;

    private int startTime;

    private String cancelPreviewFormat = "取消预览 (%s秒)";
    private String previewFormat = "视频预览 (%s秒)";

    private int currentPosition;
    private Toast toast;
    private int endTime;

    private Activity activity;

    private LoadingDialog progressDialog;
    private FfmpegRunner ffmpeg;
    /**
     * Set only by the load listener's onSuccess; clickNext refuses to trim while it is false.
     */
    private boolean ffmpegLoaded;
    private Date createdAt = new Date();

    /**
     * A direct path under DIRECT_SHARE_VIDEO takes priority over the "files" list. If that path is
     * given but the file is missing, this returns null even when the list has entries, and
     * onCreate then finishes.
     */
    private MediaFile getMediaFromIntent() {
        Intent intent = getIntent();
        String videoPath = intent.getStringExtra("DIRECT_SHARE_VIDEO");
        ArrayList<MediaFile> files = intent.getParcelableArrayListExtra("files");
        MediaFile mediaFile = null;
        if (videoPath != null) {
            File file = new File(videoPath);
            if (file.exists()) {
                mediaFile = new MediaFile();
                mediaFile.size = file.length();
                mediaFile.uri = file.getAbsolutePath();
                mediaFile.time = file.lastModified();
            }
        } else if (files != null && files.size() > 0) {
            // Only the first entry of the list is edited.
            mediaFile = files.get(0);
        }
        return mediaFile;
    }

    private void updateProgressText(final String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    private void setEditButtonsEnabled(final boolean enable) {
        startButton.setEnabled(enable);
        startAddButton.setEnabled(enable);
        startReduceButton.setEnabled(enable);
        endButton.setEnabled(enable);
        endAddButton.setEnabled(enable);
        endReduceButton.setEnabled(enable);
    }

    /**
     * Moves one edge by RANGE_STEP and then drags the other edge so the span stays within
     * MAX_RANGE..MAX_RANGE_MILLS. For example, with duration 30000, start 10000 and end 15000,
     * "start add" gives start 11000, a span of 4000, so end becomes min(30000, 16000) = 16000.
     */
    private void adjustRangeByStep(boolean lockStart, boolean add) {
        if (duration != 0) {
            if (lockStart) {
                if (add) {
                    startTime += RANGE_STEP;
                    // Caps the start so that a MAX_RANGE span still fits before the end of the
                    // video.
                    startTime = Math.min(startTime, duration - MAX_RANGE);
                    if (endTime - startTime < MAX_RANGE) {
                        endTime = Math.min(duration, startTime + MAX_RANGE);
                    }
                } else {
                    startTime -= RANGE_STEP;
                    startTime = Math.max(0, startTime);
                    if (endTime - startTime > MAX_RANGE_MILLS) {
                        endTime = Math.min(duration, startTime + MAX_RANGE_MILLS);
                    }
                }
            } else {
                if (add) {
                    endTime += RANGE_STEP;
                    endTime = Math.min(duration, endTime);
                    if (endTime - startTime > MAX_RANGE_MILLS) {
                        startTime = Math.max(0, endTime - MAX_RANGE_MILLS);
                    }
                } else {
                    endTime -= RANGE_STEP;
                    // Keeps the end at or above MAX_RANGE, so the start can clamp at 0 and still
                    // leave the minimum span.
                    endTime = Math.max(MAX_RANGE, endTime);
                    if (endTime - startTime < MAX_RANGE) {
                        startTime = Math.max(0, endTime - MAX_RANGE);
                    }
                }
            }
            refreshRangeUi();
        }
    }

    /**
     * totalDuration is the clip length in milliseconds and is used only to turn ffmpeg progress
     * messages into a percentage. The listener callbacks show and hide the progress dialog, and on
     * success they open the publish screen.
     */
    private void runCommand(String[] command, final int totalDuration) {
        try {
            ffmpeg.execute(command, new FfmpegResponseListener() {

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                    showToast("裁剪完成");
                    openPublish();
                }

                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                    showToast("视频截取失败");
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "onStart");
                    showProgressDialog();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish");
                    hideProgressDialog();
                }

                @Override
                public void onProgress(String msg) {
                    Log.d(TAG, "onProgress ffmpeg:" + msg);
                    float progress = LoginChecker.parseProgressTime(msg);
                    if (progress > 0) {
                        // The arithmetic treats the parsed progress as seconds against a duration
                        // in milliseconds: 3.0 s of a 6000 ms clip gives 3 * 100000 / 6000 = 50%.
                        int percent = (int) (progress * 100000.0f / totalDuration);
                        updateProgressText("视频截取中 " + percent + "%");
                    }
                }
            });
        } catch (FfmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
            Log.d(TAG, "Error FFmpegCommandAlreadyRunningException:" + e.getMessage());
        }
    }

    /**
     * Start and length are converted from milliseconds to seconds for -ss and -t; for example,
     * 2500 becomes "2.500000". Locale.US forces a dot as the decimal separator.
     */
    private String[] buildTrimCommand(String path, int startTime, int duration, String waterMark, String comment, String out) {
        // The filter scales the video to a height of min(ih, 480) with an even width that keeps
        // the aspect ratio, and sets 30 fps. It paints black bands over the top 7% and from 93%
        // down, then overlays the second input, the watermark, 10 px from the bottom-right corner.
        // Audio is resampled to 22050 Hz mono at 64k, and the comment is written as metadata.
        String[] command = {"-ss", String.format(Locale.US, "%f", 1.0f * startTime / 1000),
                "-t", String.format(Locale.US, "%f", 1.0f * duration / 1000), "-i",
                path, "-i", waterMark, "-filter_complex", String.format("[0:v]scale='trunc(oh*a/2)*2:min(ih,%1$d)',fps=30,drawbox=x=0:y='(min(ih,%1$d)*0.93)':w=iw:h=ih:color=black@1:t=max,drawbox=x=0:y=0:w=iw:h='(min(ih,%1$d)*0.07)':color=black@1:t=max[bg];[bg][1:v]overlay=main_w-overlay_w-10:y=main_h-overlay_h-10", 480), "-maxrate",
                "2048k", "-bufsize", "4096k", "-ar", "22050", "-ac", "1", "-b:a", "64k", "-metadata",
                String.format(Locale.US, "comment=%s", comment), out, "-y"};
        Log.d(TAG, "CMD:" + command);
        return command;
    }

    /**
     * Copies the watermark asset into the cache directory on first use and reuses the copy
     * afterwards. Returns null if the copy fails, which stops loadFfmpeg.
     */
    private String prepareWaterMark() {
        String path = getCacheDir().getAbsolutePath() + File.separator + "water_mark.png";

        if (!(new File(path).exists()) && !LoginChecker.copyAsset(activity, "water_mark.png", path)) {
            return null;
        }

        return path;
    }

    /**
     * Cancels any toast still showing so that quick successive messages replace each other instead
     * of queueing.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Sets one edge from the current playback position and then repairs the other edge. When that
     * other edge is still 0, it is placed MAX_RANGE_MILLS away. For example, with duration 30000
     * and the position at 28000, "start" gives start = min(28000, 25000) = 25000 and, if end is 0,
     * end = min(30000, 40000) = 30000.
     */
    private void setRangeFromPlayer(boolean start) {
        if (duration != 0) {
            currentPosition = videoView.getCurrentPosition();
            if (start) {
                startTime = Math.min(currentPosition, duration - MAX_RANGE);
                if (endTime == 0) {
                    endTime = Math.min(duration, startTime + MAX_RANGE_MILLS);
                } else {
                    int range = endTime - startTime;
                    if (range < MAX_RANGE) {
                        endTime = Math.min(duration, startTime + MAX_RANGE);
                    } else if (range > MAX_RANGE_MILLS) {
                        endTime = Math.min(duration, startTime + MAX_RANGE_MILLS);
                    }
                }
            } else {
                // The end can never sit below MAX_RANGE, even when the position is earlier than
                // that.
                endTime = Math.max(currentPosition, MAX_RANGE);
                if (startTime == 0) {
                    startTime = Math.max(0, endTime - MAX_RANGE_MILLS);
                } else {
                    int range = endTime - startTime;
                    if (range < MAX_RANGE) {
                        startTime = Math.max(0, endTime - MAX_RANGE);
                    } else if (range > MAX_RANGE_MILLS) {
                        startTime = Math.max(0, endTime - MAX_RANGE_MILLS);
                    }
                }
            }
            refreshRangeUi();
        }
    }

    /**
     * The watermark must exist before the binary is loaded. If it is missing, ffmpegLoaded stays
     * false, and clickNext reports that trimming is unavailable.
     */
    private void loadFfmpeg() {
        waterMarkPath = prepareWaterMark();
        if (TextUtils.isEmpty(waterMarkPath)) {
            showToast("水印加载失败！");
        } else {
            try {
                ffmpeg.loadBinary(new FfmpegLoadListener() {
                    @Override
                    public void onSuccess() {
                        ffmpegLoaded = true;
                        Log.d(TAG, "FFmpeg load OK");
                    }

                    @Override
                    public void onFailure() {
                        new AlertDialog.Builder(activity).setMessage("媒体依赖库加载失败！").show();
                    }
                });
            } catch (FfmpegNotSupportedException e) {
                new AlertDialog.Builder(activity).setMessage("裁剪库不支持当前设备！").show();
            }
        }
    }

    /**
     * Continues only if the output exists and LoginChecker.getVideoInfo succeeds. The three values
     * it fills are used as width, height and duration, in that order, for the MediaFile sent to
     * PublishActivity. This activity finishes afterwards, so the back button does not return to
     * the editor.
     */
    private void openPublish() {
        File file = new File(outputPath);
        int[] meta = new int[3];
        if (!file.exists() || !LoginChecker.getVideoInfo(outputPath, meta)) {
            showToast("视频截取失败！");
            return;
        }
        MediaFile mediaFile = new MediaFile();
        mediaFile.size = file.length();
        mediaFile.uri = outputPath;
        mediaFile.width = meta[0];
        mediaFile.height = meta[1];
        mediaFile.duration = meta[2];
        Intent intent = new Intent(this, PublishActivity.class);
        intent.putExtra("is_video", true);
        ArrayList<MediaFile> files = new ArrayList<>();
        files.add(mediaFile);
        intent.putParcelableArrayListExtra("files", files);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog is created once and reused for every trim.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, "视频截取中...", false);
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Requires duration to be non-zero, because it divides by duration to map milliseconds onto
     * the 0 to 200 seek bar; 15000 of 60000 gives 50. The span is rounded to whole seconds and
     * padded to two digits, so 4500 ms shows as "05".
     */
    private void refreshRangeUi() {
        endTimeText.setText(LoginChecker.formatTime(endTime));
        startTimeText.setText(LoginChecker.formatTime(startTime));
        seekBar.setRange(startTime * 200 / duration, endTime * 200 / duration);
        int span = Math.round((endTime - startTime) / 1000.0f);
        String spanStr = span >= 10 ? (span + "") : ("0" + span);
        previewButton.setText(previewing ? String.format(Locale.US, cancelPreviewFormat, spanStr) : String.format(Locale.US, previewFormat, spanStr));
        previewButton.setBackgroundResource(previewing ? R.drawable.sns_publish_exit_preview_selector
                : R.drawable.sns_publish_enter_preview_selector);
    }

    public void clickEnd(View view) {
        setRangeFromPlayer(false);
    }

    public void clickEndAdd(View view) {
        adjustRangeByStep(false, true);
    }

    public void clickEndReduce(View view) {
        adjustRangeByStep(false, false);
    }

    /**
     * endTime stays 0 until the user or onPrepared sets a range, so this also catches a range that
     * was never chosen.
     */
    public void clickNext(View view) {
        if (duration == 0) {
            showToast("无法获取视频信息！");
        } else if (endTime == 0) {
            showToast("请截取视频文件");
        } else {
            // Videos shorter than MAX_RANGE are always trimmed in full.
            if (duration < MAX_RANGE) {
                startTime = 0;
                endTime = duration;
            }
            // Pauses playback so the player does not keep running while ffmpeg works.
            videoView.pause();
            if (ffmpegLoaded) {
                String comment;
                // Device make and model are URL-encoded so that spaces cannot break up the
                // metadata value.
                try {
                    comment = "SampleApp Android(VERSION:+3.03.171011.1"
                            + " MANUFACTURER:" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8")
                            + " MODEL:" + URLEncoder.encode(Build.MODEL, "UTF-8")
                            + " API:" + Build.VERSION.SDK_INT + ")";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    comment = "SampleApp Android(VERSION:+3.03.171011.1" + " API:" + Build.VERSION.SDK_INT + ")";
                }

                runCommand(buildTrimCommand(mediaFile.uri, startTime, endTime - startTime,
                        waterMarkPath, comment, outputPath),
                        (endTime - startTime));
            } else {
                showToast("加载相关库失败，无法裁剪视频！");
            }
        }
    }

    /**
     * Toggles preview first and then undoes the toggle if the range is empty. This includes the
     * state before any range is set, when both edges are 0. While previewing, the edit buttons are
     * disabled, so the range cannot change under the loop.
     */
    public void clickPreview(View view) {
        previewing = !previewing;
        if (previewing && startTime >= endTime) {
            showToast("开始时间或结束时间无效!");
            previewing = false;
        } else {
            startButton.setEnabled(!previewing);
            startAddButton.setEnabled(!previewing);
            startReduceButton.setEnabled(!previewing);
            endButton.setEnabled(!previewing);
            endAddButton.setEnabled(!previewing);
            endReduceButton.setEnabled(!previewing);
            refreshRangeUi();
            if (previewing) {
                videoView.seekTo(startTime);
                videoView.start();
            }
        }
    }

    public void clickStart(View view) {
        setRangeFromPlayer(true);
    }

    public void clickStartAdd(View view) {
        adjustRangeByStep(true, true);
    }

    public void clickStartReduce(View view) {
        adjustRangeByStep(true, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mediaFile = getMediaFromIntent();
        if (mediaFile == null) {
            showToast("无有效的视频文件");
            finish();
        } else {
            outputPath = getCacheDir().getAbsolutePath() + File.separator + "sns_result.mp4";
            // Refreshes the time label and seek bar every 200 ms while the activity is not paused.
            // In preview mode it jumps back to startTime once the position passes endTime.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_PROGRESS:
                            if (duration != 0) {
                                int position = videoView.getCurrentPosition();
                                timeText.setText(LoginChecker.formatTime(position) + "/" + LoginChecker.formatTime(duration));
                                if (!seeking) {
                                    // Skipped while dragging so that the handler does not fight
                                    // the user's thumb position.
                                    seekBar.setProgress(200 * position / duration);
                                    if (previewing && position > endTime) {
                                        videoView.seekTo(startTime);
                                    }
                                }
                            } else {
                                timeText.setText("请稍候...");
                            }
                            if (!paused)
                                handler.sendEmptyMessageDelayed(MSG_PROGRESS, 200);
                            break;
                    }
                    return true;
                }
            });

            setContentView(R.layout.sns_activity_video_editor);
            videoView = (IjkVideoView) findViewById(R.id.video_view);
            videoView.setAudio(true);
            timeText = (TextView) findViewById(R.id.video_editor_time);
            seekBar = (VideoEditorSeekBar) findViewById(R.id.video_seekbar);
            // The seek bar uses 200 steps; the range marks and the progress computations all rely
            // on this scale.
            seekBar.setMax(200);
            startButton = (Button) findViewById(R.id.sns_video_editor_start);
            startReduceButton = (ImageButton) findViewById(R.id.sns_video_editor_start_reduce);
            startTimeText = (TextView) findViewById(R.id.sns_video_editor_start_tiem);
            startAddButton = (ImageButton) findViewById(R.id.sns_video_editor_start_add);
            endButton = (Button) findViewById(R.id.sns_video_editor_end);
            endAddButton = (ImageButton) findViewById(R.id.sns_video_editor_end_add);
            endTimeText = (TextView) findViewById(R.id.sns_video_editor_end_tiem);
            endReduceButton = (ImageButton) findViewById(R.id.sns_video_editor_end_reduce);
            // Editing stays disabled until onPrepared knows the duration and the video is long
            // enough.
            setEditButtonsEnabled(false);
            previewButton = (Button) findViewById(R.id.sns_video_editor_preview);
            previewButton.setEnabled(false);
            seekBar.setShowRect(true);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                boolean wasPlaying;

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // duration / 200 is integer milliseconds per step, so the step value maps back
                    // to a playback time.
                    int targetProgress = seekBar.getProgress() * (duration / 200);
                    videoView.seekTo(targetProgress);
                    if (wasPlaying) {
                        videoView.start();
                    }
                    seeking = false;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Remembers the play state so that playback resumes after the drag only if it
                    // was playing before.
                    wasPlaying = videoView.isPlaying();
                    videoView.pause();
                    seeking = true;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        int targetProgress = seekBar.getProgress() * (duration / 200);

                        // In preview mode, drag targets are clamped to the selected range.
                        if (previewing) {
                            if (targetProgress < startTime) {
                                targetProgress = startTime;
                            } else if (targetProgress > endTime) {
                                targetProgress = endTime;
                            }
                        }

                        videoView.seekTo(targetProgress);
                    }
                }
            });

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN is consumed so that the matching ACTION_UP arrives. That
                    // ACTION_UP toggles play and pause, and all other actions pass through.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            } else {
                                videoView.start();
                            }
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer player) {
                    // Looping is turned off because onCompletion restarts playback itself, from
                    // startTime when previewing.
                    player.setLooping(false);
                    duration = (int) player.getDuration();
                    if (duration > 0) {
                        // Short videos are not editable: the range is fixed to the whole clip, and
                        // the edit and preview buttons stay disabled.
                        if (duration < MAX_RANGE) {
                            showToast("视频太短，不能裁剪");
                            startTime = 0;
                            endTime = duration;
                            refreshRangeUi();
                        } else {
                            setEditButtonsEnabled(true);
                            previewButton.setEnabled(true);
                        }
                    }
                }
            });
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer player, int what, int extra) {
                    // Any playback error closes the editor.
                    showToast("此视频无法播放！");
                    finish();
                    return true;
                }
            });
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer player) {
                    if (previewing) {
                        player.seekTo(startTime);
                    }
                    player.start();
                }
            });
            videoView.setVideoPath(mediaFile.uri);
            videoView.start();
            // The runner is obtained before loadFfmpeg, which uses it.
            ffmpeg = FfmpegRunner.getInstance(getApplicationContext());
            loadFfmpeg();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Drops any pending tick so the loop stays stopped while paused.
        handler.removeMessages(MSG_PROGRESS);
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Restarts the handler loop, since MSG_PROGRESS is 0.
        handler.sendEmptyMessage(0);
    }
}
