/*
 * Plays back a stored trip trace on an AMap map view by moving a position marker along the
 * recorded points on a Handler timer. The intent supplies an array of trace ids and a starting
 * index. loadTrace reads the trace and its locations from TraceDBKit, draws the route, places
 * start and stop markers, fits the camera to the route and starts playback. Playback state is
 * shared through locIndex, playRunnable and the seek bar: each tick shows one point, advances
 * locIndex and reschedules itself, while seeking and the previous, next and speed buttons stop or
 * restart the timer. Sharing writes a GPX file on a background thread and hands it to TraceKit.
 */
package com.quarero.carnet.m.main.app.main;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.rename.GpxExporter;
import com.quarero.carnet.m.main.app.main.rename.MapGestureListener;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.trace.TraceKit;
import com.quarero.trace.core.Trace;
import com.quarero.trace.core.TraceDBKit;
import com.quarero.trace.core.TraceLoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class TracePlayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private MapView mapView;
    private AMap aMap;
    private MarkerOptions startMarkerOptions;
    private Marker startMarker;
    private MarkerOptions stopMarkerOptions;
    private Marker stopMarker;
    private MarkerOptions positionMarkerOptions;
    private Marker positionMarker;
    private Polyline routePolyline;
    private Handler handler;
    /**
     * Delay between playback ticks, recomputed by updateSpeedRate as 1000 / speedRate.
     */
    private long playIntervalMs = 1000;
    /**
     * Non-null exactly while a tick is scheduled; isPlaying relies on this and stopPlayback clears
     * it.
     */
    private Runnable playRunnable;

    private Trace trace;
    private List<TraceLoc> traceLocs;
    /**
     * Index of the next location to show in traceLocs; after each tick it equals the seek bar
     * progress.
     */
    private int locIndex = 0;
    /**
     * Playback multiplier, cycled through 1, 2, 4, 8 and 16 and persisted in the activity
     * preferences under "speedRate".
     */
    private int speedRate = 1;
    /**
     * When true, showLocation recenters the camera on each point; scrolling the map or showing the
     * overview clears it.
     */
    private boolean followCamera;

    private SeekBar seekBar;
    private View infoPanel;
    private ImageButton mapInfoButton;
    private TextView speedRateText;
    private TextView distanceText, durationText, avgSpeedText, startAddressText, stopAddressText, speedNowText;
    private TextView timeLandscapeText, timeText, dateText;
    private ImageButton switchButton;

    /**
     * Ids passed in by the caller; traceIndex selects the current one, and nextTraceId and
     * previousTraceId never leave it out of range.
     */
    private long[] traceIds;
    private int traceIndex;
    /**
     * Bounds of every point of the loaded trace, used by showTraceOverview to fit the camera.
     */
    private LatLngBounds traceBounds;

    private TimaLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_play, -1);
        // Both extras are required; if either is missing the activity finishes before any view
        // lookup, so later methods can assume traceIds is non-null.
        traceIndex = getIntent().getIntExtra("idx", -1);
        traceIds = getIntent().getLongArrayExtra("traces");
        if (traceIndex == -1 || traceIds == null) {
            Toast.makeText(this, "无效的轨迹记录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mapView = findViewById(R.id.map_view);
        // MapView needs its lifecycle forwarded, and onCreate must run before getMap returns a
        // usable map.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        if(aMap == null) {
            Toast.makeText(this, "初始化地图失败，请重启程序！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Created on the main thread, so playback ticks run on the UI thread and may touch views
        // and the map.
        handler = new Handler();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setMyLocationEnabled(false);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        applyMapStyle();
        // Dragging the map leaves follow mode so the next tick doesn't pull the camera back; a
        // long press refits the camera to the whole route.
        aMap.setAMapGestureListener(new MapGestureListener() {
            @Override
            public void onScroll(float distanceX, float distanceY) {
                followCamera = false;
            }

            @Override
            public void onLongPress(float x, float y) {
                showTraceOverview();
            }
        });

        mapInfoButton = (ImageButton) findViewById(R.id.map_info_button);
        infoPanel = findViewById(R.id.trace_info_panel);
        switchButton = (ImageButton) findViewById(R.id.trace_switch);
        speedRateText = (TextView) findViewById(R.id.speed_playback);
        // Restores the speed before the first load so playIntervalMs is already correct when
        // loadTrace starts playback.
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        speedRate = sp.getInt("speedRate", 1);
        updateSpeedRate();

        seekBar = (SeekBar) findViewById(R.id.trace_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Zero until a trace loads; loadTrace sets it to the point count.
        seekBar.setMax(0);

        distanceText = (TextView) findViewById(R.id.trace_info_distance);
        durationText = (TextView) findViewById(R.id.trace_info_duration);
        avgSpeedText = (TextView) findViewById(R.id.trace_info_speed);
        speedNowText = (TextView) findViewById(R.id.trace_info_speed_now);
        timeText = (TextView) findViewById(R.id.trace_info_time);
        dateText = (TextView) findViewById(R.id.trace_info_date);
        startAddressText = (TextView) findViewById(R.id.trace_info_start);
        stopAddressText = (TextView) findViewById(R.id.trace_info_stop);
        timeLandscapeText = (TextView) findViewById(R.id.trace_info_time_landscape);
        // Runs last because loadTrace writes into the text views and switch button looked up
        // above.
        loadTrace(getCurrentTraceId());
    }

    private void updateTraceInfo() {
        if(trace != null) {
            distanceText.setText(TimaUtil.toReadableDiatance(trace.distance));
            // Negative durations are shown as zero.
            durationText.setText(TimaUtil.longToTraceTime(trace.duration < 0 ? 0 : trace.duration));
            avgSpeedText.setText(TimaUtil.toReadableSpeed(trace.speed));
            startAddressText.setText(TextUtils.isEmpty(trace.sAddress) ? "-" : trace.sAddress);
            stopAddressText.setText(TextUtils.isEmpty(trace.eAddress) ? "-" : trace.eAddress);
            timeLandscapeText.setText("起止时间  " + TimaUtil.toReadableTime(trace.startTime) + " - " + TimaUtil.toReadableTime(trace.stopTime));
        }
        else {
            clearTraceInfo();
        }
    }

    private void clearTraceInfo() {
        distanceText.setText("-Km");
        durationText.setText("-");
        avgSpeedText.setText("-Km/h");
        startAddressText.setText("-");
        stopAddressText.setText("-");
        timeLandscapeText.setText("起止时间  -");
        speedNowText.setText("-Km/h");
        timeText.setText("-");
        dateText.setText("-");
    }


    /**
     * Returns -1 for an out-of-range index, which loadTrace treats as an invalid id.
     */
    private long getCurrentTraceId() {
        return traceIndex >= 0 && traceIndex < traceIds.length ? traceIds[traceIndex] : -1;
    }

    /**
     * At the end the increment is undone so traceIndex stays on the last entry; e.g. with 3 ids,
     * index 2 becomes 3, is reset to 2, and -1 is returned.
     */
    private long nextTraceId() {
        traceIndex++;
        if(traceIndex >= traceIds.length) {
            traceIndex--;
            return -1;
        }
        else {
            return traceIds[traceIndex];
        }
    }

    /**
     * Mirrors nextTraceId at the front: from index 0 it stays at 0 and returns -1.
     */
    private long previousTraceId() {
        traceIndex--;
        if(traceIndex < 0) {
            traceIndex++;
            return -1;
        }
        else {
            return traceIds[traceIndex];
        }
    }

    private void loadTrace(long traceId) {
        // Stops the timer and clears the info panel and route before reading anything, so a failed
        // load leaves a stopped screen without the previous route.
        stopPlayback();
        locIndex = 0;
        seekBar.setProgress(0);
        clearTraceInfo();
        if(routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        Log.d("TracePlayActivity", "load Trace:" + traceId);
        if(traceId == -1) {
            Toast.makeText(this, "错误的足迹信息", Toast.LENGTH_SHORT).show();
            return;
        }
        trace = TraceDBKit.selectTrace(traceId);
        traceLocs = TraceDBKit.listLoc(traceId);
        // A trace with no stored points shows a toast and is not drawn or played.
        if(trace == null || traceLocs == null || traceLocs.size() == 0) {
            Toast.makeText(this, "当前足迹无数据", Toast.LENGTH_SHORT).show();
            return;
        }
        updateTraceInfo();
        // Max equals the point count, so progress n means points 0 to n-1 have been shown.
        seekBar.setMax(traceLocs.size());
        PolylineOptions routeOpitons = new PolylineOptions();
        routeOpitons.color(Color.parseColor("#FF9539"));
        routeOpitons.width(16);
        LatLng latLng;

        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        BitmapDescriptorFactory.fromResource(R.drawable.trace_spot);
        // Each point extends both the bounds and the route, in recorded order.
        for (TraceLoc tl : traceLocs) {
            latLng = new LatLng(tl.lat, tl.lng);
            boundsBuilder.include(latLng);
            routeOpitons.add(latLng);
        }
        routePolyline = aMap.addPolyline(routeOpitons);
        traceBounds = boundsBuilder.build();

        updateEndpointMarkers();
        showTraceOverview();
        // The first point appears one interval after loading, not immediately.
        startPlayback();
    }

    private void startPlayback() {
        // Cancels any pending tick so two runnables never run at once; locIndex is kept, so a
        // restart resumes where playback stopped.
        stopPlayback();
        playRunnable = new Runnable() {
            @Override
            public void run() {
                playNextLocation();
            }
        };
        handler.postDelayed(playRunnable, playIntervalMs);
        switchButton.setImageResource(R.drawable.trace_pause_icon);
    }

    private boolean isPlaying() {
        return playRunnable != null;
    }

    /**
     * Also switches the button back to the play icon, so it serves both to pause and to reset.
     */
    private void stopPlayback() {
        handler.removeCallbacks(playRunnable);
        playRunnable = null;
        switchButton.setImageResource(R.drawable.trace_play_icon);
    }

    /**
     * Each tick shows the current point, schedules the next tick with the current interval, then
     * advances; e.g. with 3 points the ticks show 0, 1 and 2 with progress 1, 2 and 3, and the
     * fourth tick takes the else branch.
     */
    private void playNextLocation() {
        if(locIndex < traceLocs.size()) {
            showLocation(traceLocs.get(locIndex));
            handler.postDelayed(playRunnable, playIntervalMs);
            locIndex++;
            seekBar.setProgress(locIndex);
        }
        else {
            // Rewinding to 0 makes the next press of play restart from the first point.
            locIndex = 0;
            stopPlayback();
        }
    }

    private void updateEndpointMarkers() {
        if(traceLocs != null) {
            if(traceLocs.size() > 0) {
                updateStartMarker(traceLocs.get(0));
            }
            // The stop marker needs at least two points, so a one-point trace shows only the start
            // marker.
            if(traceLocs.size() > 1) {
                updateStopMarker(traceLocs.get(traceLocs.size() - 1));
            }
        }
    }

    private void updateStartMarker(TraceLoc loc) {
        LatLng latLng = new LatLng(loc.lat, loc.lng);
        Log.d("TracePlayActivity", "updateStartMarker:" + latLng);
        // The options object and marker are created once and then updated in place, so switching
        // traces moves the existing marker instead of adding another.
        if(startMarkerOptions == null) {
            startMarkerOptions = new MarkerOptions();
            BitmapDescriptor pos = BitmapDescriptorFactory.fromResource(R.drawable.trace_start_icon);
            startMarkerOptions.icon(pos);
            startMarkerOptions.anchor(0.5f, 0.5f);
            startMarkerOptions.setFlat(true);
        }
        startMarkerOptions.position(latLng);
        if(startMarker == null) {
            startMarker = aMap.addMarker(startMarkerOptions);
        }
        else {
            startMarker.setMarkerOptions(startMarkerOptions);
        }
    }

    private void updateStopMarker(TraceLoc loc) {
        LatLng latLng = new LatLng(loc.lat, loc.lng);
        Log.d("TracePlayActivity", "updateStopMarker:" + latLng);
        if(stopMarkerOptions == null) {
            stopMarkerOptions = new MarkerOptions();
            BitmapDescriptor pos = BitmapDescriptorFactory.fromResource(R.drawable.trace_stop_icon);
            stopMarkerOptions.icon(pos);
            stopMarkerOptions.anchor(0.5f, 0.5f);
            stopMarkerOptions.setFlat(true);
        }
        stopMarkerOptions.position(latLng);
        if(stopMarker == null) {
            stopMarker = aMap.addMarker(stopMarkerOptions);
        }
        else {
            stopMarker.setMarkerOptions(stopMarkerOptions);
        }
    }


    private void showLocation(TraceLoc keyLoc) {
        speedNowText.setText(TimaUtil.toReadableSpeed(keyLoc.speed));
        timeText.setText(TimaUtil.getTraceTime(keyLoc.time));
        dateText.setText(TimaUtil.getTraeDate(keyLoc.time));
        LatLng latLng = new LatLng(keyLoc.lat, keyLoc.lng);
        Log.d("TracePlayActivity", "onNewLocation:" + latLng);
        if(positionMarkerOptions == null) {
            positionMarkerOptions = new MarkerOptions();
            BitmapDescriptor pos = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_trace_pos);
            positionMarkerOptions.icon(pos);
            positionMarkerOptions.anchor(0.5f, 0.5f);
            positionMarkerOptions.setFlat(true);
        }
        positionMarkerOptions.position(latLng);
        // The rotation is 360 minus the recorded angle, which reverses its direction; e.g. an
        // angle of 90 gives 270.
        positionMarkerOptions.rotateAngle(360 - keyLoc.angle);

        if(positionMarker == null) {
            positionMarker = aMap.addMarker(positionMarkerOptions);
        }
        else {
            positionMarker.setMarkerOptions(positionMarkerOptions);
        }
        if(followCamera) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Toggles the camera: from follow mode it shows the overview, which clears followCamera;
     * otherwise it enters follow mode.
     */
    public void clickMapReset(View view) {
        if(followCamera) {
            showTraceOverview();
        }
        else {
            followPosition();
        }
    }

    /**
     * Resets tilt and bearing to a flat, north-up view, then centers on the marker if a tick has
     * placed one; before the first tick only the tilt and bearing change.
     */
    private void followPosition() {
        followCamera = true;
        LatLng latLng = null;
        if(positionMarker != null) {
            if(positionMarker.getPosition() != null) {
                latLng = positionMarker.getPosition();
            }
        }
        aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
        aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
        if(latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }


    /**
     * Does nothing until a trace has loaded bounds; the 200 px padding keeps the route clear of
     * the screen edges, and only the bearing change is animated.
     */
    private void showTraceOverview() {
        followCamera = false;
        if(traceBounds != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(traceBounds, 200);
            aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
            aMap.moveCamera(cu);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the panel's layout space, so the map doesn't resize when it
     * is toggled.
     */
    public void clickInfos(View view) {
        if(infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.INVISIBLE);
            mapInfoButton.setImageResource(R.drawable.map_info_on);
        }
        else {
            infoPanel.setVisibility(View.VISIBLE);
            mapInfoButton.setImageResource(R.drawable.map_info_off);
        }
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * The custom style is applied only when both assets read non-empty; otherwise the map keeps
     * its default style.
     */
    private void applyMapStyle() {
        byte[] styleData = readAssetBytes("style.data");
        byte[] styleExtraData = readAssetBytes("style_extra.data");
        if(styleData.length != 0 && styleExtraData.length != 0) {
            CustomMapStyleOptions msop = new CustomMapStyleOptions();
            msop.setEnable(true);
            msop.setStyleData(styleData);
            msop.setStyleExtraData(styleExtraData);
            aMap.setCustomMapStyle(msop);
        }
    }

    /**
     * Returns an empty array rather than null when the asset can't be opened, so callers check the
     * length instead of catching.
     */
    private byte[] readAssetBytes(String name) {
        byte[] data;
        try {
            InputStream is = getResources().getAssets().open(name);
            int length = is.available();
            data = new byte[length];
            is.read(data);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            data = new byte[0];
        }
        return data;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mapView != null) {
            mapView.onPause();
        }
        // Ticks stop while the activity is paused and onResume doesn't restart them, so the user
        // must press play again.
        stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * At the first trace previousTraceId leaves the index unchanged, so only a toast shows and the
     * current trace stays loaded but paused.
     */
    public void clickPrevious(View view) {
        stopPlayback();
        long id = previousTraceId();
        if(id == -1) {
            Toast.makeText(this, "没有更多记录", Toast.LENGTH_SHORT).show();
        }
        else {
            loadTrace(id);
        }
    }

    public void clickSwitchPlay(View view) {
        if(isPlaying()) {
            stopPlayback();
        }
        else {
            startPlayback();
        }
    }

    public void clickNext(View view) {
        stopPlayback();
        long id = nextTraceId();
        if(id == -1) {
            Toast.makeText(this, "没有更多记录", Toast.LENGTH_SHORT).show();
        }
        else {
            loadTrace(id);
        }
    }

    /**
     * Doubles the rate and wraps past 16 back to 1 (16 * 2 = 32 > 16), persists it, recomputes the
     * interval and restarts playback even if it was paused.
     */
    public void clickSwitchSpeed(View view) {
        speedRate *= 2;
        if(speedRate > 16) {
            speedRate = 1;
        }
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        sp.edit().putInt("speedRate", speedRate).apply();
        updateSpeedRate();
        startPlayback();
    }

    private void updateSpeedRate() {
        speedRateText.setText(speedRate + "倍速");
        // Integer division, so 16x gives 62 ms rather than 62.5.
        playIntervalMs = 1000 / speedRate;
    }

    /**
     * Shares only the loaded trace, as a one-element list.
     */
    public void clickShare(View view) {
        if(trace != null) {
            shareTraces(Arrays.asList(trace));
        }
        else {
            Toast.makeText(this, "足迹无效", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * File writing runs off the main thread; the loading dialog is shown before the thread starts
     * and hidden on the UI thread whether or not the export succeeds.
     */
    private void shareTraces(final List<Trace> traces) {
        showLoadingDialog();
        new Thread() {
            @Override
            public void run() {
                try {
                    Trace trace = traces.get(0);
                    String gpxName = GpxExporter.gpxFileName(trace);
                    // Written into the app cache directory under a name derived from the trace, so
                    // a later export of the same trace replaces the file.
                    File file = new File(getCacheDir(), gpxName);
                    GpxExporter.writeGpx(traces, new FileOutputStream(file), trace.name);
                    // The file is handed on only if it exists and is non-empty; otherwise an error
                    // toast is posted.
                    if(file.exists() && file.length() > 0) {
                        TraceKit.shareGPX(TracePlayActivity.this, file);
                    }
                    else {
                        showToast("创建GPX文件失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("创建GPX文件失败：" + e.getMessage());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                    }
                });

            }
        }.start();
    }

    /**
     * Posts the toast to the UI thread so the export thread can report errors.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TracePlayActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags move playback; the setProgress calls made by ticks arrive with fromUser
        // false and are ignored here. Progress equal to the point count shows nothing.
        if(fromUser) {
            locIndex = progress;
            if(locIndex < traceLocs.size()) {
                showLocation(traceLocs.get(locIndex));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the bar pauses playback so the timer doesn't fight the drag, and
        // onStopTrackingTouch leaves it paused.
        stopPlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void showLoadingDialog(){
        // Skipped while finishing; the dialog is created once and reused for later shares.
        if(isFinishing()){
            return;
        }
        if(loadingDialog==null){
            loadingDialog=new TimaLoadingDialog(this,null);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog(){
        // Dismisses only when the dialog is showing and the activity is not finishing.
        if (!isFinishing() && loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
