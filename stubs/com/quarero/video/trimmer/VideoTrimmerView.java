package com.quarero.video.trimmer;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

/**
 * Stand-in for the video trimmer library (no registry serves it): a preview of the video, a slider
 * for where the cut starts (the cut lasts the configured maximum, or the whole video if shorter),
 * and Cancel / Done buttons. The frame strip of the original is not rebuilt.
 */
public class VideoTrimmerView extends LinearLayout {

    public interface VipLinkListener {
        void onClick();
    }

    private final TrimConfig config;
    private final VideoView videoView;
    private final SeekBar startBar;
    private final TextView rangeText;
    private VideoTrimListener trimListener;
    private long durationMs;
    private int position;
    private boolean restoreState;

    public VideoTrimmerView(Context context, TrimConfig config, final VipLinkListener vipLinkListener) {
        super(context);
        this.config = config;
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        rangeText = new TextView(context);
        rangeText.setGravity(Gravity.CENTER);
        addView(rangeText);
        startBar = new SeekBar(context);
        addView(startBar);
        if (config.showVipLink) {
            TextView vipLink = new TextView(context);
            vipLink.setGravity(Gravity.CENTER);
            vipLink.setText(String.format(Locale.CHINA, "最长%d秒，开通会员剪辑更长视频", config.maxSeconds));
            vipLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    vipLinkListener.onClick();
                }
            });
            addView(vipLink);
        }
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        Button done = new Button(context);
        done.setText("完成");
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trimListener != null) {
                    trimListener.onCancel();
                }
            }
        });
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trimListener != null && durationMs > 0) {
                    trimListener.onTrim(startMs(), startMs() + cutLengthMs());
                }
            }
        });
        startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnTrimVideoListener(VideoTrimListener listener) {
        trimListener = listener;
    }

    public void initVideoByURI(Uri uri) {
        // The length comes from the file itself (ffprobe), so the cut can be chosen before the
        // preview has prepared.
        MediaInformation info = FFprobe.getMediaInformation(uri.getPath());
        if (info != null) {
            durationMs = (long) (Double.parseDouble(info.getDuration()) * 1000);
            startBar.setMax((int) Math.max(0, durationMs - cutLengthMs()));
            showRange();
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                durationMs = mp.getDuration();
                startBar.setMax((int) Math.max(0, durationMs - cutLengthMs()));
                showRange();
                videoView.start();
            }
        });
        videoView.setVideoURI(uri);
    }

    private long cutLengthMs() {
        return Math.min(durationMs, config.maxSeconds * 1000L);
    }

    private long startMs() {
        return startBar.getProgress();
    }

    private void showRange() {
        rangeText.setText(String.format(Locale.US, "%.1fs - %.1fs", startMs() / 1000f, (startMs() + cutLengthMs()) / 1000f));
    }

    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    public void onVideoPause() {
        if (videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void onVideoResume() {
        if (restoreState) {
            restoreState = false;
            videoView.seekTo(position);
            videoView.start();
        }
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}
