/*
 * Plays a recorded video next to a map of the route recorded with it, and keeps the map in step
 * with playback. onCreate takes the item and its track points from HotStatus, draws them as a line
 * with start, end and event markers, and starts loading the player. A Handler polls every 500 ms
 * while the screen is not paused. Each poll moves the seek bar, the time text and a direction
 * arrow to the point for the current second. The overflow menu offers edit, save, frame stepping,
 * GIF, delete and share. Some of these first copy the streams into an MP4 in the cache share
 * directory with ffmpeg.
 */
package com.quarero.app.common.dr.medialist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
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
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.popup.MediaListAdapter;
import com.quarero.app.common.dr.medialist.popup.MenuEntry;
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

/**
 * 播放视频与轨迹对照
 */

public class PlayVideoWithMapActivity extends BaseActivity {
    private View timeView;
    private TextView mapTimeLabel;
    private IjkVideoView videoView;
    private MapView mapView;
    private View controlsContainer;
    private View controlBar;
    private SpeedDashboard speedDashboard;
    private CompressDashboard compressDashboard;
    private ImageButton playPauseButton;
    private TextView titleText;
    private TextView currentTimeText;
    private SeekBar seekBar;
    private TextView totalTimeText;

    boolean cancelled;
    /**
     * Set by DeleteFilesListener after a successful delete, and returned to the caller by
     * onBackPressed as both DELETED and NEED_REFRESH.
     */
    boolean deleted;

    /**
     * Assigned to this in onCreate, so that inner classes and DeleteFilesListener can reach the
     * Activity.
     */
    Activity activity;

    /**
     * Playback rates, indexed by speedIndex in step with speedLabels; both arrays must keep the
     * same length and order.
     */
    private static final float[] speeds = {0.5F, 1.0F, 1.25F, 1.5F, 2.0F};
    private static final String []speedLabels = {"0.5倍速", "1倍速", "1.25倍速", "1.5倍速", "2倍速"};
    /**
     * Starts at 1, the 1.0x entry. The speed button cycles it, and the result from the fullscreen
     * player restores it.
     */
    private int speedIndex = 1;
    private TextView speedText;

    private View dashboardIcon;
    private View snapshotIcon;
    private View snapshotFlash;
    private View snapshotPreview;
    private ImageView snapshotImage;
    private Animation fadeOut;
    /**
     * True between onPause and onResume; while it is true, the poll message stops rescheduling
     * itself.
     */
    private boolean paused = false;
    /**
     * True while the user drags the seek bar, so the poll does not overwrite the thumb position or
     * move the arrow.
     */
    private boolean seeking = false;
    /**
     * Starts at 1 so the progress math never divides by zero before onPrepared replaces it.
     */
    private long durationMs = 1;

    MediaItem mediaItem;
    private List<Poi> pois;
    private AMap aMap;
    private CoordinateConverter coordConverter;
    private LatLngBounds traceBounds;
    private boolean fromTrace;
    /**
     * Chooses between the track list aligned to the video start and the one aligned to its stop.
     * It is stored under trace_match_start and flipped by clickRematch.
     */
    private boolean matchStart = true;

    private TimaMsgDialog msgDialog;
    private Dialog popupDialog;
    private String videoUrl;
    private String videoName;
    private boolean isMp4;
    /**
     * The source's base name with an .mp4 extension, used for exported copies.
     */
    private String outputName;

    private Toast toast;
    private Handler handler;
    /**
     * Hides the snapshot thumbnail; the fade-out listener posts it 2 s after the flash ends.
     */
    private Runnable hideBadgeTask = new Runnable() {
        @Override
        public void run() {
            snapshotPreview.setVisibility(View.GONE);
        }
    };

    public PausedByHomeKit homeKeyHandler;
    private ImageView traceMatchIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeKeyHandler = PausedByHomeKit.create(this);
        setContentView(R.layout.activity_play_video_with_map, Color.BLACK);
        activity = this;

        speedText = (TextView) findViewById(R.id.video_speed);
        speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(PlayVideoWithMapActivity.this, "click_multiple_play");
                // Returns without changing the speed when checkVIP reports false.
                if(!UserManage.getInstance().checkVIP(PlayVideoWithMapActivity.this,"multiple_playback")){
                    return;
                }
                if(videoView != null){
                    // Wraps past the last rate back to the first one, so index 4 (2.0x) goes to 0
                    // (0.5x).
                    speedIndex ++;
                    if(speedIndex >= speeds.length){
                        speedIndex = 0;
                    }
                    updateSpeedText();
                }
            }
        });


        Intent intent = getIntent();
        if(intent != null){
            fromTrace = intent.getBooleanExtra("fromTrace", false);
        }

        // Defaults to start alignment when nothing has been stored yet.
        matchStart = SPUtils.getInstance().getBoolean("trace_match_start", true);

        // The item to play comes through HotStatus rather than the intent; without it the screen
        // shows a toast and closes.
        mediaItem = HotStatus.getSwapItem();
        if(mediaItem == null){
            Toast.makeText(this, "无视频信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        List<Poi> poiListStart = HotStatus.getPoisStart();
        List<Poi> poiListStop = HotStatus.getPoisStop();

        // When opened from the trace view, matchStart picks the start-aligned or stop-aligned
        // list; otherwise only the start list is used. If the chosen list is null, pois stays null
        // and the check below closes the screen.
        if(fromTrace){
            if(matchStart){
                if(poiListStart != null){
                    pois = poiListStart;
                }
            }else{
                if(poiListStop != null){
                    pois = poiListStop;
                }
            }
        }else{
            pois = poiListStart;
        }

        if(pois == null){
            Toast.makeText(this, "无轨迹信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Recreates an empty cache/share directory, where exported and shared copies are written.
        clearShareDir();
        traceMatchIcon = (ImageView) findViewById(R.id.trace_match_icon);
        traceMatchIcon.setImageResource(matchStart?R.drawable.trace_match_start:R.drawable.trace_match_stop);
        // The match toggle icon is visible only when both lists exist, because only then is there
        // another alignment to switch to.
        if(poiListStart != null && poiListStop != null){
            traceMatchIcon.setVisibility(View.VISIBLE);
        }else{
            traceMatchIcon.setVisibility(View.INVISIBLE);
        }

        videoUrl = mediaItem.url;
        videoName = mediaItem.name;
        // For example, a url ending in clip.mov gives isMp4 false and outputName clip.mp4.
        isMp4 = FilenameUtils.getExtension(videoUrl).equalsIgnoreCase("mp4");
        outputName = FilenameUtils.getBaseName(videoUrl) + ".mp4";
        // An empty track list falls back to the plain player without a map;
        // overridePendingTransition(0, 0) removes the switch animation.
        if(pois == null || pois.size() == 0){
            Intent intentVideo = new Intent(this, PlayVideoActivity.class);
            intentVideo.putExtra("url", videoUrl);
            intentVideo.putExtra("name", videoName);
            startActivity(intentVideo);
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        coordConverter = new CoordinateConverter(this);
        // Message 1 is the 500 ms playback poll, which reschedules itself. Message 2 hides the
        // controls and is queued 10 s after showControlsAutoHide.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int action = msg.what;
                switch (action) {
                    case 1:
                        // While paused, the chain just stops; onResume sends message 1 again to
                        // restart it.
                        if (!paused) {
                            if (!seeking) {
                                syncProgress();
                                // While dragging, the seek bar and arrow are left alone so the
                                // thumb follows the finger; the time text still updates.
                                updateArrowMarker();
                            }
                            updateTimeLabel();
                            handler.sendEmptyMessageDelayed(1,
                                    500);
                        }
                        break;
                    case 2:
                        if (controlBar.getVisibility() == View.VISIBLE) {
                            hideControls();
                        }
                }
                return false;
            }
        });

        // 播放面板
        timeView = findViewById(R.id.time_view);
        mapTimeLabel = (TextView) findViewById(R.id.map_time_label);

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.enableTextureView();

        controlsContainer = findViewById(R.id.ctl_view);
        controlBar = findViewById(R.id.control_bar);

        speedDashboard = (SpeedDashboard) findViewById(R.id.speed_dashboard);
        compressDashboard = (CompressDashboard) findViewById(R.id.compress_dashboard);
        dashboardIcon = findViewById(R.id.dashboard_icon);

        playPauseButton = (ImageButton) findViewById(R.id.play_pause_button);
        titleText = (TextView) findViewById(R.id.map_title_name);
        titleText.setText(videoName);
        currentTimeText = (TextView) findViewById(R.id.current_time);
        seekBar = (SeekBar) findViewById(R.id.map_video_seekbar);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        snapshotIcon = findViewById(R.id.snapshot_icon);
        snapshotFlash = findViewById(R.id.video_snapshot_flash);
        snapshotPreview = findViewById(R.id.snapshot_preview);
        snapshotImage = (ImageView) findViewById(R.id.sp_thumb_image);
        // The snapshot flash fades from 0.95 to 0 alpha over 800 ms and keeps its final state; its
        // start shows the thumbnail.
        fadeOut = new AlphaAnimation(0.95F, 0.0F);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(800L);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                snapshotPreview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                snapshotFlash.setAnimation(null);
                snapshotFlash.setVisibility(View.GONE);
                handler.removeCallbacks(hideBadgeTask);//防止连按触发多个任务方法
                handler.postDelayed(hideBadgeTask, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        controlsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video area toggles the controls; the check is against INVISIBLE,
                // the state hideControls sets.
                if (View.INVISIBLE == controlBar.getVisibility()) {
                    showControlsAutoHide();
                } else {
                    hideControls();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether playback was running when the drag began, so that only then does
            // release resume it.
            boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    Log.d("VideoMapActivity", "OnPregress changed:" + progress
                            + ", fromUser:" + fromUser);
                    // The seek bar runs from 0 to 100; for example, progress 25 on a 120000 ms
                    // clip seeks to 30000 ms.
                    int seek_pos = (int) (seekBar.getProgress() / 100.0F * durationMs);
                    videoView.seekTo(seek_pos);
                    updateTimeLabel();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showControls();
                seeking = true;
                if (videoView.isPlaying()) {
                    wasPlaying = true;
                    videoView.pause();
                    // The button icon follows the player state: media_video_pause while stopped
                    // and media_video_play while playing, as also in clickPlayPause and
                    // onPrepared.
                    playPauseButton.setImageResource(R.drawable.media_video_pause);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showControlsAutoHide();
                seeking = false;
                // Seeks once more on release to the final thumb position, since the poll was held
                // off while seeking was true.
                int seek_pos = (int) (seekBar.getProgress() / 100.0F * durationMs);
                videoView.seekTo(seek_pos);
                updateTimeLabel();

                if(wasPlaying) {
                    // A video that was already paused before the drag stays paused after the seek.
                    wasPlaying = false;
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.media_video_play);
                }
            }
        });

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Playback starts on its own once prepared. The duration is read here, and a
                // reported 0 is replaced with -1 before the progress math uses it.
                durationMs = mp.getDuration();
                if(durationMs==0){
                    durationMs = -1;
                }
                String durationStr = TimaUtil.longToVideoTime(durationMs);
                totalTimeText.setText(durationStr);
                videoView.start();
                playPauseButton.setImageResource(R.drawable.media_video_play);
                showControlsAutoHide();
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Uses showControls without auto-hide, so the bar stays up once the video ends.
                playPauseButton.setImageResource(R.drawable.media_video_pause);
                showControls();
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what,
                    int extra) {
                Toast.makeText(PlayVideoWithMapActivity.this, "播放遇到错误！", Toast.LENGTH_SHORT)
                        .show();
                // Returning true marks the error as handled once the toast is shown.
                return true;
            }
        });


        // 地图

        mapView = (MapView) findViewById(R.id.map_view);
        // MapView needs the activity lifecycle calls; this onCreate pairs with the onResume,
        // onPause and onDestroy forwarding below.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
        aMap.getUiSettings().setZoomControlsEnabled(false);
        applyMapStyle();

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.parseColor("#FF9539"));
        polylineOptions.width(20);

        LatLngBounds.Builder builder = LatLngBounds.builder();

        BitmapDescriptor eventMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_event_marker_icon);

        // inactive points reuse the last active point's position
        Poi poiEventHelper = null;
        // An inactive point that comes before any active one keeps its own position. A reused
        // active point has its event flag cleared on the shared object, so no duplicate event
        // marker is added. That change stays in pois, which clickFullscreen hands on.
        for (Poi poi : pois) {
            if (poi.active) {
                poiEventHelper = poi;
            }else{
                if(poiEventHelper != null) {
                    poiEventHelper.event = false;
                    poi = poiEventHelper;
                }
            }
            // Every point, reused or not, extends both the bounds and the line, so the line stays
            // unbroken through inactive stretches.
            LatLng latLng = toLatLng(poi);
            builder.include(latLng);
            polylineOptions.add(latLng);

            // Event points get a bottom-anchored marker whose info window lists longitude,
            // latitude, angle, speed and time.
            if(poi.event) {
                MarkerOptions eventMarkerOptions = new MarkerOptions();
                eventMarkerOptions.icon(eventMarkerIcon);
                eventMarkerOptions.anchor(0.5F, 1.0F);
                eventMarkerOptions.position(latLng);
                eventMarkerOptions.setFlat(true);
                eventMarkerOptions.title("详细信息")
                        .snippet("经度：" + poi.longitude +
                                "\n维度：" + poi.latitude +
                                "\n角度：" + poi.angle +
                                "\n速度：" + poi.speed + "km/h" +
                                "\n时间：" + poi.date);
                aMap.addMarker(eventMarkerOptions);
            }
        }

        // A marker tap toggles its info window and remembers the marker, so a tap on empty map can
        // close it; returning true consumes the click.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override public boolean onMarkerClick(Marker marker) {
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
            @Override public void onMapClick(LatLng latLng) {
                if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker = null;
                }
            }
        });


        aMap.addPolyline(polylineOptions);

        addEndMarkers();

        // traceBounds is kept for clickMapReset; 50 is the padding around the track in pixels.
        traceBounds = builder.build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(traceBounds, 50);
        aMap.moveCamera(cameraUpdate);

        VideoUtil.setupMediaCodec(videoView, videoUrl);

        // Loading leads to onPrepared above, which starts playback and sets the duration.
        videoView.setVideoPath(videoUrl);

        Log.d("VideoMapActivity", "Playing URL:" + videoUrl);
    }

    /**
     * Applies speeds[speedIndex] to the player and its label; used after the tap cycle and after
     * returning from fullscreen.
     */
    private void updateSpeedText() {
        if(videoView != null){
            float speed = speeds[speedIndex];
            videoView.setSpeed(speed);
            speedText.setText(speedLabels[speedIndex]);
        }
    }

    /**
     * Places a start flag on the first point and an end flag on the last. pois is never empty
     * here, because an empty list leaves onCreate earlier. With a single point, both flags share
     * one position.
     */
    private void addEndMarkers() {
        Poi poi = pois.get(0);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(toLatLng(poi));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_flag_start));
        markerOptions.anchor(0.5F, 0.5F);
        markerOptions.setFlat(true);
        aMap.addMarker(markerOptions);

        poi = pois.get(pois.size()-1);
        markerOptions = new MarkerOptions();
        markerOptions.position(toLatLng(poi));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_flag_end));
        markerOptions.anchor(0.5F, 0.5F);
        markerOptions.setFlat(true);
        aMap.addMarker(markerOptions);
    }

    /**
     * The custom style is applied only when both asset files were read and are non-empty.
     * readAsset returns an empty array on error, so a missing file leaves the default style.
     */
    private void applyMapStyle() {
        byte []styleData = readAsset("style.data");
        byte []styleExtraData = readAsset("style_extra.data");
        if(styleData.length==0||styleExtraData.length==0){
            return;
        }
        CustomMapStyleOptions options = new CustomMapStyleOptions();
        options.setEnable(true);
        options.setStyleData(styleData);
        options.setStyleExtraData(styleExtraData);
        aMap.setCustomMapStyle(options);
    }

    /**
     * Sizes the buffer from available() and reads the whole asset with one read call. On
     * IOException it logs and returns an empty array.
     */
    private byte[] readAsset(String name) {
        try{
            AssetManager am = getResources().getAssets();
            InputStream is = am.open(name);
            int length = is.available();
            byte []data = new byte[length];
            is.read(data);
            is.close();
            return data;
        }catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private void clearShareDir(){
        try {
            File dir = FileUtils.getFile(new String[]{getCacheDir().getAbsolutePath()+ File.separator +"share"});
            FileUtils.deleteDirectory(dir);
            FileUtils.forceMkdir(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the controls and queues message 2 for 10 s later. showControls first removes any
     * pending message 2, so each call restarts the timer.
     */
    private void showControlsAutoHide(){
        showControls();
        handler.sendEmptyMessageDelayed(2, 10000);
    }

    /**
     * Called on its own, this keeps the controls up with no timeout, since it cancels any pending
     * hide, as during a drag and after completion.
     */
    private void showControls() {
        handler.removeMessages(2);
        controlBar.setVisibility(View.VISIBLE);
        dashboardIcon.setVisibility(View.VISIBLE);
        snapshotIcon.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        handler.removeMessages(2);
        controlBar.setVisibility(View.INVISIBLE);
        dashboardIcon.setVisibility(View.INVISIBLE);
        snapshotIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps the position onto 0 to 100; for example, 45000 ms of a 90000 ms clip gives 50.
     */
    private void syncProgress(){
        int progress = (int) (videoView.getCurrentPosition() * 100.0F/durationMs);
        seekBar.setProgress(progress);
    }

    private void updateTimeLabel() {
        String currentTimeStr = TimaUtil.longToVideoTime(videoView.getCurrentPosition());
        currentTimeText.setText(currentTimeStr);
    }

    /**
     * Created on the first arrow update and then reused; the marker is added once and updated
     * after that.
     */
    MarkerOptions arrowOptions;
    Marker arrowMarker;
    private Marker selectedMarker;
    /**
     * Record which point the arrow last showed and how many polls in a row have landed on it, for
     * moving between points.
     */
    private int lastPoiIndex = -1;
    private int interpolateStep = 1;

    /**
     * Treats the points as one per second of video, so the arrow's index is the playback position
     * in seconds, rounded.
     */
    private void updateArrowMarker() {
        if(pois == null){
            return;
        }
        if(arrowOptions == null){
            arrowOptions = new MarkerOptions();
            BitmapDescriptor arrowIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.map_arrow_b);
            arrowOptions.icon(arrowIcon);
            arrowOptions.anchor(0.5F, 0.5F);
            arrowOptions.setFlat(true);
        }

        int ms = videoView.getCurrentPosition();
        int pos;
        // A position inside the first second maps to index 1, not 0. Otherwise the value is
        // rounded, so 2400 ms gives 2 and 2600 ms gives 3.
        if(ms>0 && ms<1000){
            pos = 1;
        }else{
            pos = Math.round(ms/1000.0F);
        }
        Log.d("VideoMapActivity", "pos:"+pos);
        // Positions past the end of the list, or on an inactive point, leave the arrow and
        // dashboards as they were.
        if(pos>=0 && pos<pois.size()){
            Poi poi = pois.get(pos);
            if(poi.active){
                LatLng latLng;
                float angle, speed;
                // still on the same point while playing: move the arrow towards the next point
                if(lastPoiIndex == pos && pos + 1 < pois.size() && videoView.isPlaying()) {
                    // With polls every 500 ms, the second poll on the same index gives step 1 and
                    // p = 0.5, which puts the arrow halfway to the next point. Later polls clamp p
                    // at 1, which puts it on the next point.
                    interpolateStep++;

                    LatLng curLatLng = toLatLng(poi);
                    Poi nextPoi = pois.get(pos+1);
                    if(!nextPoi.active){
                        // An inactive next point ends this poll without moving the arrow or
                        // recording lastPoiIndex.
                        return;
                    }
                    LatLng nextLatLng = toLatLng(nextPoi);

                    double la = nextLatLng.latitude - curLatLng.latitude;
                    double lo = nextLatLng.longitude - curLatLng.longitude;

                    double p = 0.5f * interpolateStep;
                    if(p >= 1){
                        p = 1;
                    }else if(p <= -1){
                        p = -1;
                    }
                    lo *= p;
                    la *= p;
                    latLng = new LatLng(curLatLng.latitude + la, curLatLng.longitude +lo);

                    // The recorded angle becomes a map rotation of 360 minus it. Between points
                    // the two angles are averaged first, so 80 and 100 give 270.
                    angle = 360 - (poi.angle + nextPoi.angle) * 0.5f;
                    speed = (poi.speed + nextPoi.speed) * 0.5f;
                }else{
                    latLng = toLatLng(poi);
                    angle = 360 - poi.angle;
                    speed = poi.speed;
                    // Resetting the step means the next poll on this same index starts halfway
                    // toward the next point.
                    interpolateStep = 0;
                }
                lastPoiIndex = pos;
                arrowOptions.position(latLng);
                arrowOptions.rotateAngle(angle);
                if (arrowMarker == null) {
                    arrowMarker = aMap.addMarker(arrowOptions);
                }else {
                    // Later updates move this single marker instead of adding new ones.
                    arrowMarker.setMarkerOptions(arrowOptions);
                }
                speedDashboard.setSpeed(speed);
                // The time label and compass always show the current point itself, even while the
                // arrow sits between points.
                mapTimeLabel.setText(poi.date);
                compressDashboard.setAngle(poi.angle);
            }
        }
    }

    /**
     * Stops the poll chain, both by setting paused and by removing any queued message 1, and notes
     * in resumeVideo whether playback has to restart.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if(videoView != null && videoView.isPlaying()){
            videoView.pause();
            resumeVideo =true;
        }
        if(mapView != null){
            mapView.onPause();
        }
        handler.removeMessages(1);
        if(homeKeyHandler!= null) {
            homeKeyHandler.onPause();
        }
    }

    /**
     * True only when onPause had to pause a playing video.
     */
    private boolean resumeVideo = false;
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if(resumeVideo){
            if(videoView != null){
                videoView.start();
            }
            resumeVideo =false;
        }
        if(mapView != null){
            mapView.onResume();
        }
        handler.sendEmptyMessage(1);
        if(homeKeyHandler!= null) {
            homeKeyHandler.setNextHomeEvent(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open save-result dialog, then stops and releases the player and forwards
        // destroy to the map.
        super.onDestroy();
        dismissMsgDialog();
        if(videoView != null){
            videoView.stopPlayback();
            videoView.release(true);
        }
        if(mapView != null){
            mapView.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        if(homeKeyHandler!= null) {
            homeKeyHandler.setNextHomeEvent(false);
        }
        Intent intent = new Intent();
        intent.putExtra("DELETED", deleted);
        intent.putExtra("NEED_REFRESH", deleted);
        intent.putExtra("LAST_NAME", mediaItem.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    public void clickDashboard(View view) {
        if(isDashboardShown()) {
            hideDashboards();
        }else{
            showDashboards();
        }
    }

    public void clickSnapshot(View view) {
        // The flash animation starts at once on the UI thread while capture and saving run on a
        // worker thread.
        takeScreenshot();
        snapshotFlash.setVisibility(View.VISIBLE);
        snapshotFlash.startAnimation(fadeOut);
    }

    /**
     * The frame is captured off the UI thread and the thumbnail is set on the UI thread. A null
     * snapshot still reaches saveScreenshot, where the compress call throws and is reported as a
     * failure.
     */
    private void takeScreenshot(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap snapshot = videoView.getScreenshot();
                if(snapshot != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            snapshotImage.setImageBitmap(snapshot);
                        }
                    });
                }
                saveScreenshot(snapshot);
            }
        }).start();
    }

    /**
     * Writes a PNG named with a yyyyMMddHHmmss timestamp under the public DCIM Images folder and
     * registers it with the media store. It runs on the worker thread, so all results go through
     * showToast.
     */
    private void saveScreenshot(Bitmap bitmap){
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            String timeText = timeFormat.format(new Date(System.currentTimeMillis()));
            String outputFileName = "Tima_" + timeText + ".png";
            File file = FileUtils.getFile(new String[]{
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            .toString() + "/TimaStar/Images/" + outputFileName});
            FileUtils.forceMkdirParent(file);
            FileOutputStream fos = new FileOutputStream(file);
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if(success){
                MediaUtils.updateMediaStorage(this, file);
                showToast("截图已保存至手机相册");
            }else{
                showToast("截图保存失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("截图保存失败");
        }
    }


    private void showDashboards() {
        speedDashboard.setVisibility(View.VISIBLE);
        compressDashboard.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the speed dashboard's visibility is checked; the compass is always shown and hidden
     * together with it.
     */
    private boolean isDashboardShown(){
        return speedDashboard.getVisibility() == View.VISIBLE;
    }

    private void hideDashboards() {
        speedDashboard.setVisibility(View.INVISIBLE);
        compressDashboard.setVisibility(View.INVISIBLE);
        timeView.setVisibility(View.INVISIBLE);
    }

    public void clickPlayPause(View view) {
        ImageView playPauseButton = (ImageView) view;
        if(videoView.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.media_video_pause);
            videoView.pause();
        }else{
            playPauseButton.setImageResource(R.drawable.media_video_play);
            videoView.start();
        }
        showControlsAutoHide();
    }

    /**
     * Hands the position, dashboard state and speed index to the landscape player and passes the
     * track list through HotStatus; request code 100 is matched in onActivityResult.
     */
    public void clickFullscreen(View view) {
        Intent intent = new Intent(this, PlayVideoLandActivity.class);
        intent.putExtra("url", videoUrl);
        intent.putExtra("pos", videoView.getCurrentPosition());
        intent.putExtra("dash",isDashboardShown());
        intent.putExtra("speedIdx", speedIndex);
        HotStatus.setPoisLand(pois);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 100:
                // Restores the state the landscape player reported. Dashboards default to shown, a
                // position of -1 means no seek, and the speed defaults to index 1.
                boolean dash = data.getBooleanExtra("dash", true);
                if(dash){
                    showDashboards();
                }else{
                    hideDashboards();
                }
                int pos = data.getIntExtra("pos",-1);
                if(pos != -1){
                    videoView.seekTo(pos);
                    showControlsAutoHide();
                }
                speedIndex = data.getIntExtra("speedIdx", 1);
                updateSpeedText();
                break;
        }
    }

    /**
     * Animates the bearing back to north, then jumps to the track bounds with the same 50 px
     * padding as onCreate.
     */
    public void clickMapReset(View view) {
        if(traceBounds!=null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(traceBounds, 50);
            aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
            aMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Flips the alignment value read when the dialog opened. recreate() then runs onCreate again,
     * so the other track list and icon are loaded.
     */
    public void clickRematch(View view) {
        final boolean current = SPUtils.getInstance().getBoolean("trace_match_start", true);
        new TimaMsgDialog.Builder(this)
                .setMsg("如果您的轨迹与视频画面不匹配，请尝试点击校准按钮")
                .setPositiveButton("校准", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isStart = !current;
                        SPUtils.getInstance().put("trace_match_start", isStart);
                        showToast(isStart ? "足迹匹配视频 开始时间" : "足迹匹配视频 结束时间");
                        PlayVideoWithMapActivity.this.recreate();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Any exception while building or showing the menu is only logged.
     */
    public void clickMore(View view) {
        try{
            showPopupMenu(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes any open menu first. The dialog window starts not focusable and copies the activity's
     * system UI visibility, and focus is allowed again only after show().
     */
    private void showPopupMenu(View anchorView){
        dismissPopupMenu();
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(R.layout.popup_view, null);
        ListView listView = (ListView) content.findViewById(R.id.popup_list);
        listView.setAdapter(new MediaListAdapter(buildMenuItems()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopupMenu();
                // Cases 0 to 5 match the numbers given to the entries in buildMenuItems.
                int menuId = (int) id;
                switch (menuId) {
                    case 0:
                        editVideo();
                        break;
                    case 1:
                        saveToAlbum();
                        break;
                    case 2:
                        MobclickAgent.onEvent(PlayVideoWithMapActivity.this, "click_step_forward");
                        if (UserManage.getInstance().checkVIP(PlayVideoWithMapActivity.this, "frame_play")) {
                            openFrameStepping();
                        }
                        break;
                    case 3:
                        MobclickAgent.onEvent(PlayVideoWithMapActivity.this, "click_video_to_gif");
                        if (UserManage.getInstance().checkVIP(PlayVideoWithMapActivity.this, "video_to_gif")) {
                            openGifConverter();
                        }
                        break;
                    case 4:
                        confirmDelete();
                        break;
                    case 5:
                        shareVideo();
                        break;
                }
            }
        });
        popupDialog = new Dialog(this);
        popupDialog.setContentView(content);
        Window window = popupDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility());

        // Anchored at the top right. For example, a 48 by 48 px anchor at density 2 gives x = 24 +
        // 20 = 44 px, y = 48 + 20 = 68 px, and a width of 292 px.
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        int x = anchorView.getWidth();
        int y = anchorView.getHeight();
        wlp.x = x / 2 + dpToPx(10);
        wlp.y = y + dpToPx(10);
        wlp.width = dpToPx(146);
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_background));
        popupDialog.show();
        popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private synchronized void dismissPopupMenu() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    /**
     * Opens an activity by explicit package and class name. Edit mode passes the video to the
     * editor with sharing shown; otherwise the frame viewer gets it. FLAG_ACTIVITY_NEW_TASK starts
     * it in a new task.
     */
    private void openSnsVideo(String url, boolean edit){
        Intent intent = new Intent();
        if(edit){
            intent.setClassName("com.quarero.app.main.sns",
                    "com.quarero.app.main.sns.activity.VideoEditorActivity");
            intent.putExtra("DIRECT_SHARE_VIDEO", url);
            intent.putExtra("DISPLAY_TO_SHARE", true);
        }else{
            intent.setClassName("com.quarero.app.main.sns",
                    "com.quarero.app.main.sns.activity.VideoFrameActivity");
            intent.putExtra("CHECK_FRAME_VIDEO", url);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void editVideo() {
        MobclickAgent.onEvent(this, "click_edit");
        openSnsVideo(videoUrl, true);
    }

    /**
     * A false success always comes with a null url.
     */
    interface ResultCallback{
        void onResult(boolean success, String url);
    }

    /**
     * Deletes any earlier temp_cache.mp4 in cache/share, then has ffmpeg write a new one. The
     * loading dialog spans onStart to onFinish, and the callback gets the temp path only on
     * success.
     */
    private void exportVideo(final ResultCallback callback){
        final String tempVideoUrl = getCacheDir().getAbsolutePath()
                + File.separator + "share/" + "temp_cache.mp4";
        File tempVideoFile = FileUtils.getFile(new String[]{tempVideoUrl});
        FileUtils.deleteQuietly(tempVideoFile);

        runFfmpeg(videoUrl, tempVideoUrl, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                Log.d("VideoMapActivity", "SUCCESS with output : "+s);
                callback.onResult(false, null);
            }

            @Override
            public void onSuccess(String s) {
                Log.d("VideoMapActivity", "SUCCESS with output : "+s);
                callback.onResult(true, tempVideoUrl);
            }

            @Override
            public void onProgress(String s) {
                Log.d("VideoMapActivity", "onProgress ffmpeg:" + s);
            }

            @Override
            public void onStart() {
                Log.d("VideoMapActivity", "onStart");
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                Log.d("VideoMapActivity", "onFinish");
                hideLoadingDialog();
            }
        });
    }

    /**
     * Copies the video stream unchanged. Audio is re-encoded to AAC only when the field videoUrl
     * ends in .mov and is copied otherwise; -y overwrites the output. Every caller passes that
     * same field as the input.
     */
    private void runFfmpeg(String videoUrl, String outputUrl, ExecuteBinaryResponseHandler handler){
        FFMpegKit.execute(new String[]{"-i", videoUrl, "-vcodec", "copy", "-acodec",
                FilenameUtils.getExtension(this.videoUrl).equalsIgnoreCase("mov") ? "aac" : "copy",
                outputUrl, "-y"}, handler);
    }

    /**
     * Always exports first, even for MP4 sources. The temp file is then copied as outputName into
     * the public DCIM Videos folder, the media scanner is asked to index it, and a dialog shows
     * the path.
     */
    private void saveToAlbum() {
        exportVideo(new ResultCallback() {
            @Override
            public void onResult(boolean success, String url) {
                if(success) {
                    try{
                        File output = FileUtils.getFile(new String[]{url});
                        File dest = FileUtils.getFile(new String[]{
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                        .toString() + "/TimaStar/Videos/" + outputName});
                        FileUtils.copyFile(output, dest);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
                        showMsgDialog("视频已保存到手机相册：\n" + dest.getAbsolutePath());
                    }catch (IOException e){
                        e.printStackTrace();
                        showToast("处理视频异常");
                    }
                }else{
                    showToast("处理视频异常");
                }
            }
        });
    }

    private void dismissMsgDialog(){
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    /**
     * Only one message dialog is kept; showing a new one closes the previous one first.
     */
    private void showMsgDialog(String msg){
        dismissMsgDialog();
        msgDialog = new TimaMsgDialog.Builder(this)
                .setMsg(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * MP4 sources open directly; other formats are exported first, and the frame viewer gets the
     * temp copy.
     */
    private void openFrameStepping() {
        if (!isMp4) {
            exportVideo(new ResultCallback() {
                @Override
                public void onResult(boolean success, String url) {
                    if(success) {
                        openSnsVideo(url, false);
                    }else{
                        showToast("处理视频异常");
                    }
                }
            });
        }else{
            openSnsVideo(videoUrl, false);
        }
    }

    /**
     * Always passes the original url without exporting, whatever the format.
     */
    private void openGifConverter(){
        Intent intent = new Intent();
        intent.setClassName("com.quarero.app.main.sns",
                "com.quarero.app.main.sns.activity.VideoToGIFActivity");
        intent.putExtra("VIDEO_URL", videoUrl);
        startActivity(intent);
    }

    /**
     * Wraps the file in a content URI from the app's FileProvider, whose configured paths must
     * cover the file, and grants read access to the chosen target.
     */
    private void shareFile(File file) {
        Uri imageUri = FileProvider.getUriForFile(activity, "com.quarero.carnet.m.main", file);
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        Intent shareIntent = builder
                .setType("video/*")
                .setStream(imageUri)
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    /**
     * Non-MP4 sources are exported, then copied into cache/share as outputName so the shared file
     * has an .mp4 name; a failed copy is only logged. MP4 sources are shared from where they are.
     */
    private void shareVideo() {
        MobclickAgent.onEvent(this, "share_tachograph_video");
        if (!isMp4) {
            exportVideo(new ResultCallback() {
                @Override
                public void onResult(boolean success, String url) {
                    if(success) {
                        try{
                            File cacheFile = FileUtils.getFile(new String[]{
                                    getCacheDir().getAbsolutePath()
                                            + File.separator + "share" + File.separator + outputName});
                            FileUtils.copyFile(FileUtils.getFile(new String[]{url}), cacheFile);
                            shareFile(cacheFile);
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }else{
                        showToast("处理视频异常");
                    }
                }
            });
        } else {
            shareFile(new File(videoUrl));
        }
    }

    /**
     * Pauses playback and starts deleting just this item. DeleteFilesListener gets this activity
     * and its handler and drives the progress dialog, the result toasts and closing the screen.
     */
    private void deleteVideo() {
        if(videoView.isPlaying()){
            videoView.pause();
        }
        List<MediaItem> list = new ArrayList<>();
        list.add(mediaItem);
        cancelled = false;
        MediaDataAccess.getInstance().deleteFiles(0,true, list, new DeleteFilesListener(this, handler));
    }

    private void confirmDelete() {
        if (this.mediaItem == null) {
            return;
        }
        MobclickAgent.onEvent(this, "click_player_delete");
        new TimaMsgDialog.Builder(this).setMsg("从手机删除视频")
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.label_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideo();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Delete is listed only when HotStatus.hasDelete() allows it. The numbers given to the entries
     * are the ones the menu click switch tests.
     */
    private List<MenuEntry> buildMenuItems(){
        List<MenuEntry> list = new ArrayList<>();
        list.add(new MenuEntry(0, "编辑"));
        list.add(new MenuEntry(1, "保存至手机"));
        list.add(new MenuEntry(2, "逐帧播放"));
        list.add(new MenuEntry(3, "视频转GIF"));
        if (HotStatus.hasDelete()) {
            list.add(new MenuEntry(4, "删除"));
        }
        list.add(new MenuEntry(5, "分享"));
        return list;
    }

    /**
     * Rounds to the nearest pixel; 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28.
     */
    private int dpToPx(int dp){
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Callable from any thread: it posts to the UI thread and cancels the previous toast, so a new
     * message replaces the old one instead of waiting behind it.
     */
    final void showToast(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Points from the trace view are used as stored. All others are treated as GPS coordinates and
     * converted into the map's coordinate system.
     */
    private LatLng toLatLng(Poi poi){
        LatLng latLng = new LatLng(poi.latitude, poi.longitude);
        if(!fromTrace && coordConverter != null) {
            latLng = coordConverter.from(CoordinateConverter.CoordType.GPS).coord(latLng).convert();
        }
        return latLng;
    }
}
