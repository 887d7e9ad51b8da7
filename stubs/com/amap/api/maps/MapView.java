package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for AMap's map view (renders natively and needs AMap's servers): a plain area that
 * hands the user's gestures to the map's gesture listener.
 */
public class MapView extends FrameLayout {

    private final AMap map = new AMap();
    private final GestureDetector detector;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (map.gestureListener != null) {
                    map.gestureListener.onDown(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (map.gestureListener != null) {
                    map.gestureListener.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (map.gestureListener != null) {
                    map.gestureListener.onDoubleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (map.gestureListener != null) {
                    map.gestureListener.onScroll(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (map.gestureListener != null) {
                    map.gestureListener.onFling(velocityX, velocityY);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.gestureListener != null) {
                    map.gestureListener.onLongPress(e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Empty here; the real view needs these calls to create, resume, pause and free its native
     * map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && map.gestureListener != null) {
            map.gestureListener.onUp(event.getX(), event.getY());
            map.gestureListener.onMapStable();
        }
        return handled || super.onTouchEvent(event);
    }
}
