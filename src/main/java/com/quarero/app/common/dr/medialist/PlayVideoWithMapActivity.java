/*
 * Plays a recorded video next to a map of the track recorded with it, keeping a car marker, speed
 * and heading dials and a time label in step with playback. onCreate takes the item and point
 * lists from HotStatus, draws the route, event, start and end markers, and starts loading the
 * video; onPrepared then starts playback. A Handler tick every 500 ms, started in onResume and
 * stopped in onPause, moves the seek bar, the car marker and the time text. A popup menu offers
 * editing, saving, frame play, GIF conversion, deletion and sharing, and non-mp4 files are first
 * remuxed to a cached mp4 by FFmpeg.
 */
package com.quarero.app.common.dr.medialist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.module.ListPopupAdapter;
import com.quarero.app.common.dr.medialist.module.ListPopupItem;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.VideoUtil;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.config.HotStatus;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.medialist.map.Poi;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.quarero.lib.ffmpeg.FFMpegKit;
import com.quarero.lib.ijkplayer.IjkVideoView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayVideoWithMapActivity extends BaseActivity {
    private static final String TAG = "VideoMapActivity";

    /**
     * Menu ids handed to ListPopupItem. The popup's click switch compares the clicked row id
     * against these values, so they must stay distinct.
     */
    private static final int MENU_EDIT = 0;
    private static final int MENU_SAVE_TO_PHONE = 1;
    private static final int MENU_FRAME_PLAY = 2;//逐帧播放
    private static final int MENU_TO_GIF = 3;
    private static final int MENU_DELETE = 4;
    private static final int MENU_SHARE = 5;

    /**
     * Handler message codes. MSG_TICK drives the repeating progress and marker refresh, and
     * MSG_HIDE_CONTROLS is the delayed auto-hide of the control bar.
     */
    private static final int MSG_TICK = 1;
    private static final int MSG_HIDE_CONTROLS = 2;

    private static final int TICK_INTERVAL_MS = 500; //每个循环间隔500毫秒

    /**
     * Subfolder of the cache dir that holds the remuxed temp file and the named share copies. It
     * is emptied and recreated on every onCreate.
     */
    private static final String SHARE_DIR = "share";

    /**
     * Parallel arrays indexed by speedIndex: each label names the rate at the same index. Both
     * arrays must keep the same length and order.
     */
    private static final float[] SPEED_OPTIONS = {0.5f, 1.0f, 1.25f, 1.5f, 2.0f};
    private static final String[] SPEED_LABELS = {"0.5倍速", "1倍速", "1.25倍速", "1.5倍速", "2倍速"};
    public PausedByHomeKit pausedByHome;

    private View controlView;
    /**
     * 播放控制面板（进度条、播放状态、按钮）
     */
    private View controlBar;
    /**
     * 速度仪表盘、方向仪表盘
     */
    private SpeedDashboard speedDashboard;
    private CompressDashboard compressDashboard;
    private View dashboardIcon;

    /**
     * 日期时间
     */
    private View timeView;

    /**
     * 截屏按钮
     */
    private View snapshotIcon;
    private View snapAnim;
    private View snapLayout;
    private ImageView snapImage;
    /**
     * 地图上的时间标签
     */
    private TextView mapTimeLabel;
    /**
     * 播放暂停按钮
     */
    private ImageButton playPauseButton;
    /**
     * 当前播放时间
     */
    private TextView currentTimeView;
    /**
     * 视频总时长
     */
    private TextView totalTimeView;
    /**
     * 视频名称
     */
    private TextView titleText;
    private SeekBar seekBar;
    /**
     * 地图
     */
    private MapView mapView;
    private AMap aMap;
    /**
     * 坐标转换
     */
    private CoordinateConverter converter;
    /**
     * Bounds of every drawn route point. They are built once in onCreate and reused by
     * clickMapReset to refit the camera.
     */
    private LatLngBounds routeBounds;
    /**
     * 加载播放video视屏
     */
    private IjkVideoView videoView;
    /**
     * 主线程响应
     */
    private Handler handler;

    /**
     * The last toast shown by toast(). It is cancelled before the next one is shown, so messages
     * replace each other instead of queuing.
     */
    private Toast currentToast;
    private TimaMsgDialog msgDialog;
    private Dialog popupDialog;
    /**
     * Set to this in onCreate. Helpers and DeleteProgressListener use it as the Context.
     */
    Activity activity;
    /**
     * 视频名称
     */
    private String videoName;
    /**
     * 视频路径
     */
    private String videoUrl;
    /**
     * 转换后的mp4文件名
     */
    private String outputName;
    /**
     * The item being played, taken from HotStatus in onCreate; onCreate finishes the activity when
     * it is missing. onBackPressed reads its name for the result.
     */
    public MediaItem mediaItem;
    /**
     * Track points that updateCarMarker spreads evenly over the video's length. They are chosen in
     * onCreate, and the map screen is only built when the list is non-empty.
     */
    private List<Poi> pois;

    //车辆当前定位
    public Marker carMarker;
    /**
     * Created once by updateCarMarker. Later updates only change its position and rotation before
     * applying it to the car marker.
     */
    public MarkerOptions carMarkerOptions;
    /**
     * 暂停
     */
    private boolean paused = false;
    /**
     * True while the user drags the seek bar, so ticks neither overwrite the thumb position nor
     * move the marker.
     */
    private boolean seeking = false;
    /**
     * Video length in ms, set in onPrepared. It starts at 1 and becomes -1 when the player reports
     * 0, so the progress and seek arithmetic never divides by zero.
     */
    private long duration = 1;
    /**
     * Index into SPEED_OPTIONS, where 1 means normal speed. The speed label cycles it, and it is
     * also restored from the fullscreen screen's result.
     */
    private int speedIndex = 1;
    private ImageView traceMatchIcon;
    private Animation fadeAnimation;
    /**
     * Written by CancelClickListener and read by DeleteProgressListener to tell a cancelled delete
     * from a failed one. It is reset before each delete starts.
     */
    boolean deleteCancelled;
    /**
     * Set once a delete succeeds fully or partly. onBackPressed returns it to the caller as both
     * DELETED and NEED_REFRESH.
     */
    boolean deleted;
    private boolean isMp4;
    /**
     * True when the activity is opened with the fromTrace extra. Points are then used without GPS
     * conversion, and the stored match preference picks the start or stop list.
     */
    private boolean fromTrace;
    private TextView speedText;
    /**
     * Copy of the stored match preference. It only matters when fromTrace is set, and its default
     * of true selects the start list.
     */
    private boolean traceMatchStart = true;
    /**
     * Records that onPause stopped playback, so onResume only restarts what it stopped.
     */
    private boolean wasPlayingBeforePause = false;

    /**
     * Number of consecutive ticks spent on the same point. It sets how far toward the next point
     * the car marker is interpolated.
     */
    private int interpolationStep = 1;
    /**
     * Point index used by the previous successful marker update. It starts at -1, so the first
     * update never interpolates.
     */
    private int lastPoiIndex = -1;
    /**
     * Posted 2 s after the snapshot fade ends to hide the thumbnail layer. The pending copy is
     * removed before each repost, so only one is queued.
     */
    private Runnable hideSnapLayerTask = new Runnable() {
        @Override
        public void run() {
            snapLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Grabs the current frame on a worker thread and posts it to the thumbnail on the UI thread.
     * The same worker thread then saves it. A null frame is still passed on to saving, which then
     * ends in the failure toast.
     */
    private void captureSnapshot() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = videoView.getScreenshot();
                if (bitmap != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            snapImage.setImageBitmap(bitmap);
                        }
                    });
                }
                saveSnapshotToAlbum(bitmap);
            }
        }).start();
    }

    /**
     * Opens the GIF screen by class name with the original file path. No mp4 conversion is done on
     * this path.
     */
    private void openGifActivity() {
        final Intent galleryIntent = new Intent();
        galleryIntent.setClassName(this, "com.quarero.app.main.sns.activity.VideoToGIFActivity");
        galleryIntent.putExtra("VIDEO_URL", videoUrl); // 视频URL
        startActivity(galleryIntent);
    }

    /**
     * 视频处理结果回调
     */
    public interface ProcessCallback {
        /**
         * When success is false the path is null. When it is true the path points to the shared
         * temp mp4, which the next processing run overwrites.
         */
        void onProcessed(boolean success, String processedFile);
    }

    /**
     * Does nothing when no item is loaded. Otherwise it asks for confirmation, and only the
     * confirm button starts deleteCurrentMedia.
     */
    private void confirmDelete() {
        if (mediaItem == null) {
            return;
        }
        MobclickAgent.onEvent(this, "click_player_delete");
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("从手机删除视频")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentMedia();
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Builds an FFmpeg remux command: read the input, copy the video stream, copy the audio or
     * re-encode it to AAC for MOV, write outputPath and overwrite any existing file. For a .mov
     * source this gives -i src -vcodec copy -acodec aac out -y.
     */
    private void runFfmpeg(String srcName, String outputPath, ExecuteBinaryResponseHandler resHandler) {
        String[] commands = new String[8];
        commands[0] = "-i"; // input param
        commands[1] = srcName;
        commands[2] = "-vcodec";
        commands[3] = "copy";
        commands[4] = "-acodec";
        commands[5] = "copy";
        // The MOV test reads the extension of videoUrl, not srcName, so it always reflects the
        // file being played.
        if (FilenameUtils.getExtension(videoUrl).equalsIgnoreCase("mov")) {
            commands[5] = "aac"; // For MOV, needs to use aac encoder.
        }
        commands[6] = outputPath; // output path
        commands[7] = "-y"; // overwrite.

        FFMpegKit.execute(commands, resHandler);

    }

    /**
     * Pauses playback, wraps the single item in a list and starts the delete. Results come back
     * through DeleteProgressListener on the handler, which toasts and may close this screen.
     */
    private void deleteCurrentMedia() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        List<MediaItem> files = new ArrayList<MediaItem>();
        files.add(mediaItem);
        deleteCancelled = false;
        MediaDataAccess.getInstance().deleteFiles(0, true, files,
                new DeleteProgressListener(this, handler));
    }

    private void updateProgressBar() {
        // Turns the playback position into a 0 to 100 percentage. At 20000 ms of an 80000 ms
        // video, 20000*100/80000 gives 25.
        int progress = (int) ((videoView.getCurrentPosition() * 100f) / duration);
        seekBar.setProgress(progress);
    }

    /**
     * Maps playback time onto the point list, then places and rotates the car marker and updates
     * both dials and the map time label. When the same index repeats on consecutive ticks during
     * playback, it slides the marker toward the next point instead of leaving it still.
     */
    private void updateCarMarker() {
        if (pois == null) {
            return;
        }
        if (carMarkerOptions == null) {
            carMarkerOptions = new MarkerOptions();
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos);
            carMarkerOptions.icon(bitmapDescriptor); //设置 icon
            carMarkerOptions.anchor(0.5f, 0.5f); //设置绕 anchor 的旋转中心
            carMarkerOptions.setFlat(true); //设置 marker 平贴地图效果
        }
        // ratio is the number of points per second of video. It stays 1 while the duration is
        // unknown.
        float ratio = 1;
        if (videoView.getDuration() > 0) {
            // pos / Duration = x / pois.size
            ratio = pois.size() * 1000f / videoView.getDuration();
        }

        int currentPosition = videoView.getCurrentPosition();
        int pos;
        // Any position inside the first second is forced to index 1 instead of rounding to 0 or 1.
        if (currentPosition > 0 && currentPosition < 1000) {
            pos = 1;
        } else {
            // Example: 60 points over a 60000 ms video give ratio 60*1000/60000 = 1. At 12400 ms,
            // round(12400*1/1000) gives index 12.
            pos = Math.round(currentPosition * ratio / 1000f);
        }
        LogUtils.d(TAG, "pos:" + pos + "  " + videoView.getDuration());
        // An out-of-range index, or an inactive point below, returns early and leaves the marker,
        // dials and lastPoiIndex unchanged.
        if (pos < 0 || pos >= pois.size()) {
            return;
        }
        LatLng position;
        Poi currentPoi = pois.get(pos);
        if (!currentPoi.active) {
            return;
        }
        float bearing;
        float speed;
        int nextPos = pos + 1;
        // Interpolation needs all three: a repeat tick on the same index, a following point, and
        // running playback. Every other case snaps to the point and resets the step to 0.
        if (lastPoiIndex == pos && nextPos < pois.size() && videoView.isPlaying()) { // Interpolation calculate
            interpolationStep += 1;

            LatLng currentLatLng = toLatLng(currentPoi);

            Poi nextPoi = pois.get(nextPos);
            if (!nextPoi.active) {
                return;
            }
            LatLng nextLatLng = toLatLng(nextPoi);
            double latPointVal = nextLatLng.latitude - currentLatLng.latitude;
            double lngPointVal = nextLatLng.longitude - currentLatLng.longitude;

            // Trace with 500 ms ticks: the first tick on index 12 snaps and sets the step to 0.
            // The next tick on 12 raises it to 1, so rate 0.5 puts the marker halfway to point 13.
            // A third tick raises it to 2, and the rate is clamped to 1, exactly on point 13.
            double pointRate = interpolationStep * 0.5f; // 每次偏移
            if (pointRate >= 1) { // 限制不越界
                pointRate = 1;
            } else if (pointRate <= -1) {
                pointRate = -1;
            }

            double latVal = latPointVal * pointRate;
            double lngVal = lngPointVal * pointRate;

            position = new LatLng(currentLatLng.latitude + latVal, currentLatLng.longitude + lngVal);
            // The heading is the mean of both points' angles, in the same 360-minus-angle form as
            // the snap branch. Speed is the mean of both speeds.
            bearing = 360f - (currentPoi.angle + nextPoi.angle) * 0.5f;
            speed = (currentPoi.speed + nextPoi.speed) * 0.5f;
        } else {
            position = toLatLng(currentPoi);
            bearing = 360f - currentPoi.angle;
            speed = currentPoi.speed;
            interpolationStep = 0;
        }
        // Recorded only after a successful update, so the next tick can detect a repeat.
        lastPoiIndex = pos;

        carMarkerOptions.position(position);
        carMarkerOptions.rotateAngle(bearing);
        // The marker is added to the map once and then updated in place, so only one car marker
        // exists.
        if (carMarker == null) {
            carMarker = aMap.addMarker(carMarkerOptions);
        } else {
            carMarker.setMarkerOptions(carMarkerOptions);
        }
        speedDashboard.setSpeed(speed);
        mapTimeLabel.setText(currentPoi.date);
        compressDashboard.setAngle(currentPoi.angle);
    }

    /**
     * Builds a two-point SmoothMoveMarker from the point at the current whole second to the next
     * one and starts it. Unlike updateCarMarker, it uses whole seconds of position directly as the
     * index instead of the ratio scaling.
     */
    private void animateSmoothMove() {
        int currentPosition = videoView.getCurrentPosition();
        int pos = Math.round(currentPosition / 1000);
        List<LatLng> latLngs = new ArrayList<LatLng>();
        latLngs.add(toLatLng(pois.get(pos)));
        latLngs.add(toLatLng(pois.get(pos + 1)));

        final SmoothMoveMarker smoothMarker = new SmoothMoveMarker(aMap);
        // 设置滑动的图标
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos));

        // 设置滑动的轨迹坐标点
        smoothMarker.setPoints(latLngs);
        // 设置滑动的总时间
        smoothMarker.setTotalDuration(48);
        // 设置滑动监听
        smoothMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(final double distance) {
                LogUtils.d(TAG, "esc distance2:" + distance);

            }
        });
        smoothMarker.startSmoothMove();
    }

    private void updateTimeText() {
        String time = TimaUtil.longToVideoTime(videoView.getCurrentPosition());
        currentTimeView.setText(time);
    }

    /**
     * 显示控制面板
     */
    private void showControls() {
        // Cancels any pending auto-hide, so controls shown this way stay up until something hides
        // them.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        controlBar.setVisibility(View.VISIBLE);
        dashboardIcon.setVisibility(View.VISIBLE);
        snapshotIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 显示控制面板，10秒后自动隐藏
     */
    private void showControlsTemporarily() {
        showControls();
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 10000);
    }

    /**
     * 隐藏控制面板
     */
    private void hideControls() {
        // Removes the pending auto-hide as well, so a later timer cannot fire against controls
        // that were already hidden by hand.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        controlBar.setVisibility(View.INVISIBLE);
        dashboardIcon.setVisibility(View.INVISIBLE);
        snapshotIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示地图上面仪表盘
     */
    private void showDashboard() {
        speedDashboard.setVisibility(View.VISIBLE);
        compressDashboard.setVisibility(View.VISIBLE);
        // The date-time view is hidden in both dashboard states.
        timeView.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏地图上面仪表盘
     */
    private void hideDashboard() {
        speedDashboard.setVisibility(View.INVISIBLE);
        compressDashboard.setVisibility(View.INVISIBLE);
        timeView.setVisibility(View.INVISIBLE);
    }

    /**
     * 应用当前播放倍速
     */
    private void applySpeed() {
        // The null check lets callers run this before the player exists. In that case the label is
        // left unchanged too.
        if (videoView != null) {
            videoView.setSpeed(SPEED_OPTIONS[speedIndex]);
            speedText.setText(SPEED_LABELS[speedIndex]);
        }
    }

    /**
     * 地图“调准”按钮，记录状态
     */
    public void clickRematch(View v) {

        // Reads the stored preference fresh instead of using the field, so the toggle flips what
        // is saved rather than what this screen loaded with.
        final boolean traceMatchStart = SPUtils.getInstance().getBoolean("trace_match_start", true);
        new TimaMsgDialog.Builder(this).setMsg("如果您的轨迹与视频画面不匹配，请尝试点击校准按钮")
                .setPositiveButton("校准", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final boolean newState = !traceMatchStart;
                        SPUtils.getInstance().put("trace_match_start", newState);
                        toast(newState ? "足迹匹配视频 开始时间" : "足迹匹配视频 结束时间");
                        // recreate() runs onCreate again. onCreate reads the new preference and,
                        // when fromTrace is set, draws the route from the other point list.
                        recreate();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 地图，全屏按钮
     */
    public void clickFullscreen(View v) {
        // Hands the position, dashboard visibility and speed index to the landscape player as
        // extras, and the point list through HotStatus. Request code 100 is matched in
        // onActivityResult, which restores those three values.
        Intent landingModeIntent = new Intent(this, PlayVideoLandActivity.class);
        landingModeIntent.putExtra("url", videoUrl);
        landingModeIntent.putExtra("pos", videoView.getCurrentPosition());
        landingModeIntent.putExtra("dash", isDashboardVisible());
        landingModeIntent.putExtra("speedIdx", speedIndex);
        HotStatus.setPoisLand(pois);
        startActivityForResult(landingModeIntent, 100);
    }

    /**
     * 地图，返回按钮
     */
    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * mp4视屏，更多菜单按钮
     * 弹窗菜单（编辑、分享、删除）
     */
    public void clickMore(View v) {
        try {
            showMorePop(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDashboardVisible() {
        // The speed dial's visibility stands for both dials, because showDashboard and
        // hideDashboard always change them together.
        return speedDashboard.getVisibility() == ImageView.VISIBLE;
    }

    public void clickSnapshot(View v) {
        // Starts the capture thread, then flashes the overlay with the fade animation. The
        // animation's listener manages the thumbnail layer.
        captureSnapshot();
        snapAnim.setVisibility(View.VISIBLE);
        snapAnim.startAnimation(fadeAnimation);
    }

    /**
     * 重新计算地图视图
     */
    public void clickMapReset(View v) {
        if (routeBounds != null) {
            // Fits the route with 50 px of padding, after turning the bearing back to 0.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(routeBounds, 50);
            aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
            aMap.moveCamera(update);
        }
    }

    /**
     * 播放/暂停按钮
     */
    public void clickPlayPause(View view) {
        ImageView imageView = (ImageView) view;
        // The button image shows what the next tap will do: play while paused, stop while playing.
        if (videoView.isPlaying()) {
            imageView.setImageResource(R.drawable.map_play_icon);
            videoView.pause();
        } else {
            imageView.setImageResource(R.drawable.map_stop_icon);
            videoView.start();
        }
        showControlsTemporarily();
    }

    /**
     * 显示/隐藏仪表盘
     */
    public void clickDashboard(View v) {
        if (isDashboardVisible()) {
            hideDashboard();
        } else {
            showDashboard();
        }
    }


    /**
     * Converts a point to map coordinates. GPS conversion applies only when the activity was not
     * opened from a trace and the converter exists; onCreate creates the converter before any
     * route drawing.
     */
    private LatLng toLatLng(Poi poi) {
        LatLng result = new LatLng(poi.latitude, poi.longitude);
        if (!fromTrace && converter != null) {
            result = converter.from(CoordinateConverter.CoordType.GPS).coord(result).convert();
        }
        return result;

    }

    /**
     * Remuxes videoUrl into a fixed temp mp4 in the share cache, deleting any old copy first so an
     * earlier result is never handed on. A loading dialog is shown from onStart until onFinish,
     * and the callback receives the path only on success.
     */
    private void processVideo(final ProcessCallback callback) {
        final String processedFile = getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR + "/temp_cache.mp4";
        FileUtils.deleteQuietly(FileUtils.getFile(processedFile));
        runFfmpeg(videoUrl, processedFile, new ExecuteBinaryResponseHandler() {

            @Override
            public void onFailure(String s) {
                LogUtils.d(TAG, "SUCCESS with output : " + s);
                callback.onProcessed(false, null);
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.d(TAG, "SUCCESS with output : " + s);
                callback.onProcessed(true, processedFile);
            }

            @Override
            public void onProgress(String s) {
                LogUtils.d(TAG, "onProgress ffmpeg:" + s);
            }

            @Override
            public void onStart() {
                LogUtils.d(TAG, "onStart");
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "onFinish");
                hideLoadingDialog();
            }

        });
    }

    /**
     * 分享操作
     */
    private void shareVideo() {
        // mp4 files are shared as they are. Other files are remuxed and then copied under
        // outputName, so a clip.mov is shared as clip.mp4.
        MobclickAgent.onEvent(this, "share_tachograph_video");
        if (!isMp4) {
            processVideo(new ProcessCallback() {
                @Override
                public void onProcessed(boolean success, String processedFile) {
                    if (success) {
                        try {
                            File shareFile = FileUtils.getFile(getCacheDir().getAbsolutePath()
                                    + File.separator + SHARE_DIR + File.separator
                                    + outputName);
                            FileUtils.copyFile(FileUtils.getFile(processedFile), shareFile);
                            shareFile(shareFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toast("处理视频异常");
                    }
                }
            });
        } else {
            shareFile(new File(videoUrl));
        }
    }

    /**
     * 分享文件
     */
    private void shareFile(File videoFile) {
        // Exposes the file through the app's FileProvider authority and opens a chooser. The
        // read-grant flag lets the chosen app open the content URI.
        Uri uri = FileProvider.getUriForFile(activity, "com.quarero.carnet.m.main", videoFile);

        Intent intent = ShareCompat.IntentBuilder.from(activity).setType("video/*").setStream(uri).createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
    }

    /**
     * The order here is the menu order. The delete entry is included only when
     * HotStatus.hasDelete() returns true.
     */
    private List<ListPopupItem> buildPopupItems() {
        List<ListPopupItem> data = new ArrayList<ListPopupItem>();
        data.add(new ListPopupItem(MENU_EDIT, "编辑"));
        data.add(new ListPopupItem(MENU_SAVE_TO_PHONE, "保存至手机"));
        data.add(new ListPopupItem(MENU_FRAME_PLAY, "逐帧播放"));
        data.add(new ListPopupItem(MENU_TO_GIF, "视频转GIF"));
        if (HotStatus.hasDelete()) {
            data.add(new ListPopupItem(MENU_DELETE, "删除"));
        }
        data.add(new ListPopupItem(MENU_SHARE, "分享"));
        return data;
    }

    /**
     * 显示更多菜单
     */
    private void showMorePop(View v) {
        // Closes any earlier popup first, so only one menu dialog is held in popupDialog.
        dismissPopup();
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_view, null);
        final ListView listView = (ListView) contentView.findViewById(R.id.popup_list);
        ListPopupAdapter adapter = new ListPopupAdapter(buildPopupItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopup();
                // Compares the row id with the MENU_ constants the items were built with. This
                // relies on ListPopupAdapter reporting each item's id as its row id.
                switch ((int) id) {
                    case MENU_SAVE_TO_PHONE:
                        saveToAlbum();
                        break;
                    case MENU_FRAME_PLAY: // 逐帧播放，逐帧预览
                        MobclickAgent.onEvent(PlayVideoWithMapActivity.this, "click_step_forward");
                        // Frame play, GIF conversion and multi-speed playback each go ahead only
                        // when checkVIP returns true.
                        if (UserManage.getInstance().checkVIP(PlayVideoWithMapActivity.this, "frame_play")) {
                            prepareAndOpenFrameView();
                        }
                        break;
                    case MENU_TO_GIF: // 视频转GIF
                        MobclickAgent.onEvent(PlayVideoWithMapActivity.this, "click_video_to_gif");
                        if (UserManage.getInstance().checkVIP(PlayVideoWithMapActivity.this, "video_to_gif")) {
                            openGifActivity();
                        }
                        break;
                    case MENU_DELETE:
                        confirmDelete();
                        break;
                    case MENU_EDIT:
                        openEditor();
                        break;
                    case MENU_SHARE:
                        shareVideo();
                        break;
                    default:
                        break;
                }
            }
        });
        popupDialog = new Dialog(this);
        popupDialog.setContentView(contentView);
        Window popUpWindow = popupDialog.getWindow();
        WindowManager.LayoutParams lp = popUpWindow.getAttributes();
        // The dialog is made not focusable while it appears and takes the activity's system UI
        // visibility, so showing it carries those settings over. The flag is cleared after show so
        // the dialog can take focus again.
        popUpWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        popUpWindow.getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        popUpWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_background));
        // Anchors the menu at the top-right corner. It is offset across by half the button's width
        // plus 10 dp and down by the button's height plus 10 dp, and is 146 dp wide.
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.x = v.getWidth() / 2 + dpToPx(10);
        lp.y = v.getHeight() + dpToPx(10);
        lp.width = dpToPx(146);
        popupDialog.show();
        popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 关闭弹出菜单
     */
    private synchronized void dismissPopup() {
        // The field is cleared after dismissing, so a repeated call does nothing.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    /**
     * Always remuxes, even mp4 input, then copies the temp file into the public DCIM videos folder
     * under outputName. It asks the media scanner to index the copy and shows the saved path.
     * Remux failures and copy failures end in the same error toast.
     */
    private void saveToAlbum() {
        processVideo(new ProcessCallback() {
            @Override
            public void onProcessed(boolean success, String processedFile) {
                if (success) {
                    try {
                        File outputFile = FileUtils.getFile(processedFile);
                        File destFile = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM).toString() + "/TimaStar/Videos/" + outputName);
                        FileUtils.copyFile(outputFile, destFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
                        showMessageDialog("视频已保存到手机相册：\n" + destFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        toast("处理视频异常");
                    }
                } else {
                    toast("处理视频异常");
                }
            }
        });
    }

    /**
     * 展示消息
     */
    private void showMessageDialog(String message) {
        // Only one message dialog is kept; any open one is closed before the new one is shown.
        // onDestroy closes it as well.
        dismissMsgDialog();
        msgDialog = new TimaMsgDialog.Builder(this).setMsg(message).setPositiveButton("确定", null).show();
    }

    /**
     * 关闭消息对话框
     */
    private void dismissMsgDialog() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    /**
     * mp4 files open in the frame viewer directly. Other files go through processVideo first, and
     * the viewer then gets the temp mp4.
     */
    private void prepareAndOpenFrameView() {
        if (!isMp4) {
            // 处理成mp4
            processVideo(new ProcessCallback() {
                @Override
                public void onProcessed(boolean success, String processedFile) {
                    if (success) {
                        openVideoActivity(processedFile, false);
                    } else {
                        toast("处理视频异常");
                    }
                }
            });

        } else {
            openVideoActivity(videoUrl, false);
        }
    }

    /**
     * Starts either the editor or the frame viewer by class name. The two use different extra keys
     * for the file path, and both get FLAG_ACTIVITY_NEW_TASK.
     */
    private void openVideoActivity(String processedFile, boolean isEditorMode) {
        final Intent intent = new Intent();
        if (isEditorMode) {
            intent.setClassName(this, "com.quarero.app.main.sns.activity.VideoEditorActivity");
            intent.putExtra("DIRECT_SHARE_VIDEO", processedFile);
            intent.putExtra("DISPLAY_TO_SHARE", true);
        } else {
            intent.setClassName(this, "com.quarero.app.main.sns.activity.VideoFrameActivity");
            intent.putExtra("CHECK_FRAME_VIDEO", processedFile);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openEditor() {
        MobclickAgent.onEvent(this, "click_edit");
        // Unlike frame play, the editor always gets the original file, whatever its format.
        openVideoActivity(videoUrl, true);

    }

    /**
     * 在主线程显示提示，并取消上一个提示
     */
    void toast(final String message) {
        // Posts to the UI thread so that callers on other threads, such as the snapshot saver and
        // the delete callbacks, can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                    currentToast = null;
                }
                currentToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }

    /**
     * Runs on the snapshot worker thread and writes a PNG named after the current time in
     * yyyyMMddHHmmss form. Two shots in the same second get the same name, and the later one
     * overwrites the first. Any exception, including one from a null bitmap, ends in the failure
     * toast.
     */
    private void saveSnapshotToAlbum(Bitmap bitmap) {
        try {
            String fileDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                    .format(new Date(System.currentTimeMillis()));
            String filename = "Tima_" + fileDate + ".png";
            File outputFile = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString() + "/TimaStar/Images/" + filename);
            FileUtils.forceMkdirParent(outputFile);
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(outputFile));
            if (success) {
                MediaUtils.updateMediaStorage(this, outputFile);
                toast("截图已保存至手机相册");
            } else {
                toast("截图保存失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("截图保存失败");
        }
    }

    private void applyMapStyle() {
        // Both style blobs must be present. If either asset is missing or unreadable,
        // readAssetBytes returns an empty array and the default map style stays.
        byte[] data = readAssetBytes("style.data");
        byte[] extraData = readAssetBytes("style_extra.data");
        if (data.length == 0 || extraData.length == 0) {
            return;
        }
        CustomMapStyleOptions styleOptions = new CustomMapStyleOptions();
        styleOptions.setEnable(true);
        styleOptions.setStyleData(data);
        styleOptions.setStyleExtraData(extraData);
        aMap.setCustomMapStyle(styleOptions);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 is 27.5 + 0.5, giving 28.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by clickFullscreen. If an extra is missing, the dashboards
        // are shown, no seek happens and the speed index falls back to 1.
        if (requestCode == 100) {
            boolean dashVisible = data.getBooleanExtra("dash", true);
            if (dashVisible) {
                showDashboard();
            } else {
                hideDashboard();
            }
            int pos = data.getIntExtra("pos", -1);
            // -1 means no position came back, so the current position is kept.
            if (pos != -1) {
                videoView.seekTo(pos);
                showControlsTemporarily();
            }
            speedIndex = data.getIntExtra("speedIdx", 1);
            applySpeed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any early finish, so onBackPressed and the lifecycle methods can rely on
        // it.
        pausedByHome = PausedByHomeKit.create(this);
        setContentView(R.layout.activity_play_video_with_map, Color.BLACK);
        activity = this;
        speedText = (TextView) findViewById(R.id.video_speed);
        speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MobclickAgent.onEvent(PlayVideoWithMapActivity.this, "click_multiple_play");
                if (UserManage.getInstance().checkVIP(PlayVideoWithMapActivity.this, "multiple_playback")) {
                    if (videoView != null) {
                        // Cycles through the speeds and wraps around. From index 4 (2x), the next
                        // tap returns to index 0 (0.5x).
                        speedIndex++;
                        if (speedIndex >= SPEED_OPTIONS.length) {
                            speedIndex = 0;
                        }
                        applySpeed();
                    }
                }
            }
        });

        final Intent intent = getIntent();

        if (intent != null) {
            fromTrace = intent.getBooleanExtra("fromTrace", false);
        }
        traceMatchStart = SPUtils.getInstance().getBoolean("trace_match_start", true);

        mediaItem = HotStatus.getSwapItem();
        if (mediaItem == null) {
            Toast.makeText(this, "无视频信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // When opened from a trace, the stored preference picks the start- or stop-aligned list;
        // otherwise the start list is used. If the chosen list is missing, pois stays null and the
        // activity finishes just below.
        final List<Poi> poisStart = HotStatus.getPoisStart();
        final List<Poi> poisStop = HotStatus.getPoisStop();
        if (fromTrace) {
            if (traceMatchStart) {
                if (poisStart != null) {
                    pois = poisStart;
                }
            } else {
                if (poisStop != null) {
                    pois = poisStop;
                }
            }
        } else {
            pois = poisStart;
        }
        if (pois == null) {
            Toast.makeText(this, "无轨迹信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Clears files left from earlier share or save runs before anything new is written there.
        recreateShareDir();

        traceMatchIcon = (ImageView) findViewById(R.id.trace_match_icon);

        traceMatchIcon.setImageResource(traceMatchStart ? R.drawable.map_trace_match_start : R.drawable.map_trace_match_stop);
        // Choosing between start and stop matching only applies when both lists exist, so the icon
        // is visible only then.
        if (poisStart != null && poisStop != null) {
            traceMatchIcon.setVisibility(View.VISIBLE);
        } else {
            traceMatchIcon.setVisibility(View.INVISIBLE);
        }

        videoUrl = mediaItem.url;
        videoName = mediaItem.name;

        // Non-mp4 files need remuxing before sharing, saving or frame play. outputName turns a
        // name such as drive.MOV into drive.mp4.
        isMp4 = FilenameUtils.getExtension(videoUrl).equalsIgnoreCase("mp4");
        outputName = FilenameUtils.getBaseName(videoUrl) + ".mp4";

        // pois cannot be null here after the check above, so this only catches an empty list. In
        // that case there is no track to show, so playback moves to the plain player screen with
        // no transition animation.
        if (pois == null || pois.size() == 0) {
            Intent intentVideo = new Intent(this, PlayVideoActivity.class);
            intentVideo.putExtra("url", videoUrl);
            intentVideo.putExtra("name", videoName);
            startActivity(intentVideo);
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        // Created before the route is drawn, because toLatLng skips conversion while converter is
        // null.
        converter = new CoordinateConverter(this);

        // 定时刷新播放进度，延时隐藏控制面板
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TICK: {
                        // The tick re-posts itself only while not paused. onPause removes any
                        // pending tick, and onResume sends a new one.
                        if (!paused) {
                            // While the user drags the seek bar, the progress and the marker stay
                            // put, but the time text still follows the seek.
                            if (!seeking) {
                                updateProgressBar();
                                updateCarMarker();
                            }
                            updateTimeText();
                            handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS);
                        }
                        break;
                    }
                    case MSG_HIDE_CONTROLS: {
                        // Hides the controls only if the bar is still showing when the timer
                        // fires.
                        if (controlBar.getVisibility() == View.VISIBLE) {
                            hideControls();
                        }
                    }
                }
                // Returning false lets the Handler also call its own handleMessage, which does
                // nothing by default.
                return false;
            }
        });

        timeView = findViewById(R.id.time_view);
        mapTimeLabel = (TextView) findViewById(R.id.map_time_label);

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.enableTextureView();

        controlView = findViewById(R.id.ctl_view);
        controlBar = findViewById(R.id.control_bar);
        speedDashboard = (SpeedDashboard) findViewById(R.id.speed_dashboard);
        compressDashboard = (CompressDashboard) findViewById(R.id.compress_dashboard);
        dashboardIcon = findViewById(R.id.dashboard_icon);

        playPauseButton = (ImageButton) findViewById(R.id.play_pause_button);

        titleText = (TextView) findViewById(R.id.map_title_name);
        titleText.setText(videoName);
        currentTimeView = (TextView) findViewById(R.id.current_time);

        seekBar = (SeekBar) findViewById(R.id.map_video_seekbar);
        totalTimeView = (TextView) findViewById(R.id.total_time);
        snapshotIcon = findViewById(R.id.snapshot_icon);
        snapAnim = findViewById(R.id.snap_anim);
        snapLayout = findViewById(R.id.snap_layout);
        snapImage = (ImageView) findViewById(R.id.snap_image);
        // Disappear animation
        fadeAnimation = new AlphaAnimation(0.95f, 0.0f);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setDuration(800);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the thumbnail layer when the flash starts. At the end it hides the layer
                // and queues the 2 s hide task, replacing any copy already queued.
                snapLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                snapLayout.setAnimation(null);
                snapLayout.setVisibility(View.GONE);
                handler.removeCallbacks(hideSnapLayerTask);
                handler.postDelayed(hideSnapLayerTask, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        controlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video area toggles the control bar. Showing it this way also
                // schedules the 10 s auto-hide.
                if (View.INVISIBLE == controlBar.getVisibility()) {
                    showControlsTemporarily();
                } else {
                    hideControls();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers during one drag whether the video was playing, so that playback is resumed
            // only in that case.
            public boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    LogUtils.d(TAG, "OnPregress changed:" + progress + ", fromUser:" + fromUser);
                    // The reverse of updateProgressBar: progress 25 on an 80000 ms video seeks to
                    // 0.25*80000 = 20000 ms.
                    int position = (int) (((seekBar.getProgress() / 100f) * duration));
                    videoView.seekTo(position);
                    updateTimeText();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showControls();
                // Set before pausing, so ticks stop moving the thumb while the user is dragging
                // it.
                seeking = true;
                if (videoView.isPlaying()) {
                    wasPlaying = true;
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.map_play_icon);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showControlsTemporarily();
                seeking = false;
                // Seeks once more to the final thumb position on release, then resumes playback
                // only if it was playing when the drag began.
                int position = (int) (((seekBar.getProgress() / 100f) * duration));
                videoView.seekTo(position);
                updateTimeText();
                if (wasPlaying) {
                    wasPlaying = false;
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.map_stop_icon);
                }

            }
        });

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // duration is the divisor for both progress and seeking. A reported 0 becomes -1,
                // so neither calculation divides by zero.
                duration = iMediaPlayer.getDuration();
                if (duration == 0) {
                    duration = -1;
                }
                String time = TimaUtil.longToVideoTime(duration);
                totalTimeView.setText(time);
                videoView.start();
                playPauseButton.setImageResource(R.drawable.map_stop_icon);
                showControlsTemporarily();
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                playPauseButton.setImageResource(R.drawable.map_play_icon);
                showControls();
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Only a toast is shown; the controls and the play button image are left as they
                // are.
                Toast.makeText(PlayVideoWithMapActivity.this, "播放遇到错误！", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        mapView = (MapView) findViewById(R.id.map_view);
        // The map view receives onCreate with the saved state before getMap is called. Resume,
        // pause and destroy are forwarded in the lifecycle methods below.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        aMap.setMapType(AMap.MAP_TYPE_NORMAL); //矢量地图模式

        aMap.getUiSettings().setZoomControlsEnabled(false); // 缩放控制

        applyMapStyle();

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.parseColor("#FF9539"));
        polylineOptions.width(20.0f);

        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

        final BitmapDescriptor eventIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_event);
        Poi last = null;
        // Inactive points reuse the position of the last active point, so the line and the bounds
        // include only positions of active points. Inactive points that come before any active one
        // are drawn as they are.
        for (Poi item : pois) {
            // 无效点沿用上一个有效点
            Poi poi;
            if (item.active) {
                poi = item;
                last = item;
            } else if (last != null) {
                // Clearing the reused point's event flag stops a run of inactive points from
                // adding repeat event pins at the same spot. The pin already added for that point
                // stays on the map.
                last.event = false;
                poi = last;
            } else {
                poi = item;
            }
            LatLng location = toLatLng(poi);
            boundsBuilder.include(location);
            polylineOptions.add(location);

            // Event points get a pin anchored at its bottom center, with a snippet that lists
            // position, heading, speed and time.
            if (poi.event) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(eventIcon);
                markerOptions.anchor(0.5F, 1.0F);
                markerOptions.position(location);
                markerOptions.setFlat(true);
                markerOptions.title("详细信息").snippet("经度：" + poi.longitude + "\n" +
                        "维度：" + poi.latitude + "\n" + "角度：" + poi.angle + "\n" + "速度：" +
                        poi.speed + "km/h" + "\n" + "时间：" + poi.date);
                aMap.addMarker(markerOptions);
            }

        }

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker is kept so that a later tap on the map can close its info window. A
                // tap on a marker only toggles that window.
                selectedMarker = marker;
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }
                return true;
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker = null;
                }
            }
        });

        aMap.addPolyline(polylineOptions);

        // Start and end markers are added after the polyline. pois is known to be non-empty at
        // this point.
        addStartEndMarkers();

        routeBounds = boundsBuilder.build();

        // Fits the whole route on screen with 50 px of padding, the same view that clickMapReset
        // restores.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(routeBounds, 50);

        aMap.moveCamera(cameraUpdate);

        VideoUtil.setupMediaCodec(videoView, videoUrl);
        // Loading starts here. Playback begins in the onPrepared listener once the player is
        // ready.
        videoView.setVideoPath(videoUrl);

        LogUtils.d(TAG, "Playing URL:" + videoUrl);
    }

    /**
     * The marker whose info window a tap last toggled. A tap on the map clears it after hiding its
     * window.
     */
    private Marker selectedMarker;

    /**
     * Places centered start and stop icons on the first and last points; with a single point, both
     * land on the same spot. Unlike the route loop, inactive end points are used as they are.
     */
    private void addStartEndMarkers() {
        final Poi firstPoi = pois.get(0);
        MarkerOptions startMarkerOption = new MarkerOptions();
        startMarkerOption.position(toLatLng(firstPoi));
        startMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start));

        startMarkerOption.anchor(0.5f, 0.5f);
        startMarkerOption.setFlat(true);
        aMap.addMarker(startMarkerOption);

        final Poi lastPoi = pois.get(pois.size() - 1);
        MarkerOptions stopMarkerOption = new MarkerOptions();
        stopMarkerOption.position(toLatLng(lastPoi));
        stopMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_stop));
        stopMarkerOption.anchor(0.5f, 0.5f);
        stopMarkerOption.setFlat(true);
        aMap.addMarker(stopMarkerOption);
    }

    /**
     * 按钮“返回”,返回上一页
     */
    @Override
    public void onBackPressed() {
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(false);
        }
        // Returns the delete outcome and the item name to the caller. This is also the exit path
        // that DeleteProgressListener uses after a successful delete.
        Intent intent = new Intent();
        intent.putExtra("DELETED", deleted);
        intent.putExtra("NEED_REFRESH", deleted);
        intent.putExtra("LAST_NAME", mediaItem.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Closes the message dialog, stops and releases the player, and forwards destroy to the
        // map. The null checks cover an onCreate that finished early.
        super.onDestroy();
        dismissMsgDialog();
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * 退到后台时
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Only pauses, and only sets the flag, when the video was actually playing, so onResume
        // never starts a video the user had paused.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            wasPlayingBeforePause = true;
        }
        if (mapView != null) {
            mapView.onPause ();
        }
        // Stops the tick loop; onResume restarts it with a single message.
        handler.removeMessages(MSG_TICK);
        if (pausedByHome != null) {
            pausedByHome.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (wasPlayingBeforePause) {
            if (videoView != null) {
                videoView.start();
            }
            wasPlayingBeforePause = false;
        }
        if (mapView != null) {
            mapView.onResume ();
        }
        // onCreate does not post a tick, so this call is what starts progress and marker updates,
        // both the first time and after every pause.
        handler.sendEmptyMessage(MSG_TICK);
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(true);
        }
    }

    /**
     * Builds a SmoothMoveMarker path from the points, skipping each point that same() reports
     * equal to the last kept one. It then runs the car icon along that path with a total duration
     * of 5.
     */
    private void animateRoute() {
        Poi first = null;

        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (Poi poi : pois) {
            if (!poi.same(first)) {
                LatLng location = toLatLng(poi);
                latLngs.add(location);
                first = poi;
            } else {
                LogUtils.d(TAG, "Same!");
            }
        }

        final SmoothMoveMarker smoothMarker = new SmoothMoveMarker(aMap);
        // 设置滑动的图标
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos));

        // 设置滑动的轨迹坐标点
        smoothMarker.setPoints(latLngs);
        // 设置滑动的总时间
        smoothMarker.setTotalDuration(5);
        // 设置滑动监听
        smoothMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(final double distance) {
                LogUtils.d(TAG, "esc distance:" + distance);

            }
        });
        smoothMarker.startSmoothMove();
    }

    /**
     * Reads an asset in a single read into a buffer sized by available(). Any IOException returns
     * an empty array, which callers treat as a missing asset.
     */
    private byte[] readAssetBytes(String fileName) {
        try {
            InputStream is = getResources().getAssets().open(fileName);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Deletes the share cache folder with everything in it and creates it again empty. An
     * IOException is only logged.
     */
    private void recreateShareDir() {
        try {
            File file = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR);
            FileUtils.deleteDirectory(file);// 递归删除
            FileUtils.forceMkdir(file); // 创建文件夹
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
