/*
 * Exercises the footprint recorder under Robolectric, feeding GPS positions through the shadow
 * LocationManager. startRecording opens the trace screen from the main screen, switches recording
 * on and runs TraceService by hand; drive then delivers positions with rising timestamps. Results
 * are read through TraceKit for the live recording and TraceDBKit for saved traces. The list, play
 * and settings screens are built from the intents their parents queued.
 */
package com.quarero.carnet.m.main.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.rename.GpxExporter;
import com.quarero.carnet.m.main.util.TraceService;
import com.quarero.trace.TraceKit;
import com.quarero.trace.core.TraceDBKit;
import com.quarero.trace.core.TraceLoc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Scanner;

/** The footprint from the mine tab: record, name, list, export as GPX, play and delete. */
@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager locations;
    /**
     * Timestamp in milliseconds for the next position. drive and the direct inserts add 60 000
     * before each use, so times rise by a minute per point within a test.
     */
    private long time = 1_700_000_000_000L;

    @Before
    public void gpsOn() throws Exception {
        MainKit.freshFileProvider();
        // Fine location is granted so recording can listen to GPS, and storage is granted for
        // writing the export. The GPS provider is also enabled on the shadow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A recording is the app's one static state: a test leaves none behind. */
    @After
    public void stopRecording() {
        TraceKit.unWatchLocation();
        TraceKit.stopLine();
    }

    /** The phone's GPS reports a fix this many metres north of the start, a minute after the last. */
    private void drive(double metresNorth) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Divides metres by 111 320 metres per degree of latitude, so drive(250) adds about
        // 0.002246 degrees to 31.2304. The longitude stays fixed, so all distance runs north.
        fix.setLatitude(31.2304 + metresNorth / 111_320.0);
        fix.setLongitude(121.4737);
        fix.setAccuracy(10);
        fix.setSpeed(10);
        fix.setTime(time += 60_000);
        // Idling the main looper for three seconds first advances the Robolectric clock, so each
        // position's elapsed-realtime stamp is later than the one before.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the trace screen as the mine tab does and starts recording with the trace service. */
    private Activity startRecording() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainKit.tap(main, "足迹");
        Activity trace = Robolectric.buildActivity(TraceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        trace.findViewById(R.id.trace_switch).performClick();
        // The switch click only requests the service. Robolectric records started services without
        // running them, so the intent is taken from the application's shadow, and the service is
        // created and given a start command here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TraceService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(TraceService.class, service).create().startCommand(0, 1);
        return trace;
    }

    @Test
    public void aFootprintIsRecordedNamedListedExportedAndDeleted() throws Exception {
        Activity trace = startRecording();
        drive(0);
        drive(100);
        drive(250);
        assertTrue(TraceKit.online());
        // Positions at 0, 100 and 250 m give legs of 100 and 150 m, so the live distance must be
        // 250 within 1 m.
        assertEquals(250, TraceKit.trace().distance, 1);

        // A second click on the switch ends recording through the rename dialog. Saving that
        // dialog takes TraceKit offline and stores the name with all three points.
        trace.findViewById(R.id.trace_switch).performClick();
        ((EditText) MainKit.dialog().findViewById(R.id.rename_trace_et)).setText("上班路上");
        MainKit.tapInDialog("保存");
        assertFalse(TraceKit.online());
        assertEquals("上班路上", TraceDBKit.listTrace().get(0).name);
        assertEquals(3, TraceDBKit.listLoc(TraceDBKit.listTrace().get(0).id).size());

        MainKit.tap(trace, "足迹列表");
        Activity list = Robolectric.buildActivity(TraceListActivity.class, shadowOf(trace).getNextStartedActivity()).setup().get();
        ListView traces = list.findViewById(R.id.trace_list);
        assertTrue(StartApp.idleUntil(() -> traces.getAdapter().getCount() == 1, 5000));
        assertTrue(MainKit.find(list.getWindow().getDecorView(), "上班路上") != null);

        MainKit.tap(list, "编辑");
        traces.performItemClick(null, 0, 0);
        MainKit.tap(list, "导出GPX");
        assertTrue(StartApp.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 5000));
        // The started activity wraps the share intent under EXTRA_INTENT, and that intent's
        // EXTRA_STREAM URI is read back through the content resolver.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream gpx = app.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The "\\A" delimiter makes next() return the whole stream. Splitting on "<trkpt"
            // yields one more piece than there are points, so 3 points give 4 pieces.
            String text = new Scanner(gpx).useDelimiter("\\A").next();
            assertTrue(text.contains("上班路上"));
            assertEquals(3, text.split("<trkpt").length - 1);
        }

        MainKit.tap(list, "编辑");
        traces.performItemClick(null, 0, 0);
        MainKit.tap(list, "删除");
        MainKit.tapInDialog("删除");
        assertEquals(0, traces.getAdapter().getCount());
        assertTrue(TraceDBKit.listTrace().isEmpty());
    }

    @Test
    public void aRecordedFootprintPlaysBack() throws Exception {
        Activity trace = startRecording();
        drive(0);
        drive(300);
        trace.findViewById(R.id.trace_switch).performClick();
        MainKit.tapInDialog("保存");
        MainKit.tap(trace, "足迹列表");
        Activity list = Robolectric.buildActivity(TraceListActivity.class, shadowOf(trace).getNextStartedActivity()).setup().get();
        ListView traces = list.findViewById(R.id.trace_list);
        StartApp.idleUntil(() -> traces.getAdapter().getCount() == 1, 5000);
        traces.performItemClick(null, 0, 0);
        Activity play = Robolectric.buildActivity(TracePlayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView distance = play.findViewById(R.id.trace_info_distance);
        assertTrue(StartApp.idleUntil(() -> distance.getText().toString().matches("(299|300)m"), 5000));
    }

    @Test
    public void theNextFootprintPlaysFromItsFirstPoint() throws Exception {
        // Two traces are written straight to the database. Values of i from 0 to 3 go to the first
        // trace and 4 and 5 to the second, each point 0.001 degrees further north and a minute
        // later.
        long[] ids = {TraceDBKit.startTrace(), TraceDBKit.startTrace()};
        for (int i = 0; i < 6; i++) {
            TraceLoc loc = new TraceLoc();
            loc.lat = 31.2304 + i / 1000.0;
            loc.lng = 121.4737;
            loc.time = time += 60_000;
            TraceDBKit.addLoc(ids[i < 4 ? 0 : 1], loc);
        }
        Activity play = Robolectric.buildActivity(TracePlayActivity.class,
                new Intent(app, TracePlayActivity.class).putExtra("idx", 0).putExtra("traces", ids)).setup().get();
        SeekBar seekBar = play.findViewById(R.id.trace_seekbar);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // After three seconds of playback the seek bar must sit at 3, the last index of the first
        // trace's four points.
        assertEquals(3, seekBar.getProgress());
        MainKit.tap(play, "下一条");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // One second after switching, the progress must be 1, so playback restarted at index 0 of
        // the two-point trace rather than keeping its old position.
        assertEquals(1, seekBar.getProgress());
    }

    @Test
    public void aFootprintExportedOnAGermanPhoneKeepsDecimalPoints() throws Exception {
        startRecording();
        drive(0);
        Locale locale = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma, so locale-dependent formatting would give
        // 31,230400. The expected text needs a point and six decimals.
        Locale.setDefault(Locale.GERMANY);
        try {
            ByteArrayOutputStream gpx = new ByteArrayOutputStream();
            GpxExporter.writeGpx(Collections.singletonList(TraceKit.trace()), gpx, "Arbeitsweg");
            assertTrue(gpx.toString("UTF-8"), gpx.toString("UTF-8").contains("<trkpt lat=\"31.230400\" lon=\"121.473700\">"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void fixesCloserThanTheSettingsSpacingAreNotRecorded() throws Exception {
        Activity settings = Robolectric.buildActivity(TraceSettingsActivity.class).setup().get();
        MainKit.tap(settings, "打点距离间隔");
        ((EditText) MainKit.dialog().findViewById(R.id.rename_trace_et)).setText("500");
        MainKit.tapInDialog("保存");
        assertEquals("500米", ((TextView) settings.findViewById(R.id.distance)).getText().toString());

        startRecording();
        drive(0);
        drive(100);
        drive(600);
        // With 500 m spacing, the position 100 m from the start is too close and is dropped, while
        // the one at 600 m is kept, leaving 2 points.
        assertEquals(2, TraceDBKit.listLoc(TraceKit.line()).size());
    }

    @Test
    public void recordingIsKeptAliveAndTheMineTabShowsIt() throws Exception {
        startRecording();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainKit.tap(main, "我的");
        assertTrue(StartApp.idleUntil(() -> main.findViewById(R.id.trace_notice).getVisibility() == android.view.View.VISIBLE, 3000));

        Activity settings = Robolectric.buildActivity(TraceSettingsActivity.class).setup().get();
        MainKit.tap(settings, "加入电池优化白名单");
        MainKit.tapInDialog("去开启");
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The whitelist state is set on the PowerManager shadow before the result is delivered,
        // and the success toast is checked only after both.
        shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(MainKit.toasted("已添加到电池优化白名单"));
    }
}
