package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's smooth-move overlay: a marker that slides along the points over the total
 * duration (seconds), in steps of 100 ms, telling the listener the distance left (metres).
 */
public class SmoothMoveMarker {
    public interface MoveListener {
        void move(double distance);
    }

    private static final long STEP_MS = 100;
    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitmapDescriptor descriptor;
    private List<LatLng> points = new ArrayList<>();
    private int totalSeconds;
    private MoveListener listener;
    private Marker marker;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setTotalDuration(int seconds) {
        this.totalSeconds = seconds;
    }

    public void setMoveListener(MoveListener listener) {
        this.listener = listener;
    }

    public void startSmoothMove() {
        if (points.size() < 2) {
            return;
        }
        marker = map.addMarker(new MarkerOptions().icon(descriptor).position(points.get(0)));
        final long steps = Math.max(1, totalSeconds * 1000L / STEP_MS);
        handler.post(new Runnable() {
            long step;

            @Override
            public void run() {
                step++;
                double f = Math.min(1.0, (double) step / steps);
                // Only the first and last points are used, so the marker goes straight across and
                // the distance left is straight-line; the real overlay follows every point of the
                // path.
                LatLng from = points.get(0);
                LatLng to = points.get(points.size() - 1);
                LatLng at = new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                        from.longitude + (to.longitude - from.longitude) * f);
                marker.setPosition(at);
                if (listener != null) {
                    listener.move(AMapUtils.calculateLineDistance(at, to));
                }
                if (f < 1.0) {
                    handler.postDelayed(this, STEP_MS);
                }
            }
        });
    }
}
